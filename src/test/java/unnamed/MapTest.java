/*
 * Checks the level map scene by reading pixels from its off-screen buffer and the selected level
 * from the shared state. toMap sets the unlocked and selected levels, goes to scene 4 and waits
 * for the scene's state 2, so every test sees a map built from those two values. move and blocked
 * drive the selection with arrow keys and check where it lands. The rest start a stage, go back to
 * the title, and load saved progress through the title's Continue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The stage map: what it shows, the moves along the path, starting a stage, and Continue. */
public class MapTest {
    /**
     * Colours expected at sample points, compared with the alpha byte masked off.
     */
    static final int STEP = 0x965a28, BIG_STEP = 0x963c28, QUESTION = 0xfafafa, HEAD = 0x285adc;

    static void toMap(int maxLevel, int selected) throws Exception {
        start();
        // The maximum is set before the selection because selectLevel refuses a level above
        // maxLevel, as ProgressRulesTest shows.
        state().setMaxLevel(maxLevel);
        state().selectLevel(selected);
        goTo(4);
        waitFor(() -> (Byte) get(scene(), "state") == 2, 5000);
    }

    /**
     * Reads one pixel of the scene's off-screen buffer, as 24-bit RGB.
     */
    static int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        ((Image) get(scene(), "buffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void move(int key, int expected) throws Exception {
        pressUntil(key, () -> state().selectedLevel == expected);
    }

    /** Presses the key a few times and checks that the selection stays. */
    static void blocked(int key) throws Exception {
        // Three presses without a change show that the move is refused, not merely slow.
        int level = state().selectedLevel;
        for (int i = 0; i < 3; i++)
            press(key);
        assertEquals(level, state().selectedLevel);
    }

    @Test
    public void showsUnlockedStepsLockedMilestonesAndTheHead() throws Exception {
        toMap(5, 2);
        // Gives the head time to settle on stage 2 before pixels are sampled.
        Thread.sleep(1500);
        short[][] steps = (short[][]) get(scene(), "stepOffsets");
        // The 150 x 160 map is centred in 176 x 200: (176 - 150) >> 1 = 13 and (200 - 160) >> 1 =
        // 20.
        int mapX = (176 - 150) >> 1, mapY = (200 - 160) >> 1;
        for (int i = 0; i < 12; i++) {
            int colour = pixel(mapX + steps[i][0] + 12, mapY + steps[i][1] + 8);
            // With maxLevel 5, stages 0 to 5 are drawn. Every fourth one, where (i + 1) % 4 == 0
            // (stage 3 here), uses BIG_STEP; stages 6 to 11 show neither step colour.
            if (i <= 5)
                assertEquals("stage " + i, (i + 1) % 4 == 0 ? BIG_STEP : STEP, colour);
            else
                assertTrue("stage " + i, colour != STEP && colour != BIG_STEP);
        }
        // The locked stages 7 and 11 show a question mark above their step.
        assertEquals(QUESTION, pixel(mapX + steps[7][0] + 4, mapY + steps[7][1] - 7));
        assertEquals(QUESTION, pixel(mapX + steps[11][0] + 4, mapY + steps[11][1] - 7));
        short[] head = (short[]) get(scene(), "currentPos");
        // The head is drawn 11 pixels left of the selected stage 2's step.
        assertEquals(mapX + steps[2][0] - 11, head[0]);
        assertEquals(HEAD, pixel(head[0] + 10, head[1] + 12));
    }

    @Test
    public void movesFollowThePathUpToTheUnlockedStage() throws Exception {
        // With maxLevel 4 the path runs right from 0 to 3 and then down to 4. LEFT at 0, and DOWN
        // or LEFT at 4, are refused.
        toMap(4, 0);
        blocked(LEFT);
        move(RIGHT, 1);
        move(RIGHT, 2);
        move(RIGHT, 3);
        move(DOWN, 4);
        blocked(DOWN);
        blocked(LEFT);
        move(UP, 3);
        move(LEFT, 2);
    }

    @Test
    public void theLastStageHasNoWayForward() throws Exception {
        // Stage 11 is the last: RIGHT and UP are refused, and it can only be left the way the path
        // came.
        toMap(11, 11);
        blocked(RIGHT);
        blocked(UP);
        move(LEFT, 10);
        move(RIGHT, 11);
    }

    @Test
    public void fireStartsTheChosenStage() throws Exception {
        toMap(3, 0);
        move(RIGHT, 1);
        pressUntil(FIRE, () -> scene() instanceof StageScene);
        assertEquals(1, state().selectedLevel);
        // A level 1 stage is loaded with 15 map columns.
        assertTrue(((StageMap) get(scene(), "stage")).mapCols == 15);
    }

    @Test
    public void rightSoftKeyGoesBackToTheTitle() throws Exception {
        toMap(3, 0);
        pressUntil(RIGHT_SOFT, () -> scene() instanceof TitleScreen);
    }

    @Test
    public void continueWithSavedProgressOpensTheMapUnlockedToTheSave() throws Exception {
        TitleTest.toTitle();
        // Level 6 is saved, then the in-memory maximum is dropped to 0, so reaching 6 again can
        // only come from the saved record.
        state().setMaxLevel(6);
        state().saveProgress();
        state().setMaxLevel(0);
        TitleTest.choose(1);
        pressUntil(FIRE, () -> scene() instanceof MapScene);
        assertEquals(6, state().maxLevel);
        assertTrue(state().hasSave);
    }
}
