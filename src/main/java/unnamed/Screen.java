package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every scene GameScreen runs: it reads input in tick, advances in updateScene, draws in
 * render, and names the next scene through getResult once isFinished is true.
 */
public abstract class Screen {
    protected boolean finished;

    public abstract boolean tick();

    public abstract boolean updateScene();

    public abstract boolean render(Graphics g);

    public abstract boolean isFinished();

    public abstract byte getResult();

    /**
     * Commands such as 10 and 11 (volume changed), or the script number for StoryScene.
     */
    public abstract void handle(int command);
}
