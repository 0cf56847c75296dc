/*
 * Reads one byte as a switch, with nonzero meaning on, and passes it to setPressed on a Role or
 * setMirrored on a GridSprite or Cell. A failed read keeps the default of on.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SwitchOption
{
  public boolean on = true;
  
  public SwitchOption(DataInputStream data)
  {
    readFrom(data);
  }
  
  private void readFrom(DataInputStream data)
  {
    try
    {
      if (data.readByte() == 0) {
        this.on = false;
      } else {
        this.on = true;
      }
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
    }
  }
  
  public final void applyTo(Role role)
  {
    role.setPressed(this.on);
  }
  
  public final void applyTo(GridSprite sprite)
  {
    sprite.setMirrored(this.on);
  }
  
  public final void applyTo(Cell cell)
  {
    cell.setMirrored(this.on);
  }
}
