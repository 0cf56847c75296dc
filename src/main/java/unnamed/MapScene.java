/*
 * Runs a level-select map screen: it reveals a backdrop with drifting clouds, the map, one step
 * marker per unlocked level, and a head marker that glides to the selected step, then lets the
 * direction keys move between neighbouring levels. The byte field state drives everything. The
 * constructor sets it to 20. render then reveals the scene and switches to 2. In state 2, tick
 * reads keys, updateScene animates and render draws. A soft key or fire sets state 22, render
 * darkens the screen and sets 6, and updateScene then calls finish. Callers poll isFinished and
 * read getResult, which returns nextState.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class MapScene extends Screen {

    /**
     * Offscreen 176x200 image; drawScene composes every layer here, then copies it to the real
     * screen in one drawImage call.
     */
    private Image buffer;
    public Graphics bufferGraphics;
    public SoundPlayer music;
    private Sprite titleBackground;
    private Sprite mapBackground;
    private Sprite cloud1;
    private Sprite cloud2;
    private Sprite cloud3;
    private Sprite head;
    private Sprite question;
    private Sprite step;
    private Sprite bigStep;
    private Sprite ground;
    /**
     * tick handles input only when the pre-incremented counter exceeds frameDelay, so with a delay
     * of 1 input is read on every second call.
     */
    private byte frameCounter = 0;
    private byte frameDelay = 1;
    /**
     * updateScene post-increments this counter and compares it with moveDelay, so with a delay of
     * 2 the clouds move on every fourth call (counts 0, 1 and 2 are skipped).
     */
    private byte moveCounter = 0;
    private byte moveDelay = 2;
    private boolean finished = false;
    /**
     * One row per level: [0] is the direction that moves forward to the next level and [1] the
     * direction that moves back; handleInput maps 8 to up, 2 to down, 4 to left, 6 to right, and 0
     * matches no key (level 0 cannot go back, level 11 cannot go forward).
     */
    private byte[][] stepTable;
    /**
     * Top-left of each level's step sprite, relative to the map background's top-left corner.
     */
    private short[][] stepOffsets; 
    /**
     * Row 0 places the head marker on a small step and row 1 on a big step (both relative to the
     * step). Rows 2 to 4 place the badges for levels 3, 7 and 11 relative to the map. Row 5 places
     * a question mark relative to a locked big step.
     */
    private short[][] spriteOffsets; 
    /**
     * Where the marker is drawn now; updateScene moves it toward targetPos each frame in state 2.
     */
    private short[] currentPos; 
    private short[] targetPos; 
    private int[] pixels;
    /**
     * 20 reveals the scene, 2 is interactive, 22 darkens the screen, 6 finishes; render and
     * updateScene perform the transitions.
     */
    private byte state; 
    /**
     * Result handed back through getResult: 2 after the right soft key, 5 after the left soft key
     * or fire.
     */
    private byte nextState;
    /**
     * When set, input and drawing go to this screen instead of the map.
     */
    private Screen overlay = null;
	private GameState game = null;

    
    /**
     * The screen is cleared to black through the caller's Graphics before resources load, so
     * nothing stale shows before the first reveal.
     */
    public MapScene(Graphics g, GameState game) {
    	this.game = game;
        currentPos = new short[]{0, 0};
        targetPos = new short[]{0, 0};
        nextState = 0;
        state = 0;
        // One 16x16 block of fade pixels
        pixels = new int[256];
        
        stepTable = new byte[][]{
            {6, 0},{6, 4},{6, 4},{2, 4},
            {2, 8},{4, 8},{4, 6},{4, 6},
            {8, 2},{6, 2},{6, 4},{0, 4}
        };
        
        stepOffsets = new short[][]{
            {29, 48}, {56, 48}, {82, 48}, {109, 47},
            {114, 82}, {114, 113}, {91, 127}, {49, 123},
            {26, 113}, {26, 82}, {50, 69}, {73, 87}
        };
        
        spriteOffsets = new short[][]{
            {-11, -26}, {-7, -17}, {102, 27},
            {36, 105}, {64, 67}, {-2, -14}
        };
        
        // Overrides the 0 set above; render sees 20 on its first call and runs the reveal.
        state = 20; 
        g.setColor(0x0);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        loadResources();
        
        
    }

    private void loadResources() {
        try {
        	this.music = new SoundPlayer("/sounds/title.mid", "audio/midi");
            Image img;
            
            img = Image.createImage("/images/title_bk.png");
            titleBackground = new Sprite(img, img.getWidth(), img.getHeight());
            img = Image.createImage("/images/smap_bk.png");
            mapBackground = new Sprite(img, img.getWidth(), img.getHeight());
            img = Image.createImage("/images/title_c1.png");
            cloud1 = new Sprite(img, img.getWidth(), img.getHeight());
            img = Image.createImage("/images/title_c2.png");
            cloud2 = new Sprite(img, img.getWidth(), img.getHeight());
            img = Image.createImage("/images/title_c3.png");
            cloud3 = new Sprite(img, img.getWidth(), img.getHeight());
            img = Image.createImage( "/images/smap_head.png" );
            // The head image holds four equal-width frames: frame 0 is the moving marker and
            // frames 1 to 3 are the badges for levels 3, 7 and 11.
            head = new Sprite(img, img.getWidth() / 4, img.getHeight() );
            img = Image.createImage( "/images/q.png" );
            question = new Sprite(img, img.getWidth() / 4, img.getHeight() );
            // Each of the four frames repeats six times, so one nextFrame per updateScene call
            // shows each frame for six calls (24 entries per cycle).
            question.setFrameSequence(new int[]{0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3});
            img = Image.createImage("/images/smap_s.png");
            step = new Sprite(img, img.getWidth(), img.getHeight());
            img = Image.createImage("/images/smap_b.png");
            bigStep = new Sprite(img, img.getWidth(), img.getHeight());
            img = Image.createImage("/images/title_dn.png");
            // Frames are the image's full width and half its height, so they stack vertically and
            // frame 1 is the lower half.
            ground = new Sprite(img, img.getWidth(), img.getHeight() / 2);
            buffer = Image.createImage(176, 200);
            bufferGraphics = buffer.getGraphics();
        } catch (IOException ex) {
            System.err.println("Failed loading images! 1");
        }
        
        // Centres the map in the 176x200 buffer; for example, a 150-pixel-wide map gets x = (176 -
        // 150) >> 1 = 13.
        mapBackground.setPosition((176 - mapBackground.getWidth()) >> 1, (200 - mapBackground.getHeight()) >> 1);
        ground.setPosition(0, 200 - ground.getHeight());
        ground.setFrame(1);
        cloud1.setPosition(((176 - cloud1.getWidth()) >> 1) + 100, (200 - cloud1.getHeight()) >> 1);
        cloud2.setPosition(((176 - cloud2.getWidth()) >> 1) - 20, cloud2.getHeight() + 40);
        cloud3.setPosition(((176 - cloud3.getWidth()) >> 1) + 70, ((200 - cloud3.getHeight()) >> 1) - 20);

        // Levels 3, 7 and 11 have big steps, so the marker uses row 1 of spriteOffsets there. For
        // example, level 0 gives map x - 11 + 29 = map x + 18 and map y - 26 + 48 = map y + 22.
        if ((game.selectedLevel + 1) % 4 == 0) {
            targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[1][0] + stepOffsets[game.selectedLevel][0]);
            targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[1][1] + stepOffsets[game.selectedLevel][1]);
        } else {
            targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[0][0] + stepOffsets[game.selectedLevel][0]);
            targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[0][1] + stepOffsets[game.selectedLevel][1]);
        }
        
        // Starting the marker on its target means it appears in place instead of gliding in from
        // the corner.
        currentPos[0] = targetPos[0];
        currentPos[1] = targetPos[1];
        this.music.setLooping(true);
        this.music.setVolume( game.volume );
        this.music.play(1);

    }

    public final boolean tick() {
    	// Input is only processed in state 2, so keys pressed during the fades are ignored.
    	if(++frameCounter > frameDelay) {
    		frameCounter=0;

            switch (state) {
                case 2: {
                    handleInput(game.keyStates, game.lastKey);
                }
                break;
            }
        }
        return false;
    }

    private void handleInput(final int keyStates, final int lastKey) {
        if (overlay != null) {
            overlay.tick();
        } else {
            // Directions are tested in the order up, down, left, right, so only the first pressed
            // one counts. Each branch first tries the forward move in column 0, then the backward
            // move in column 1, and recomputes targetPos for the new level with the same
            // small/big-step rule as loadResources.
            if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                // The forward move depends on selectedLevel compared with maxLevel, while the
                // backward move below has no such check.
                if (stepTable[game.selectedLevel][0] == 8 && game.selectedLevel <= game.maxLevel) {
                    game.selectLevel(game.selectedLevel + 1);
                    if ((game.selectedLevel + 1) % 4 == 0) {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[1][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[1][1] + stepOffsets[game.selectedLevel][1]);
                    } else {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[0][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[0][1] + stepOffsets[game.selectedLevel][1]);
                    }
                } else if (stepTable[game.selectedLevel][1] == 8) {
                    game.selectLevel(game.selectedLevel - 1);
                    if ((game.selectedLevel + 1) % 4 == 0) {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[1][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[1][1] + stepOffsets[game.selectedLevel][1]);
                    } else {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[0][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[0][1] + stepOffsets[game.selectedLevel][1]);
                    }
                }
            } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                if (stepTable[game.selectedLevel][0] == 2 && game.selectedLevel <= game.maxLevel) {
                    game.selectLevel(game.selectedLevel + 1);
                    if ((game.selectedLevel + 1) % 4 == 0) {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[1][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[1][1] + stepOffsets[game.selectedLevel][1]);
                    } else {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[0][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[0][1] + stepOffsets[game.selectedLevel][1]);
                    }
                } else if (stepTable[game.selectedLevel][1] == 2) {
                    game.selectLevel(game.selectedLevel - 1);
                    if ((game.selectedLevel + 1) % 4 == 0) {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[1][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[1][1] + stepOffsets[game.selectedLevel][1]);
                    } else {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[0][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[0][1] + stepOffsets[game.selectedLevel][1]);
                    }
                }
            } else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
                if (stepTable[game.selectedLevel][0] == 4 && game.selectedLevel <= game.maxLevel) {
                    game.selectLevel(game.selectedLevel + 1);
                    if ((game.selectedLevel + 1) % 4 == 0) {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[1][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[1][1] + stepOffsets[game.selectedLevel][1]);
                    } else {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[0][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[0][1] + stepOffsets[game.selectedLevel][1]);
                    }
                } else if (stepTable[game.selectedLevel][1] == 4) {
                    game.selectLevel(game.selectedLevel - 1);
                    if ((game.selectedLevel + 1) % 4 == 0) {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[1][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[1][1] + stepOffsets[game.selectedLevel][1]);
                    } else {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[0][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[0][1] + stepOffsets[game.selectedLevel][1]);
                    }
                }
            } else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
                if (stepTable[game.selectedLevel][0] == 6 && game.selectedLevel <= game.maxLevel) {
                    game.selectLevel(game.selectedLevel + 1);
                    if ((game.selectedLevel + 1) % 4 == 0) {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[1][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[1][1] + stepOffsets[game.selectedLevel][1]);
                    } else {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[0][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[0][1] + stepOffsets[game.selectedLevel][1]);
                    }
                } else if (stepTable[game.selectedLevel][1] == 6) {
                    game.selectLevel(game.selectedLevel - 1);
                    if ((game.selectedLevel + 1) % 4 == 0) {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[1][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[1][1] + stepOffsets[game.selectedLevel][1]);
                    } else {
                        targetPos[0] = (short) (mapBackground.getX() + spriteOffsets[0][0] + stepOffsets[game.selectedLevel][0]);
                        targetPos[1] = (short) (mapBackground.getY() + spriteOffsets[0][1] + stepOffsets[game.selectedLevel][1]);
                    }
                }
            } else if ((keyStates & GameCanvas.FIRE_PRESSED) == 0) {
                if (lastKey == GameConstants.rightSoftKey) {
                    state = 22;
                    nextState = 2;
                } else if (lastKey == GameConstants.leftSoftKey) {
                    state = 22;
                    nextState = 5;
                }
            } else {
                state = 22;
                nextState = 5;
            }
        }
    }

    public final boolean updateScene() {
        if (state == 2) {
            // Clouds 1 and 2 drift one pixel left per move and cloud 3 two pixels, which gives a
            // simple parallax.
            if (moveCounter++ > moveDelay) {
                moveCounter = 0;
                cloud1.setPosition(cloud1.getX() - 1, cloud1.getY());
                cloud2.setPosition(cloud2.getX() - 1, cloud2.getY());
                cloud3.setPosition(cloud3.getX() - 2, cloud3.getY());
                
                // Once a cloud is fully past the left edge (x below minus its width), it jumps to
                // x = 176 + width, just beyond the right edge of the 176-wide buffer.
                if (cloud1.getX() < -cloud1.getWidth()) {
                    cloud1.setPosition(176 + cloud1.getWidth(), cloud1.getY());
                }
                if (cloud2.getX() < -cloud2.getWidth()) {
                    cloud2.setPosition(176 + cloud2.getWidth(), cloud2.getY());
                }
                if (cloud3.getX() < -cloud3.getWidth()) {
                    cloud3.setPosition(176 + cloud3.getWidth(), cloud3.getY());
                }
            }
            question.nextFrame();

            // Each axis is stepped separately by what RandomSource.step returns, and only while it
            // differs from the target.
            if (currentPos[0] != targetPos[0]) {
                currentPos[0] += RandomSource.step(currentPos[0], targetPos[0]);
            }
            if (currentPos[1] != targetPos[1]) {
                currentPos[1] += RandomSource.step(currentPos[1], targetPos[1]);
            }
        } else if (state == 6) {
            finish();
        }
        return false;
    }

    public final boolean render(Graphics g) {
        if (overlay != null) {
            overlay.render(g);
        } else {
            switch (state) {
                // The repaint request keeps render being called every frame while the screen is
                // interactive.
                case 2:
                    drawScene(g);
                    GameScreen.instance.requestRepaint();
                    break;
                // fadeOut blocks for all ten of its frames, so the switch to 2 happens only once
                // the scene is fully revealed.
                case 20:
                    fadeOut(g, 10);
                    state = 2;
                    break;
                // After the screen is darkened, state 6 hands over to updateScene, which calls
                // finish.
                case 22:
                    fadeIn(g, 10);
                    state = 6;
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Layers paint back to front: title backdrop, ground, clouds, map, steps, then badges,
     * question marks and the marker.
     */
    private void drawScene(Graphics g) {
        titleBackground.paint(bufferGraphics);
        ground.paint(bufferGraphics);
        cloud1.paint(bufferGraphics);
        cloud2.paint(bufferGraphics);
        cloud3.paint(bufferGraphics);
        mapBackground.paint(bufferGraphics);

        // Only steps for levels up to maxLevel are drawn, so locked levels leave bare map; every
        // fourth level gets the big step sprite.
        for (int i = 0; i < 0xc; i++) {
            if (game.maxLevel >= i) {
                if ((i + 1) % 4 == 0) {
                    bigStep.setPosition(mapBackground.getX() + stepOffsets[i][0], mapBackground.getY() + stepOffsets[i][1]);
                    bigStep.paint(bufferGraphics);
                } else {
                    step.setPosition(mapBackground.getX() + stepOffsets[i][0], mapBackground.getY() + stepOffsets[i][1]);
                    step.paint(bufferGraphics);
                }
            }
        }

        // For levels 3, 7 and 11, a badge frame of head is drawn once unlocked, otherwise an
        // animated question mark over the locked step. Because the marker is drawn inside this
        // same loop, anything drawn for a later index paints over it.
        for (int i = 0; i < 0xc; i++) {
            if (game.maxLevel >= i) {
                if (i == 3) {
                    head.setFrame(1);
                    head.setPosition(mapBackground.getX() + spriteOffsets[2][0], mapBackground.getY() + spriteOffsets[2][1]);
                    head.paint(bufferGraphics);
                }
                if (i == 7) {
                    head.setFrame(2);
                    head.setPosition(mapBackground.getX() + spriteOffsets[3][0], mapBackground.getY() + spriteOffsets[3][1]);
                    head.paint(bufferGraphics);
                }
                if (i == 11) {
                    head.setFrame(3);
                    head.setPosition(mapBackground.getX() + spriteOffsets[4][0], mapBackground.getY() + spriteOffsets[4][1]);
                    head.paint(bufferGraphics);
                }
            } else {
                if (i == 3) {
                    question.setPosition(mapBackground.getX() + spriteOffsets[5][0] + stepOffsets[i][0], mapBackground.getY() + spriteOffsets[5][1] + stepOffsets[i][1]);
                    question.paint(bufferGraphics);
                }
                if (i == 7) {
                    question.setPosition(mapBackground.getX() + spriteOffsets[5][0] + stepOffsets[i][0], mapBackground.getY() + spriteOffsets[5][1] + stepOffsets[i][1]);
                    question.paint(bufferGraphics);
                }
                if (i == 11) {
                    question.setPosition(mapBackground.getX() + spriteOffsets[5][0] + stepOffsets[i][0], mapBackground.getY() + spriteOffsets[5][1] + stepOffsets[i][1]);
                    question.paint(bufferGraphics);
                }
            }

            // The shared head sprite is reset to frame 0 here because the badge code above may
            // have left it on frames 1 to 3.
            if (game.selectedLevel == i) {
                head.setFrame(0);
                head.setPosition(currentPos[0], currentPos[1]);
                head.paint(bufferGraphics);
            }
        }
        // The buffer is drawn at the game's offset so the fixed 176x200 scene can sit anywhere on
        // a larger screen.
        g.drawImage(buffer, game.offsetX, game.offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Leaves the last frame in place and lays translucent black tiles over it, growing darker each
     * pass.
     */
    private void fadeIn(Graphics g, int i) {
        int color = 0x0;
        // Because + binds tighter than <<, the update is ((color >> 24) + 25) << 24 for i = 10,
        // giving alphas 0, 25, 50 and so on up to 225 across the ten passes.
        for (int j = 0; j < i; j++) {
            fillPixels(g, pixels, color);
            GameScreen.instance.flushBuffer();
            // Raise the alpha byte by one step
            color = (color >> 24) + 255 / i << 24;
        }
    }

    /**
     * Unlike fadeIn, it redraws the scene before every overlay, so each pass shows the scene under
     * a lighter black veil.
     */
    private void fadeOut(Graphics g, int i) {
        int color = 0xff000000;
        // The arithmetic shift reads 0xff000000 as -1, so for i = 10 the alpha runs 255, 230, 205
        // and so on down to 30; the scene appears unveiled only on the next drawScene in state 2.
        for (int j = 0; j < i; j++) {
            drawScene(g);
            fillPixels(g, pixels, color);
            GameScreen.instance.flushBuffer();
            // Lower the alpha byte by one step
            color = (color >> 24) - 255 / i << 24;
        }
    }

    /**
     * Covers the screen with a 16x16 block drawn repeatedly, using its alpha channel, which needs
     * only 256 ints instead of a full-screen array.
     */
    private void fillPixels(Graphics g, int[] pixels, int color) {
        int width = game.screenWidth;
        int height = game.screenHeight;
        // The whole array always holds a single colour, so checking the first entry is enough to
        // skip refilling it when the colour has not changed.
        if (pixels[0] != color) {
            for (int i = pixels.length - 1; i >= 0; i--) {
                pixels[i] = color;
            }
        }
        // Tiles step by 16 from the origin; a width or height that is not a multiple of 16 leaves
        // the last row or column of tiles hanging past the edge.
        for (int y = 0; y < height; y += 16) {
            for (int x = 0; x < width; x += 16) {
                g.drawRGB(pixels, 0, 16, x, y, 16, 16, true);
            }
        }
    }

    /**
     * Music is stopped as the screen ends so it does not keep looping behind the next screen.
     */
    private void finish() {
        finished = true;
        this.music.stop();
    }

    /**
     * Turns true only through finish, which updateScene calls in state 6.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Meaningful only after isFinished is true, since nextState stays 0 until a soft key or fire
     * is handled.
     */
    public final byte getResult() {
        return nextState;
    }

    /**
     * Codes 10 and 11 reapply game.volume to the looping music so a volume change takes effect at
     * once; other codes are ignored.
     */
    public final void handle(int code) {
    	switch (code) {
        case 10:
        case 11: 
        	music.setVolume( game.volume );
            break;
        default:
            break;
    }
    }
}
