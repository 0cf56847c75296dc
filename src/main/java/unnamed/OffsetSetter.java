package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A single stream value. It becomes Role.scale for a Role but offsetY for an GridSprite.
 */
public final class OffsetSetter {
    public short offset = 0;

    public OffsetSetter(DataInputStream dis) {
        readValue(dis);
    }

    private void readValue(DataInputStream dis) {
        try {
            this.offset = dis.readShort();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void applyToCharacter(Role cr) {
        cr.scale = offset;
    }

    public final void applyToActor(GridSprite co) {
        co.offsetY = offset;
    }
}
