/*
 * Reads one mode byte and uses it as a visibility switch: any nonzero mode makes a Role drawable,
 * or a GridSprite or Cell visible.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagToggle
{
  /**
   * A failed read keeps this default of 1, so applyTo then shows the target.
   */
  public byte mode = 1;
  
  public FlagToggle(DataInputStream data)
  {
    readFrom(data);
  }
  
  private void readFrom(DataInputStream data)
  {
    try
    {
      this.mode = data.readByte();
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
    }
  }
  
  public final void applyTo(Role role)
  {
    role.drawable = (this.mode != 0);
  }
  
  public final void applyTo(GridSprite sprite)
  {
    sprite.visible = (this.mode != 0);
  }
  
  public final void applyTo(Cell cell)
  {
    cell.visible = (this.mode != 0);
  }
}
