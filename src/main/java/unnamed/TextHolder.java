/*
 * Reads one modified UTF-8 string from a stream into text, which stays null if the read fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextHolder {
    public String text;

    public TextHolder(DataInputStream dis) {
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
