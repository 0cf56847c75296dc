/*
 * Tests the stage's lower-level rules on one level-0 stage, opened once for the class; most tests
 * call StageTest.empty() first to reset the tiles and actors they rely on. StageMap's clipping and
 * snapping are called with hand-made 12 x 12 boxes. Items and a role are built through private
 * methods reached by reflection and checked against their limits. think runs one enemy decision on
 * a freshly built sprite grid. The last test steps single frames to see which game state the board
 * settles in when the player or the monsters are done.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.StageTest.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a stage rests on: clipping at walls, item bounds, the enemies' choice, the end states. */
public class StageRulesTest {

    @BeforeClass
    public static void openStage() throws Exception {
        open(0);
    }

    static CollisionBox box(int x, int y) {
        CollisionBox box = new CollisionBox();
        // A 12 x 12 box, the size the tests treat as a role's body.
        box.set(x, y, 12, 12);
        return box;
    }

    @Test
    public void sweepClipStopsShortOfWallsAndMapEdges() throws Exception {
        empty();
        tile("pillar", 3, 1);
        tile("pillar", 1, 3);
        // A 2-pixel move right, direction 6, toward the pillar whose left edge is x 48: from x 33
        // all of it is allowed, from 34 only 1, and from 35 none.
        assertEquals(2, map.sweepClip(6, 2, box(33, 17)));
        assertEquals(1, map.sweepClip(6, 2, box(34, 17)));
        assertEquals(0, map.sweepClip(6, 2, box(35, 17)));
        // Direction 2 moves down toward the pillar at row 3, with the same limits as moving right.
        assertEquals(2, map.sweepClip(2, 2, box(17, 33)));
        assertEquals(0, map.sweepClip(2, 2, box(17, 35)));
        // Directions 8 and 4 reach the top and left map edges; from 1 pixel inside, only 1 pixel
        // is left.
        assertEquals(1, map.sweepClip(8, 2, box(17, 1)));
        assertEquals(1, map.sweepClip(4, 2, box(1, 17)));
        // The right edge is x 240 and the bottom edge y 208, 15 and 13 tiles of 16 pixels.
        assertEquals(1, map.sweepClip(6, 2, box(240 - 13, 17)));
        assertEquals(1, map.sweepClip(2, 2, box(17, 208 - 13)));
        // Direction 5 is none of the four used above and gives no movement.
        assertEquals(0, map.sweepClip(5, 2, box(17, 17)));
    }

    @Test
    public void snapOffsetNudgesTowardTheOpenCellWithinReach() throws Exception {
        Role player = board.player;
        empty();
        tile("pillar", 2, 1);
        // At x 24 the player spans columns 1 and 2, with the pillar below its right part.
        player.moveX(16 + 8);
        player.moveY(1);
        // The nudge is toward the open column 1 and is capped by the reach passed in: 2 gives -2,
        // and 8 gives -5.
        assertEquals(-2, map.snapOffset(2, 2, player));
        assertEquals(-5, map.snapOffset(2, 8, player));
        empty();
        tile("pillar", 1, 1);
        player.moveX(16 + 8);
        assertEquals(2, map.snapOffset(2, 2, player));
        empty();
        tile("pillar", 1, 1);
        tile("pillar", 2, 1);
        player.moveX(16 + 8);
        // With both cells below blocked there is no open side, so the offset is 0.
        assertEquals(0, map.snapOffset(2, 2, player));
    }

    @Test
    public void itemEffectsStayWithinTheirBounds() throws Exception {
        Role player = board.player;
        StageManager items = board;
        // createItem is private, so it is reached by reflection.
        java.lang.reflect.Method create = StageManager.class.getDeclaredMethod("createItem", String.class);
        create.setAccessible(true);
        // Eight rounds are more than enough to hit each upper limit.
        for (int i = 0; i < 8; i++) {
            ((Actor) create.invoke(items, "Speedup")).interact(player);
            ((Actor) create.invoke(items, "Powerup")).interact(player);
            ((Actor) create.invoke(items, "IncBomb")).interact(player);
            ((Actor) create.invoke(items, "OneUp")).interact(player);
        }
        assertEquals(player.maxSpeed, player.speedLevel);
        // Power stops at 6, lives at 9, speed at maxSpeed and bombs at bombCap.
        assertEquals(6, player.power);
        assertEquals(player.bombCap, player.maxBombs);
        assertEquals(9, player.lives);
        for (int i = 0; i < 10; i++) {
            ((Actor) create.invoke(items, "Slowdown")).interact(player);
            ((Actor) create.invoke(items, "Powerdown")).interact(player);
            ((Actor) create.invoke(items, "DecBomb")).interact(player);
        }
        // Ten rounds down leave speed 1, power 2 and one bomb.
        assertEquals(1, player.speedLevel);
        assertEquals(2, player.power);
        assertEquals(1, player.maxBombs);
    }

    @Test
    public void aRoleKeepsASpeedLevelUpToItsMaximumWhenReadOrCopied() throws Exception {
        java.io.InputStream in = StageRulesTest.class.getResourceAsStream("/file/role1");
        byte[] data = new byte[in.available()];
        new java.io.DataInputStream(in).readFully(data);
        // after the name: two skipped bytes, size, offsets, level and team, hp and maxHp, mirrored
        data[2 + data[1] + 2 + 4 + 2 + 2 + 2 + 1] = 4;
        Role read = new Role();
        read.pos = new CollisionBox();
        read.hitBox = new CollisionBox();
        java.lang.reflect.Method readFrom = Role.class.getDeclaredMethod("readFrom", java.io.DataInputStream.class, Role.class);
        readFrom.setAccessible(true);
        readFrom.invoke(null, new java.io.DataInputStream(new java.io.ByteArrayInputStream(data)), read);
        // The read role keeps the stored level 4 under its maximum of 6.
        assertEquals(6, read.maxSpeed);
        assertEquals(4, read.speedLevel);
        read.setSpeedLevel(5);
        Role copy = new Role(read);
        // The copy constructor keeps speed level 5, and its moveTicks come out as 10.
        assertEquals(5, copy.speedLevel);
        assertEquals(10, copy.moveTicks);
    }

    /** An idle enemy at (5, 5) thinks once with the player on the given tile. */
    static Role think(int playerCol, int playerRow, int facing) throws Exception {
        board.setEnemy("mon01");
        Role enemy = board.enemy;
        place(enemy, 5, 5);
        enemy.phase = (byte) facing;
        place(board.player, playerCol, playerRow);
        // Clearing gridBuilt makes rebuildSpriteGrid build the grid anew, so it reflects the tiles
        // and sprites of this call.
        Emulator.set(board, "gridBuilt", Boolean.FALSE);
        board.rebuildSpriteGrid();
        board.enemyAi.think(enemy, board.player, map, board.spriteGrid);
        // setEnemy adds the enemy to the board, so it is taken out again; otherwise repeated calls
        // would pile enemies onto later ticks.
        board.enemies.removeElement(enemy);
        return enemy;
    }

    @Test
    public void enemiesHeadForThePlayerElseKeepOnElseTakeAnyOpenWay() throws Exception {
        empty();
        // With the player straight below, the enemy moves (state 2) with 16 move ticks.
        Role enemy = think(5, 9, 0);
        assertEquals(2, enemy.state);
        assertEquals(16, enemy.moveTicks);
        // Each later call shows which phase the enemy picks when the player lies off to a side and
        // the tiles next to (5, 5) are blocked one by one.
        assertEquals(2, think(8, 9, 0).phase);
        assertEquals(6, think(9, 7, 0).phase);
        tile("block", 5, 6);
        assertEquals(6, think(8, 9, 0).phase);
        tile("block", 6, 5);
        assertEquals(8, think(8, 9, 8).phase);
        tile("block", 5, 4);
        assertEquals(4, think(8, 9, 0).phase);
        board.spawnSprite(4, 5, "item10");
        // An item sprite at (4, 5) leaves the enemy in state 0.
        assertEquals(0, think(8, 9, 0).state);
        board.sprites.removeAllElements();
        Role walking = think(8, 9, 0);
        walking.state = 4;
        walking.phase = 4;
        board.enemyAi.think(walking, board.player, map, board.spriteGrid);
        // An enemy already in state 4 keeps that state when it thinks again.
        assertEquals(4, walking.state);
    }

    @Test
    public void purgeDeadEndsTheTryOrTheStage() throws Exception {
        Role player = board.player;
        empty();
        board.gameState = 0;
        player.lives = 2;
        player.done = true;
        ticks(1);
        // A death with 2 lives sets game state 1, takes one life and keeps the player on the
        // board.
        assertEquals(1, board.gameState);
        assertEquals(1, player.lives);
        assertTrue(board.players.contains(player));

        open(0);
        empty();
        board.player.lives = 0;
        board.player.done = true;
        ticks(1);
        // A death with no lives left sets state 3.
        assertEquals(3, board.gameState);

        open(0);
        Role last = empty();
        board.setEnemy("mon01");
        board.enemy.done = true;
        ticks(1);
        // While the parked enemy is still alive, the board stays in state 0 and keeps one enemy.
        assertEquals(0, board.gameState);
        assertEquals(1, board.enemies.size());
        last.done = true;
        board.player.done = true;
        ticks(1);
        // With the last enemy and the player both done, the state becomes 2.
        assertEquals(2, board.gameState);
    }
}
