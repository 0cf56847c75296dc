/*
 * Checks RandomSource's three helpers on plain values with no emulator: the inclusive bounds of
 * nextInRange, the one-place rotations of a short array, and step's approach to a target.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the menu's rotation, the maze draws and the map head's slide rest on. */
public class RandomSourceTest {

    @Test
    public void nextInRangeIncludesBothEndsAndNothingOutside() {
        RandomSource random = new RandomSource();
        boolean[] seen = new boolean[4];
        // 2000 draws make it practically certain that each of the four values 2 to 5 appears if it
        // can.
        for (int i = 0; i < 2000; i++) {
            int value = random.nextInRange(2, 5);
            assertTrue(value >= 2 && value <= 5);
            seen[value - 2] = true;
        }
        assertArrayEquals(new boolean[] {true, true, true, true}, seen);
        assertEquals(7, random.nextInRange(7, 7));
    }

    @Test
    public void rotationsMoveOnePlaceAndUndoEachOther() {
        RandomSource random = new RandomSource();
        short[] menu = {6, 0, 1, 2, 4, 5};
        assertArrayEquals(new short[] {0, 1, 2, 4, 5, 6}, random.rotateUp(menu));
        assertArrayEquals(new short[] {5, 6, 0, 1, 2, 4}, random.rotateDown(menu));
        assertArrayEquals(menu, random.rotateDown(random.rotateUp(menu)));
        // The input array is unchanged, so both rotations return new arrays.
        assertArrayEquals(new short[] {6, 0, 1, 2, 4, 5}, menu);
    }

    @Test
    public void stepMovesAThirdOrOnePixelAndNeverOvershoots() {
        // step moves a third of the gap, truncated toward zero, with at least 1 pixel: a gap of 10
        // gives 3, -7 gives -2, 2 gives 1, and 0 gives 0.
        assertEquals(0, RandomSource.step(5, 5));
        assertEquals(1, RandomSource.step(0, 2));
        assertEquals(-1, RandomSource.step(0, -1));
        assertEquals(3, RandomSource.step(0, 10));
        assertEquals(-2, RandomSource.step(7, 0));
        int position = 0;
        // From 0 to 41 the position goes 13, 22, 28, 32, 35, 37, 38, 39, 40, 41, reaching the
        // target in 10 steps without passing it.
        for (int i = 0; i < 20 && position != 41; i++)
            position += RandomSource.step(position, 41);
        assertEquals(41, position);
    }
}
