package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start-up sound prompt: a yes/no menu with subMode 1, whose confirm sets the volume. Once
 * the menu closes the title screen follows.
 */
public final class MenuScene extends Screen {
    private GameState state;
    private Image buffer;
    private Graphics bufferGraphics;
    private InGameMenu dialog;

    public MenuScene(GameState state) {
        this.state = state;
        // The same 176 by 200 buffer as the other scenes, copied to the screen at the offset.
        buffer = Image.createImage(176, 200);
        bufferGraphics = buffer.getGraphics();
        dialog = new InGameMenu(bufferGraphics, state);
        dialog.show((short) 3, (short) 1, -1, -1, 0, 0, 176, 200);
    }

    public final boolean tick() {
        dialog.handleKeys(state.keyStates, state.lastKey);
        return false;
    }

    public final boolean updateScene() {
        if (!dialog.active)
            finished = true;
        return false;
    }

    public final boolean render(Graphics g) {
        dialog.paint(bufferGraphics);
        g.drawImage(buffer, state.offsetX, state.offsetY, Graphics.TOP | Graphics.LEFT);
        return false;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final byte getResult() {
        return 2;
    }

    public final void handle(int command) {
    }
}
