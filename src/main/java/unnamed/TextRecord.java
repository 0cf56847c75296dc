package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds one UTF string from the stream: the name of the enemy a boss calls up.
 */
public final class TextRecord {
    public String text;

    public TextRecord(DataInputStream dis) {
        readText(dis);
    }

    private void readText(DataInputStream dis) {
        try {
            this.text = dis.readUTF();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
