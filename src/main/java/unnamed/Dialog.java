package unnamed;

import java.io.DataInputStream;

/**
 * Has no payload: makes a sprite hold its current frame for one more update.
 */
public final class Dialog
{
  public Dialog(DataInputStream data) {}
  
  public static void show(GridSprite sprite)
  {
    sprite.skipFrame = true;
  }
}
