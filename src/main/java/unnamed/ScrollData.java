package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One short: the vertical draw offset of a role, a sprite or a cell.
 */
public final class ScrollData
{
  public short value = 0;
  
  public ScrollData(DataInputStream data)
  {
    readFrom(data);
  }
  
  private void readFrom(DataInputStream data)
  {
    try
    {
      this.value = data.readShort();
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
    }
  }
  
  public final void applyTo(Role role)
  {
    role.shiftY = this.value;
  }
  
  public final void applyTo(GridSprite sprite)
  {
    sprite.shiftY = this.value;
  }
  
  public final void applyTo(Cell cell)
  {
    cell.shiftY = this.value;
  }
}
