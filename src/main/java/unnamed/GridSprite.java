/*
 * A map sprite with a collision box, a hit box, tile and screen coordinates and four animation
 * groups. The data-file constructor reads its properties and animation tables, then loads an
 * AnimatedSprite from fileName plus the stored resourceName. The copy constructor shares that
 * renderer and the animation vectors. draw paints frames[frameIndex] at the drawX and drawY set by
 * updateDrawPosition, and kind 1 sprites call their owner's increaseBombsLeft when changing
 * animation.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GridSprite {
    /**
     * Set through setKind; value 1 makes playWalk and playAttack call owner.increaseBombsLeft.
     */
    public byte kind = 0;
    public String resourceName;
    public AnimatedSprite renderer = null;

    public boolean facingRight = true;
    public byte phase = 0;
    public byte lives = 0;
    public byte team = 0;
    /**
     * Loaded from one stream byte; countDown decrements it and plays attack animation 0 once it is
     * zero or less.
     */
    public short countdown = 0;
    public Role owner;
    public short radius = 2;
    public short timer = 0;
    public boolean looping = false;
    public String label;

    public Actor item;
    public boolean visible = true;
    public boolean mirrored = false;
    public boolean done = false;

    public short flags = 0;
    public short offsetY = 0;
    public byte originX = 0;
    public byte originY = 0;
    public short shiftY = 0;
    public short drawX = 0;
    public short drawY = 0;

    public short tileX = 0;
    public short tileY = 0;
    public CollisionBox position;
    public CollisionBox hitBox;
    /**
     * speedLevel, moveTicks and moveCounter drive advanceAction; maxSpeedLevel is the cap
     * setSpeedLevel uses and defaults to 1.
     */
    public short speedLevel = 1;
    public short maxSpeedLevel = 1;
    public short moveTicks = 0;
    public short moveCounter = 0;
    /**
     * When true, the next updateAnimation call only clears it, skipping both frame timing and the
     * looping timer for that tick.
     */
    public boolean skipFrame = false;

    public FrameData[] frames;
    public short frameIndex = 0;
    public short frameTick = 0;

    /**
     * After loading, each element is a FrameData[]; a name left unmatched stays a String, and
     * loadAnimation's cast throws ClassCastException if that index is played.
     */
    public Vector idleAnims;
    public Vector walkAnims; // walk
    public Vector attackAnims; // attack
    public Vector hurtAnims;

    public GridSprite() {
    }

    public GridSprite(GridSprite other) {
        try {
            // Both boxes must exist before resetFields, which calls clear on them.
            position = new CollisionBox();
            hitBox = new CollisionBox();
            resetFields();
            resourceName = other.resourceName;
            facingRight = other.facingRight;
            renderer = other.renderer;
            // Only the size of position is copied, not its x and y, so the copy starts wherever
            // clear leaves it until moveX and moveY are called.
            position.width = other.position.width;
            position.height = other.position.height;
            hitBox.x = other.hitBox.x;
            hitBox.y = other.hitBox.y;
            hitBox.width = other.hitBox.width;
            hitBox.height = other.hitBox.height;
            originX = other.originX;
            originY = other.originY;
            lives = other.lives;
            team = other.team;
            countdown = other.countdown;
            flags = other.flags;
            offsetY = other.offsetY;
            label = other.label;
            // The animation vectors and the renderer are shared references, so changes to them
            // also affect the original.
            idleAnims = other.idleAnims;
            walkAnims = other.walkAnims;
            attackAnims = other.attackAnims;
            hurtAnims = other.hurtAnims;
            playIdle(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public GridSprite(String fileName, String dataFileName) {
        position = new CollisionBox();
        hitBox = new CollisionBox();
        try {
            // Any exception is caught and printed, leaving the later fields unset; for example,
            // renderer stays null if the graphics stream fails.
            DataInputStream input = new DataInputStream(
                    getClass().getResourceAsStream(dataFileName));
            loadFromStream(input, this);
            input.close();

            DataInputStream gfxInput = new DataInputStream(
                    getClass().getResourceAsStream(new StringBuffer(String.valueOf(fileName)).append(this.resourceName).toString()));
            renderer = new AnimatedSprite(gfxInput, fileName);
            gfxInput.close();

            playIdle(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void loadFromStream(DataInputStream input, GridSprite actor) {
        try {
            // Fields are read in a fixed order: resource name, two ignored bytes, countdown,
            // position size, hit box x, y, width and height, lives, team, origin bytes, a facing
            // byte (any nonzero value gives true), flags, offsetY and label.
            actor.resourceName = input.readUTF();
            input.readByte();
            input.readByte();
            actor.countdown = (short) input.readByte();
            actor.position.width = input.readShort();
            actor.position.height = input.readShort();
            actor.hitBox.x = input.readShort();
            actor.hitBox.y = input.readShort();
            actor.hitBox.width = input.readShort();
            actor.hitBox.height = input.readShort();
            actor.lives = input.readByte();
            actor.team = input.readByte();
            actor.originX = input.readByte();
            actor.originY = input.readByte();
            actor.facingRight = input.readByte() == 0 ? false : true;
            actor.flags = input.readShort();
            actor.offsetY = input.readShort();
            actor.label = input.readUTF();

            // Four groups follow in idle, walk, attack and hurt order, each a signed byte count
            // and that many animation names; a count of zero or below gives an empty group.
            Vector[] animGroups = new Vector[4];
            for (int i = 0; i < animGroups.length; i++) {
                short animCount = (short) input.readByte();
                animGroups[i] = new Vector();
                if (animCount > 0) {
                    for (int k = 0; k < animCount; k++) {
                        animGroups[i].addElement(input.readUTF());
                    }
                }
            }
            // A negative frame set count throws when the array is created; the catch then leaves
            // all four animation vectors unassigned.
            byte frameDataCount = input.readByte();
            String[] frameNames = new String[frameDataCount];

            // Each frame set is a name, a short count and that many FrameData entries. It replaces
            // every name in any group that equals it.
            for (int i = 0; i < frameDataCount; i++) {
                frameNames[i] = input.readUTF();
                FrameData[] frames = new FrameData[input.readShort()];
                for (int k = 0; k < frames.length; k++) {
                    frames[k] = new FrameData(input);
                }
                for (int k = 0; k < animGroups.length; k++) {
                    for (int m = 0; m < animGroups[k].size(); m++) {
                        if (animGroups[k].elementAt(m) instanceof String
                                && frameNames[i].equals((String) animGroups[k].elementAt(m))) {
                            // Inserting at m and removing m+1 replaces the name in place; the
                            // inserted array is not a String, so it is never matched again.
                            animGroups[k].insertElementAt(frames, m);
                            animGroups[k].removeElementAt(m + 1);
                        }
                    }
                }
            }
            for (int i = 0; i < animGroups.length; i++) {
                for (int k = 0; k < animGroups[i].size(); k++) {
                    if (animGroups[i].elementAt(k) instanceof String) {
                        System.out.println(
                                new StringBuffer("某些動作未被對應!! ")
                                        .append((String) animGroups[i].elementAt(k)).toString());
                    }
                }
            }

            actor.idleAnims = animGroups[0];
            actor.walkAnims = animGroups[1];
            actor.attackAnims = animGroups[2];
            actor.hurtAnims = animGroups[3];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * It does not touch resourceName, renderer, originX, originY, the speed levels, moveTicks,
     * drawX, drawY, frames or the animation vectors.
     */
    private void resetFields() {
        kind = 0;
        facingRight = true;
        phase = 0;
        lives = 0;
        team = 0;
        countdown = 0;
        position.clear();
        hitBox.clear();
        owner = null;
        radius = 2;
        timer = 0;
        looping = false;
        label = null;
        item = null;
        flags = 0;
        offsetY = 0;
        visible = true;
        mirrored = true;
        done = false;
        shiftY = 0;
        tileX = 0;
        tileY = 0;
        moveCounter = 0;
        skipFrame = false;
        frameIndex = 0;
        frameTick = 0;
    }

    public final void setKind(int n) {
        kind = (byte) n;
    }

    /**
     * Levels 1 to 3 give moveTicks level*3, e.g. 2 gives 6. Levels 4 up to maxSpeedLevel give
     * level*2, e.g. 5 gives 10. Out-of-range levels are clamped, but moveTicks is still computed
     * from the requested value.
     */
    public final void setSpeedLevel(int level) {
        speedLevel = (short) level;
        if (speedLevel < 1) {
            speedLevel = 1;
            moveTicks = (short) (level * 3);
        } else if (speedLevel < 4) {
            moveTicks = (short) (level * 3);
        } else if (speedLevel <= maxSpeedLevel) {
            moveTicks = (short) (level * 2);
        } else {
            speedLevel = maxSpeedLevel;
            moveTicks = (short) (level * 3);
        }
    }

    public final void resetAction() {
        phase = 0;
        moveCounter = 0;
    }

    public final void setAction(int p, int ticks) {
        phase = (byte) p;
        moveTicks = (short) ticks;
        moveCounter = 0;
    }

    /**
     * The action resets to phase 0 when the counter reaches moveTicks, or when step is zero,
     * negative or below speedLevel. For example, with speedLevel 2, moveTicks 6 and steps of 2,
     * the reset happens on the third call.
     */
    public final void advanceAction(int step) {
        moveCounter += step;
        if (moveCounter >= moveTicks || step <= 0 || step < speedLevel) {
            moveCounter = 0;
            resetAction();
        }
    }

    public final void moveX(int n) {
        position.setX(n);
    }

    public final void moveY(int n) {
        position.setY(n);
    }

    /**
     * Tile indices use integer division, so position.x 50 with tileW 16 gives tileX 3. A tile size
     * of zero throws ArithmeticException.
     */
    public final void updateDrawPosition(int scrollX, int scrollY, int tileW, int tileH) {
        tileX = (short) (position.x / tileW);
        tileY = (short) (position.y / tileH);
        drawX = (short) (position.x + scrollX + originX);
        drawY = (short) (position.y + scrollY + shiftY + originY);
    }

    /**
     * The radius is clamped to the range 2 to 7.
     */
    public final void setRadius(int n) {
        radius = (short) n;
        if (radius < 2) {
            radius = 2;
        } else if (radius > 7) {
            radius = 7;
        }
    }

    public final void setTimer(int n) {
        timer = (short) n;
    }

    public final void addTimer(int n) {
        timer += (short) n;
    }

    /**
     * A null, empty or too short group leaves the current frames playing; a negative index passes
     * the check and makes elementAt throw.
     */
    private void loadAnimation(Vector source, int index) {
        if (source != null && source.size() > 0 && index < source.size()) {
            frames = (FrameData[]) source.elementAt(index);
            frameIndex = 0;
            frameTick = 0;
        }
    }

    public final void playIdle(int i) {
        loadAnimation(idleAnims, i);
    }

    public final void playWalk(int i) {
        // For kind 1, owner must be non-null here and in playAttack.
        if (kind == 1 && i == 1) {
            owner.increaseBombsLeft();
        }
        loadAnimation(walkAnims, i);
    }

    public final void playAttack(int i) {
        if (kind == 1) {
            owner.increaseBombsLeft();
        }
        loadAnimation(attackAnims, i);
    }

    public final void playHurt(int i) {
        loadAnimation(hurtAnims, i);
    }

    /**
     * An item whose state has the 8 bit acts at once through interact and is added as an effect
     * only if it is not yet done; any other item is set directly as the role's effect. Either way
     * the sprite drops the item and marks itself done; with no item nothing changes.
     */
    public final void releaseItem(Role role) {
        if (item != null) {
            if ((item.state & 8) != 0) {
                item.interact(role);
                if (!item.isDone()) {
                    role.addEffect(item);
                }
            } else {
                role.setEffect(item);
            }
            item = null;
            done = true;
        }
    }

    public final void updateAnimation() {
        if (skipFrame) {
            skipFrame = false;
            return;
        }
        // Both counters are post-incremented: a frame with duration 2 shows for three calls (ticks
        // 0, 1 and 2), and index length-1 wraps to 0 instead of advancing. frames must be loaded
        // before this runs.
        if (frameTick++ >= frames[frameIndex].duration) {
            frameTick = 0;
            if (frameIndex++ >= frames.length - 1) {
                frameIndex = 0;
            }
        }
        // With looping set, timer counts down on each call, and walk animation 1 is played
        // whenever the timer is zero or below.
        if (looping) {
            timer--;
            if (timer <= 0) {
                playWalk(1);
            }
        }
    }

    public final void countDown() {
        countdown--;
        if (countdown <= 0) {
            playAttack(0);
        }
    }

    public final void setMirrored(boolean n) {
        if (mirrored != n) {
            mirrored = n;
        }
    }

    public final void draw(Graphics g) {
        // The sprite is drawn only when visible and when drawX lies between -renderer.width and
        // 176, both exclusive. The renderer flag is 0 when mirrored equals facingRight, otherwise
        // 2.
        if (visible && (drawX > -renderer.width && drawX < 176)) {
            renderer.flags = (mirrored == facingRight ? 0 : 2);
            renderer.setPosition(drawX, drawY);
            renderer.currentFrame = frames[frameIndex].frameId;
            renderer.paint(g);
        }
    }
}
