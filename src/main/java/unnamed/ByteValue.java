/*
 * Holds a single byte read from the stream at construction; a failed read leaves the value at 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ByteValue
{
  public byte value = 0;
  
  public ByteValue(DataInputStream data)
  {
    readFrom(data);
  }
  
  private void readFrom(DataInputStream data)
  {
    try
    {
      this.value = data.readByte();
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
    }
  }
}
