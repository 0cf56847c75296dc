/*
 * Runs the start-up sound prompt and the title menu through simulated key presses, checking
 * volume, menu order, dialogs and how the MIDlet ends. The menu keeps its items in menuOrder with
 * the focused item at index 1, so current reads that slot and choose presses down until the wanted
 * item lands there. toTitle answers the prompt with fire and waits for title phase 2 before any
 * menu keys are sent, and most tests start from it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.app.ui.Message;

import game.GameMIDlet;

/** The start-up sound prompt and the title menu, run as a user runs them. */
public class TitleTest {

    static InGameMenu dialog(Screen scene) throws Exception {
        return (InGameMenu) get(scene, "dialog");
    }

    static short current() throws Exception {
        // The order array shifts as the menu scrolls, which is why the scroll test sees six
        // different values in slot 1.
        return ((short[]) get(scene(), "menuOrder"))[1];
    }

    /** From the start to the running title menu, answering the sound prompt with fire. */
    static void toTitle() throws Exception {
        start();
        pressUntil(FIRE, () -> scene() instanceof TitleScreen);
        waitFor(() -> (Byte) get(scene(), "phase") == 2, 5000);
    }

    static void choose(int item) throws Exception {
        // Six presses at most, one per item, so an item that never appears ends the loop and fails
        // the assert instead of looping forever.
        for (int i = 0; i < 6 && current() != item; i++) {
            short before = current();
            // Capturing the item first lets pressUntil stop on the first change, so each pass
            // moves one step.
            pressUntil(DOWN, () -> current() != before);
        }
        assertEquals(item, current());
    }

    static void waitPlaying(SoundPlayer music, int volume) throws Exception {
        // Checks without waiting that the main Player has started and that the stored volumeLevel
        // equals the given value; the short cast unboxes the field for the comparison.
        Player player = (Player) get(music, "mainPlayer");
        assertEquals(Player.STARTED, player.getState());
        assertEquals(volume, (short) (Short) get(music, "volumeLevel"));
    }

    @Test
    public void soundPromptYesSilencesAndTitleFadesInWithMusic() throws Exception {
        start();
        // Before any key, the first scene is a MenuScene whose dialog is active in subMode 1.
        InGameMenu prompt = dialog(scene());
        assertTrue(scene() instanceof MenuScene);
        assertTrue(prompt.active);
        assertEquals(1, prompt.subMode);
        // Fire takes the default answer, which sets volume 0, and the title music still starts at
        // that level.
        pressUntil(FIRE, () -> scene() instanceof TitleScreen);
        assertEquals(0, state().volume);
        waitFor(() -> (Byte) get(scene(), "phase") == 2, 5000);
        waitPlaying(((TitleScreen) scene()).music, 0);
    }

    @Test
    public void soundPromptNoKeepsVolumeForty() throws Exception {
        start();
        // Volume is set to 0 first so the 40 afterwards proves the other answer writes it.
        state().volume = 0;
        InGameMenu prompt = dialog(scene());
        pressUntil(RIGHT, () -> prompt.selected == 1);
        pressUntil(FIRE, () -> scene() instanceof TitleScreen);
        assertEquals(40, state().volume);
    }

    @Test
    public void eitherSoftKeyClosesThePrompt() throws Exception {
        start();
        // Each soft key is tried from a fresh start; either one reaches the title, and the volume
        // ends at 40.
        pressUntil(RIGHT_SOFT, () -> scene() instanceof TitleScreen);
        start();
        pressUntil(LEFT_SOFT, () -> scene() instanceof TitleScreen);
        assertEquals(40, state().volume);
    }

    @Test
    public void upAndDownScrollTheMenuThroughAllSixItems() throws Exception {
        toTitle();
        // A copy is kept so that after six downs the order must match it again, showing the menu
        // cycles through exactly six items.
        short[] first = ((short[]) get(scene(), "menuOrder")).clone();
        short[] seen = new short[6];
        for (int i = 0; i < 6; i++) {
            seen[i] = current();
            short before = current();
            pressUntil(DOWN, () -> current() != before);
        }
        Arrays.sort(seen);
        // Item 3 never appears among the six.
        assertArrayEquals(new short[] {0, 1, 2, 4, 5, 6}, seen);
        assertArrayEquals(first, (short[]) get(scene(), "menuOrder"));
        // Up reaches item 6 as well, so the list scrolls both ways.
        pressUntil(UP, () -> current() == 6);
    }

    @Test
    public void volumeSliderStepsByTwentyAndTheMusicFollows() throws Exception {
        toTitle();
        TitleScreen title = (TitleScreen) scene();
        InGameMenu slider = dialog(title);
        choose(2);
        pressUntil(FIRE, () -> slider.active);
        // Item 2 opens the dialog in subMode 4, the volume slider.
        assertEquals(4, slider.subMode);
        pressUntil(RIGHT, () -> state().volume == 20);
        waitPlaying(title.music, 20);
        pressUntil(RIGHT, () -> state().volume == 40);
        pressUntil(LEFT, () -> state().volume == 20);
        pressUntil(LEFT, () -> state().volume == 0);
        // Extra lefts at 0 and extra rights at 100 must not move it, so the volume stays within 0
        // to 100 in steps of 20.
        press(LEFT);
        press(LEFT);
        assertEquals(0, state().volume);
        for (int level = 20; level <= 100; level += 20) {
            int expected = level;
            pressUntil(RIGHT, () -> state().volume == expected);
        }
        press(RIGHT);
        press(RIGHT);
        assertEquals(100, state().volume);
        waitPlaying(title.music, 100);
        // Fire closes the slider and reopens it, and the right soft key also closes it.
        pressUntil(FIRE, () -> !slider.active);
        pressUntil(FIRE, () -> slider.active);
        pressUntil(RIGHT_SOFT, () -> !slider.active);
    }

    @Test
    public void gameInfoShowsTheJadValuesAndScrolls() throws Exception {
        toTitle();
        InGameMenu box = dialog(scene());
        choose(4);
        pressUntil(FIRE, () -> box.active);
        // Lines are joined with newlines so a failed assert shows the text, but the studio name
        // check removes them because the box may wrap that name across lines.
        String text = String.join("\n", (String[]) get(box, "textLines"));
        assertTrue(text, text.contains("Bomber") && text.replace("\n", "").contains("Bomber Team Mobile Games Studio") && text.contains("1.0.0")
            && text.contains("http://localhost/"));
        // Down and up move scrollIndex by one in each direction.
        pressUntil(DOWN, () -> (Short) get(box, "scrollIndex") == 1);
        pressUntil(UP, () -> (Short) get(box, "scrollIndex") == 0);
        pressUntil(FIRE, () -> !box.active);
    }

    @Test
    public void websiteHandsTheUrlToTheHostAndEnds() throws Exception {
        Vector<String> shown = new Vector<>();
        // The listener collects texts the host shows; the menu's URL is expected among them once
        // the MIDlet ends.
        Message.addListener((level, title, text, throwable) -> shown.add(text));
        toTitle();
        choose(5);
        pressUntil(FIRE, () -> GameMIDlet.instance == null);
        waitFor(() -> shown.toString().contains("http://localhost/"), 3000);
        // Besides the MIDlet instance being cleared, the game screen's stopped flag must be set.
        assertTrue((Boolean) get(GameScreen.instance, "stopped"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toTitle();
        pressUntil(UP, () -> current() == 6);
        pressUntil(FIRE, () -> GameMIDlet.instance == null);
        assertNull(GameMIDlet.instance);
        assertTrue((Boolean) get(GameScreen.instance, "stopped"));
    }

    @Test
    public void continueWithoutSaveStaysOnTheTitle() throws Exception {
        toTitle();
        Screen title = scene();
        choose(1);
        // Fire on item 1 sets the title's selection to 1, yet without a save the scene and phase 2
        // must stay.
        pressUntil(FIRE, () -> (Short) get(title, "selection") == 1);
        // The half second sleep gives a scene change time to show before asserting none happened.
        Thread.sleep(500);
        assertTrue(scene() == title);
        assertEquals(2, (byte) (Byte) get(title, "phase"));
        // assertNotEquals with true passes for any hasSave value other than true.
        assertNotEquals(true, state().hasSave);
    }
}
