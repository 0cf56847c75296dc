package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Overwrites the whole status with the stored value, including bits 1 and 2 used by
 * GetHurt.
 */
public final class FlagSetter {
    public short flag = 0;

    public FlagSetter(DataInputStream dis) {
        readFlag(dis);
    }

    private void readFlag(DataInputStream dis) {
        try {
            this.flag = dis.readShort();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void applyToCharacter(Role target) {
        target.status = this.flag;
    }
}
