/*
 * A temporary protection effect on a Role. interact clears the role's 2 and 1 status bits. While
 * dead, each onHit call flips the role's drawable flag and counts the timer down. When the timer
 * reaches zero, or on onBump, onEvent restores both bits and visibility and clears dead, after
 * which isDone reports true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GetHurt extends Actor {

    public GetHurt() {
        labels = new String[]{"role.state.Waterproof"};
        timer = 55;
        state = 1;
    }

    /**
     * Starts from resetState's defaults, timer 30, and shares the original's sprite, overlay and
     * labels references rather than copying them.
     */
    public GetHurt(Actor orig) {
        resetState();
        sprite = orig.sprite;
        overlay = orig.overlay;
        labels = orig.labels;
    }

    private void resetState() {
        speed = 0;
        visible = true;
        dead = false;
        active = false;
        timer = 30;
        location[0] = 0;
        location[1] = 50;
        state = 1;
    }

    public final boolean update() {
        return dead;
    }

    public final void interact(Role role) {
        if (!dead) {
            dead = true;
            role.status &= ~2;
            role.status &= ~1;
        }
    }

    public final void onHit(Role goal) {
        if (dead) {
            // With timer 55 the role blinks for 55 calls, and onEvent runs on the last of them.
            goal.drawable = goal.drawable ? false : true;
            timer--;
            if (timer <= 0) {
                onEvent(goal);
            }
        }
    }

    public final void paint(Graphics g, int win, int midY) {
    }

    public final boolean handleCommand(String cmd) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(cmd)) {
                return true;
            }
        }
        return false;
    }

    public final void onEvent(Role goal) {
        goal.status |= 2;
        goal.status |= 1;
        goal.drawable = true;
        timer = 0;
        dead = false;
    }

    public final boolean isDone() {
        if (timer <= 0 && !dead) {
            return true;
        }
        return false;
    }

    public final void onBump(Role goal) {
        if (dead) {
            onEvent(goal);
        }
        active = true;
    }
}
