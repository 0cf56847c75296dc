/*
 * Plays stages to their end on the live loop and checks where the game goes next and what
 * GameState and the record store hold. Before any test, user.home is pointed at a new temporary
 * directory. end() opens a stage, sets the lives, and forces either a clear, by emptying the enemy
 * and boss lists, or a death, by marking the player done. It then resumes the loop and waits for
 * the stage scene to be replaced. script() reads the first byte of the story scene's current
 * script to tell which story follows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;
import static unnamed.StageTest.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Between stages: a clear saves and unlocks and leads on, a death spends a life, progress persists. */
public class ProgressTest {

    @BeforeClass
    public static void recordStoresInATemporaryHome() throws Exception {
        File home = Files.createTempDirectory("bomber").toFile();
        home.deleteOnExit();
        System.setProperty("user.home", home.getPath());
    }

    /** Opens the stage, then lets the game loop play on once the board has ended as given. */
    static void end(int level, boolean clear, int lives) throws Exception {
        open(level);
        board.player.lives = (byte) lives;
        if (clear) {
            board.enemies.removeAllElements();
            board.bosses.removeAllElements();
        } else {
            board.player.done = true;
        }
        resume();
        // Up to 10 s for the board to end and the next scene to take over; the extra 100 ms gives
        // that scene a moment before its fields are read.
        waitFor(() -> scene() != game, 10000);
        Thread.sleep(100);
    }

    static byte script() throws Exception {
        return ((byte[]) get(scene(), "currentScript"))[0];
    }

    @Test
    public void aClearSavesUnlocksTheNextStageAndLeadsToTheMapOrTheStory() throws Exception {
        // Clearing level 0 unlocks and selects level 1, writes the save and shows the map.
        end(0, true, 5);
        assertTrue(scene() instanceof MapScene);
        assertEquals(1, state().maxLevel);
        assertEquals(1, state().selectedLevel);
        assertTrue(new RmsStore().hasStore("openBomber_RMS"));
        end(3, true, 5);
        // Clears of levels 3, 7 and 11 lead to scripts 3, 4 and 5. The maximum stops at 11 after
        // the last stage.
        assertEquals(3, script());
        assertEquals(4, state().maxLevel);
        end(7, true, 5);
        assertEquals(4, script());
        end(11, true, 5);
        assertEquals(5, script());
        assertEquals(11, state().maxLevel);
    }

    @Test
    public void progressSurvivesARestartAndContinueFindsIt() throws Exception {
        // Uses the file-backed record store so that the save outlives the restart below.
        start("--rms", "file");
        state().setMaxLevel(4);
        state().selectLevel(4);
        goTo(5);
        // The stage is stepped by hand until its enemies are removed, then resumed, so that
        // clearing level 4 saves 5.
        waitFor(() -> (Byte) get(scene(), "state") == 4, 10000);
        stopLoop();
        ((StageManager) get(scene(), "board")).enemies.removeAllElements();
        ((StageManager) get(scene(), "board")).bosses.removeAllElements();
        resume();
        waitFor(() -> scene() instanceof MapScene, 10000);
        start("--rms", "file");
        pressUntil(FIRE, () -> scene() instanceof TitleScreen);
        waitFor(() -> (Byte) get(scene(), "phase") == 2, 5000);
        TitleTest.choose(1);
        // After the restart, Continue must load maximum 5 from the file store.
        pressUntil(FIRE, () -> scene() instanceof MapScene);
        assertEquals(5, state().maxLevel);
    }

    @Test
    public void aDeathWithLivesLeftSpendsOneAndShowsTheMap() throws Exception {
        end(2, false, 5);
        assertTrue(scene() instanceof MapScene);
        // A death with 5 lives spends one, leaving 4, and returns to the map.
        assertEquals(4, state().lives);
    }

    @Test
    public void aDeathWithNoLivesLeftShowsTheFailureStory() throws Exception {
        end(2, false, 0);
        // With no lives left, a death shows story script 6 instead of the map.
        assertEquals(6, script());
    }
}
