package unnamed;

import java.io.DataInputStream;

/**
 * Has no payload: a tag that makes the sprite explode.
 */
public final class TriggerData
{
  public TriggerData(DataInputStream data) {}
}
