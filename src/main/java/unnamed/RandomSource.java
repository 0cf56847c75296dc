package unnamed;

import java.util.Random;

/**
 * Random draws for the maze, markers and enemies, plus the menu rotations and the step used to
 * slide a position toward its target.
 */
public final class RandomSource {
    private Random random = new Random();

    /**
     * Both ends are included, e.g. (1, 100) gives 1 to 100.
     */
    public final int nextInRange(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Moves every entry one place toward the front; the first goes last.
     */
    public final short[] rotateUp(short[] items) {
        short[] rotated = new short[items.length];
        for (int i = 0; i < items.length; i++)
            rotated[i] = items[(i + 1) % items.length];
        return rotated;
    }

    /**
     * Moves every entry one place toward the back; the last goes first.
     */
    public final short[] rotateDown(short[] items) {
        short[] rotated = new short[items.length];
        for (int i = 0; i < items.length; i++)
            rotated[(i + 1) % items.length] = items[i];
        return rotated;
    }

    // Moves one pixel when close, otherwise a third of the remaining distance
    public static short step(final int i, final int j) {
        int diff = j - i;
        if (diff == 0) {
            return 0;
        }
        if (diff <= 2 && diff >= -2) {
            if (diff > 0) {
                return 1;
            }
            return -1;
        }
        // Integer division truncates toward zero, so a diff of 10 moves 3 and a diff of -7 moves
        // -2. The step is always smaller than the distance, so the head never overshoots, and the
        // one-pixel branch closes the last gap.
        return (short) (diff / 3);
    }
}
