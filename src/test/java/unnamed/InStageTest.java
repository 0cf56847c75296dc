/*
 * Drives a stage in play through the emulator. play() opens level 0 with StageTest's helpers,
 * clears the board and lets the loop run again, so the menu tests act on a live scene. The glove,
 * waterproof and push tests instead step the stopped board frame by frame. item() opens the menu
 * with the left soft key, walks the selection with DOWN and confirms with FIRE, while enter()
 * feeds whole key sequences into the open menu. softKey() sets the state's lastKey for one tick
 * only, and the last three tests start the MIDlet fresh to check touch, the EXIT command and
 * PngPatcher.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;
import static unnamed.StageTest.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.GameMIDlet;

/** The in-stage menu, the held items, touch, the EXIT command and PngPatcher. */
public class InStageTest {

    /** A stage in play with one enemy parked far off and no bomb left to drop by accident. */
    static InGameMenu play() throws Exception {
        open(0);
        empty();
        board.player.bombsLeft = 0;
        // open() stopped the game loop, so the loop is resumed here so that presses sent through
        // the emulator reach the live scene.
        resume();
        // The scene's dialog field is read reflectively; the tests treat it as the InGameMenu that
        // LEFT_SOFT opens.
        return (InGameMenu) get(game, "dialog");
    }

    /**
     * Opens the menu, then moves down until the wanted index is selected and presses FIRE until
     * the menu closes or its mode leaves 1, the mode the item list is shown in.
     */
    static void item(InGameMenu menu, int index) throws Exception {
        pressUntil(LEFT_SOFT, () -> menu.active);
        while (menu.selected != index) {
            // The selection is copied into a local on each pass because the lambda can only read
            // an effectively final value, and each DOWN then counts exactly once.
            short before = menu.selected;
            pressUntil(DOWN, () -> menu.selected != before);
        }
        pressUntil(FIRE, () -> !menu.active || (Short) get(menu, "mode") != 1);
    }

    /**
     * lastKey is cleared after the single tick, so the key is seen on one frame only and not read
     * again by later ticks.
     */
    static void softKey(int key) throws Exception {
        state().lastKey = key;
        game.tick();
        state().lastKey = 0;
    }

    @Test
    public void theMenuResumesAndSetsTheStageMusicVolume() throws Exception {
        InGameMenu menu = play();
        // Item 0 closes the menu and leaves the scene in state 4.
        item(menu, 0);
        assertFalse(menu.active);
        assertEquals(4, (byte) (Byte) get(game, "state"));
        item(menu, 1);
        assertEquals(4, menu.subMode);
        int volume = state().volume;
        // RIGHT is pressed until the volume has risen by exactly one step of 20; the sound object
        // must then hold the same level, so the setting reaches the music as well as the state.
        pressUntil(RIGHT, () -> state().volume == volume + 20);
        assertEquals(volume + 20, (short) (Short) get(game.sound, "volumeLevel"));
        pressUntil(FIRE, () -> !menu.active);
        assertSame(game, scene());
    }

    @Test
    public void theHelpTextScrollsAndCloses() throws Exception {
        InGameMenu menu = play();
        item(menu, 2);
        assertEquals(5, menu.subMode);
        String[] lines = (String[]) get(menu, "textLines");
        // The help text must be longer than the visible window, otherwise DOWN would have nothing
        // to scroll.
        assertTrue(lines.length > (Short) get(menu, "visibleLines"));
        assertEquals(GameConstants.helpLines[0], lines[0]);
        pressUntil(DOWN, () -> (Short) get(menu, "scrollIndex") == 1);
        pressUntil(FIRE, () -> !menu.active);
    }

    @Test
    public void quitsFirstAnswerGoesBackToPlayAndTheSecondShowsTheTitle() throws Exception {
        InGameMenu menu = play();
        // Item 3 opens sub-mode 2. FIRE on the first answer, selection 0, closes the menu, and
        // after 300 ms the stage is still the current scene.
        item(menu, 3);
        assertEquals(2, menu.subMode);
        pressUntil(FIRE, () -> !menu.active);
        Thread.sleep(300);
        assertSame(game, scene());
        item(menu, 3);
        // RIGHT moves to the second answer, selection 1, and FIRE on it leaves the stage, which
        // must lead to TitleScreen within 5 s.
        pressUntil(RIGHT, () -> menu.selected == 1);
        pressUntil(FIRE, () -> scene() != game);
        waitFor(() -> scene() instanceof TitleScreen, 5000);
    }

    /**
     * Opens the menu and, for each key, presses it until either cheat index or the selection
     * changes, so every key of the sequence is counted once. get returns boxed objects, so they
     * are compared with equals rather than ==.
     */
    static void enter(InGameMenu menu, int... keys) throws Exception {
        pressUntil(LEFT_SOFT, () -> menu.active);
        for (int i = 0; i < keys.length; i++) {
            Object a = get(menu, "cheatIndexA"), b = get(menu, "cheatIndexB");
            short selected = menu.selected;
            pressUntil(keys[i], () -> !get(menu, "cheatIndexA").equals(a) || !get(menu, "cheatIndexB").equals(b)
                || menu.selected != selected);
        }
    }

    @Test
    public void theTwoKeySequencesGiveTheirBonuses() throws Exception {
        InGameMenu menu = play();
        int lives = board.player.lives;
        // The first sequence adds two lives; waitFor allows 2 s for the menu to apply it.
        enter(menu, UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT, DOWN, UP);
        waitFor(() -> board.player.lives == lives + 2, 2000);
        // The second sequence sets status 16 and raises power, maxBombs and bombsLeft to 4.
        enter(menu, LEFT, RIGHT, LEFT, RIGHT, LEFT, LEFT, LEFT, DOWN, UP);
        waitFor(() -> board.player.status == 16, 2000);
        assertEquals(4, board.player.power);
        assertEquals(4, board.player.maxBombs);
        assertEquals(4, board.player.bombsLeft);
    }

    @Test
    public void theGlovePushesTheBombInFrontAcrossTheMap() throws Exception {
        open(0);
        empty();
        take("item01");
        tile("pillar", 10, 5);
        // The bomb's timer is raised to 500 so it cannot go off during the push. The pillar at
        // column 10 is what stops it.
        dropBomb(4, 5);
        GridSprite bomb = spriteAt(4, 5);
        bomb.timer = 500;
        place(board.player, 3, 5);
        // Two frames give one read tick of RIGHT. With the bomb in column 4 in the way, the player
        // turns to face right, phase 6, while staying beside it.
        hold(GameCanvas.RIGHT_PRESSED, 2);
        assertEquals(6, board.player.phase);
        softKey(GameConstants.rightSoftKey);
        ticks(30);
        // The bomb stops at x 145 = 10 * 16 - 15, in tile 9, just short of the pillar, and the
        // glove stays the current effect.
        assertEquals(10 * 16 - 15, bomb.position.x);
        assertEquals(9, bomb.tileX);
        assertTrue(board.player.currentEffect instanceof Glove);
    }

    @Test
    public void waterproofKeepsExplosionsOffForItsTimeUnderItsOverlay() throws Exception {
        open(0);
        empty();
        take("item00");
        dropBomb(5, 5);
        // The '9' key uses the held waterproof item: the effect slot empties and status bit 2 is
        // cleared for as long as the item lasts.
        softKey('9');
        assertNull(board.player.currentEffect);
        assertEquals(0, board.player.status & 2);
        game.render(Image.createImage(240, 320).getGraphics());
        Role player = board.player;
        int[] rgb = new int[1];
        ((Image) get(game, "buffer")).getRGB(rgb, 0, 1, player.screenX + 3 + 4, player.screenY + 20 + 4, 1, 1);
        assertEquals(0x78c8fa, rgb[0] & 0xffffff);
        ticks(60);
        // Sixty frames on, with the bomb dropped under the player, hp is still 1.
        assertEquals(1, player.hp);
        ticks(300);
        // Three hundred frames later, bit 2 of status is set again.
        assertEquals(2, player.status & 2);
    }

    @Test
    public void pushBombNeedsABombStraightAheadWithItsBlocker() throws Exception {
        open(0);
        empty();
        take("item01");
        dropBomb(4, 5);
        GridSprite bomb = spriteAt(4, 5);
        // Each case below must leave the bomb at x 65 = 4 * 16 + 1, the spot dropBomb put it on.
        bomb.timer = 500;
        place(board.player, 3, 5);
        // Holding UP turns the player away from the bomb; place then puts it back on tile 3, so
        // only the facing differs in this case.
        hold(GameCanvas.UP_PRESSED, 2);
        place(board.player, 3, 5);
        softKey(GameConstants.rightSoftKey);
        ticks(2);
        assertEquals(4 * 16 + 1, bomb.position.x);
        // Phase 6 faces the bomb again, but at y 88, half a tile lower, so the bomb is not
        // straight ahead.
        board.player.moveY(5 * 16 + 8);
        board.player.phase = 6;
        softKey(GameConstants.rightSoftKey);
        ticks(2);
        assertEquals(4 * 16 + 1, bomb.position.x);
        place(board.player, 3, 5);
        // Clearing the collider on the bomb's tile removes the blocker the push needs, so the bomb
        // again stays.
        map.colliders[5][4] = null;
        softKey(GameConstants.rightSoftKey);
        ticks(2);
        assertEquals(4 * 16 + 1, bomb.position.x);
        // An item sprite at column 2 with the player facing phase 4 toward it: the right soft key
        // must leave a non-bomb sprite in place.
        board.spawnSprite(2, 5, "item02");
        place(board.player, 3, 5);
        board.player.phase = 4;
        softKey(GameConstants.rightSoftKey);
        ticks(2);
        assertNotNull(spriteAt(2, 5));
    }

    /** Taps the point on the stage map until the map gives way to the expected scene. */
    static void tap(int x, int y, Class<?> next) throws Exception {
        goTo(4);
        // goTo(4) and waiting for state 2 are the same steps MapTest.toMap takes before it sends
        // keys.
        waitFor(() -> (Byte) get(scene(), "state") == 2, 5000);
        Screen map = scene();
        // Up to ten taps 300 ms apart, stopping once the scene changes, so a slow switch neither
        // loses the tap nor sends extra taps to the next scene.
        for (int i = 0; i < 10 && scene() == map; i++) {
            display().pointerPressed(x, y);
            display().pointerReleased(x, y);
            Thread.sleep(300);
        }
        waitFor(() -> next.isInstance(scene()), 5000);
    }

    @Test
    public void tapsInTheLowerCornersActAsTheSoftKeys() throws Exception {
        start();
        // A tap at the bottom right leads back to TitleScreen, as the right soft key does on the
        // map; a tap at the bottom left then opens a StageScene.
        tap(230, 315, TitleScreen.class);
        tap(10, 310, StageScene.class);
    }

    @Test
    public void theExitCommandEndsTheMidlet() throws Exception {
        start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        // Sends the EXIT command to the current displayable, as the platform would, and waits up
        // to 5 s for the MIDlet to be gone.
        display().commandAction(new Command("Exit", Command.EXIT, 1), display().getCurrent());
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet), 5000);
    }

    @Test
    public void pngPatcherGivesTheImageItsNewPalette() throws Exception {
        start();
        byte[] png = new byte[2048];
        // The resource is read with a single read into a 2048-byte buffer, so the search below
        // only sees the bytes that one call returned.
        int length = PngPatcher.class.getResourceAsStream("/images/heart.png").read(png);
        // ISO-8859-1 turns each byte into one char, so the string index of "PLTE" is its byte
        // offset; adding 4 moves past the chunk type to the palette data.
        int palette = new String(png, 0, length, "ISO-8859-1").indexOf("PLTE") + 4;
        PngPatcher patcher = new PngPatcher();
        patcher.replacePalette("/images/heart.png", palette, new byte[] {10, 20, 30});
        Image image = patcher.toImage();
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 3, 3, 1, 1);
        // 0x0a141e is the bytes 10, 20 and 30 as red, green and blue, so the pixel at (3, 3) shows
        // the new first palette entry.
        assertEquals(0x0a141e, rgb[0] & 0xffffff);
    }
}
