package unnamed;

import java.io.DataInputStream;

/**
 * Has no payload: a tag that takes back the bomb on the actor's tile.
 */
public final class BonusData
{
  public BonusData(DataInputStream data) {}
}
