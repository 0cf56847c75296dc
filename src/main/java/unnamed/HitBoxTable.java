/*
 * Reads a table of rectangles from a stream. It reads one short, an enabled flag, an int and two
 * bytes, keeping only the flag, then a short count followed by four shorts per rectangle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class HitBoxTable {
    public short[][] rects;
    public boolean enabled;

    public HitBoxTable(DataInputStream dis) {
        readTable(dis);
    }

    private void readTable(DataInputStream dis) {
        try {
            dis.readShort(); // skip
            this.enabled = dis.readBoolean();
            dis.readInt(); // skip
            dis.readByte(); // skip
            dis.readByte(); // skip
            this.rects = new short[dis.readShort()][4];
            for (int i = 0; i < this.rects.length; i++) {
                for (int j = 0; j < 4; j++) {
                    this.rects[i][j] = dis.readShort();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
