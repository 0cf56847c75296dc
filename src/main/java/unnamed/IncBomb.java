/*
 * An item effect that raises a role's maximum bomb count once through interact and then reports
 * itself done; painting, hits and events do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * With state 8, releaseItem calls interact, which sets dead. isDone is then already true,
 * so the effect is never kept on the sprite.
 */
public final class IncBomb extends Actor {

    public IncBomb() {
        state = 8;
    }

    /**
     * resetState sets state 8, but the original's state then replaces it, so releaseItem calls
     * interact on the copy only if the original's state has the 8 bit.
     */
    public IncBomb(Actor orig) {
        resetState();
        sprite = orig.sprite;
        overlay = orig.overlay;
        location[0] = orig.location[0];
        location[1] = orig.location[1];
        timer = orig.timer;
        state = orig.state;
    }

    private void resetState() {
        speed = 0;
        dead = false;
        active = false;
        timer = 0;
        state = 8;
    }

    public final boolean update() {
        return dead;
    }

    public final void interact(Role role) {
        role.increaseMaxBombs();
        dead = true;
    }

    public final void onHit(Role goal) {
    }

    public final void paint(Graphics g, int win, int midY) {
    }

    public final boolean handleCommand(String cmd) {
        return false;
    }

    public final void onEvent(Role goal) {
    }

    public final boolean isDone() {
        return dead;
    }

    /**
     * onEvent is empty, so a bump only sets active.
     */
    public final void onBump(Role goal) {
        if (dead) {
            onEvent(goal);
        }
        active = true;
    }
}
