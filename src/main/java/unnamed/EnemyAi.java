package unnamed;

/**
 * Moves an idle enemy or boss one tile at a time through the maze: toward the player where that
 * way is open, else on in its current direction, else any open way.
 */
public final class EnemyAi
{
    private RandomSource random = new RandomSource();

    public final void think(Role actor, Role player, StageMap map, GridSprite[][] spriteGrid)
    {
        if (actor.state != 0)
        {
            return;
        }
        int x = actor.pos.x + (actor.pos.width >> 1);
        int y = actor.pos.y + (actor.pos.height >> 1);
        int col = map.tileColumn(x);
        int row = map.tileRow(y);
        // Bits: 8 up, 2 down, 4 left, 1 right. Tiles holding a sprite (bombs, items) are closed.
        int open = map.wallMask(x, y);
        if (row > 0 && spriteGrid[row - 1][col] != null)
            open &= ~8;
        if (row + 1 < spriteGrid.length && spriteGrid[row + 1][col] != null)
            open &= ~2;
        if (col > 0 && spriteGrid[row][col - 1] != null)
            open &= ~4;
        if (col + 1 < spriteGrid[0].length && spriteGrid[row][col + 1] != null)
            open &= ~1;
        if (open == 0)
        {
            return;
        }

        int dir = 0;
        if (player != null)
        {
            int dx = player.pos.x + (player.pos.width >> 1) - x;
            int dy = player.pos.y + (player.pos.height >> 1) - y;
            int across = dx > 0 ? 6 : (dx < 0 ? 4 : 0);
            int along = dy > 0 ? 2 : (dy < 0 ? 8 : 0);
            // The longer distance is tried first.
            if (Math.abs(dx) >= Math.abs(dy))
                dir = isOpen(open, across) ? across : (isOpen(open, along) ? along : 0);
            else
                dir = isOpen(open, along) ? along : (isOpen(open, across) ? across : 0);
        }
        if (dir == 0 && isOpen(open, actor.phase))
        {
            dir = actor.phase;
        }
        while (dir == 0)
        {
            int pick = DIRECTIONS[random.nextInRange(0, 3)];
            if (isOpen(open, pick))
                dir = pick;
        }

        // The same steps StageScene takes for the player, over one tile.
        actor.phase = (byte)dir;
        actor.setAction((byte)dir, (dir == 8 || dir == 2) ? map.tileHeight : map.tileWidth);
        actor.selectWalk(dir == 8 ? 1 : (dir == 2 ? 0 : 2), false);
        actor.setPressed(dir == 6);
    }

    private static final int[] DIRECTIONS = {8, 2, 4, 6};

    /**
     * Direction 8, 2, 4 or 6 against the wall mask bits 8, 2, 4 and 1; any other value is closed.
     */
    private static boolean isOpen(int open, int dir)
    {
        int bit = dir == 6 ? 1 : (dir == 8 || dir == 2 || dir == 4 ? dir : 0);
        return bit != 0 && (open & bit) != 0;
    }
}
