/*
 * Reads one short from a stream as a starting frame index and applies it to a Role, GridSprite or
 * Cell, each time zeroing that target's tick counter so the chosen frame is timed from its start.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameStart {
    public short startFrame = 0;

    public FrameStart(DataInputStream dis) {
        readValue(dis);
    }

    private void readValue(DataInputStream dis) {
        try {
            this.startFrame = dis.readShort();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void applyToCharacter(Role cr) {
        cr.frameIndex = startFrame;
        cr.frameTick = 0;
    }

    public final void applyToActor(GridSprite co) {
        co.frameIndex = startFrame;
        co.frameTick = 0;
    }

    public final void applyToCell(Cell cell) {
        cell.frameIndex = startFrame;
        cell.frameTime = 0;
    }
}
