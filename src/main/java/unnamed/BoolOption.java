/*
 * Reads one byte as a flag, where zero means false and any other value true, and copies it into a
 * Role's dead field; if the read fails the flag stays false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BoolOption
{
  public boolean enabled = false;
  
  public BoolOption(DataInputStream data)
  {
    readFrom(data);
  }
  
  private void readFrom(DataInputStream data)
  {
    try
    {
      if (data.readByte() == 0) {
        this.enabled = false;
      } else {
        this.enabled = true;
      }
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
    }
  }
  
  public final void applyTo(Role role)
  {
    role.dead = this.enabled;
  }
}
