/*
 * Shared helpers and end-to-end checks for a stage in play. open() reaches the stage the way the
 * game does, stops the loop, and keeps the scene, board and map in static fields that the helpers
 * here and the other stage tests use. Tests call open first and then step frames themselves with
 * ticks and hold. empty() clears the tile grid and actors into a known layout, and place, tile,
 * dropBomb and take build situations on it with 16-pixel tiles. spriteAt and cellsAt read back
 * bombs, items and explosion cells by tile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

/** Playing a stage, through StageScene and the board, map and data it loads. */
public class StageTest {
    /**
     * Set by open() and shared by every stage test; they keep pointing at the previous stage until
     * open() runs again.
     */
    static StageScene game;
    static StageManager board;
    static StageMap map;

    /** Opens the stage from the map as the game does, waits for play, then steps it by hand. */
    static void open(int level) throws Exception {
        start();
        // Level 0 is selected before the maximum changes, and the wanted level afterwards, because
        // selectLevel refuses anything above maxLevel.
        state().selectLevel(0);
        state().setMaxLevel(level);
        state().selectLevel(level);
        goTo(5);
        // Waits up to 10 s for scene state 4, then stops the loop so that frames only run when a
        // test steps them.
        waitFor(() -> (Byte) get(scene(), "state") == 4, 10000);
        stopLoop();
        game = (StageScene) scene();
        board = (StageManager) get(game, "board");
        map = (StageMap) get(game, "stage");
    }

    /** An open map with the player in the top-left tile and one enemy parked far away. */
    static Role empty() {
        // Colliders are indexed row first; every cell is cleared, so no tile blocks anything.
        for (int row = 0; row < map.colliders.length; row++)
            for (int col = 0; col < map.colliders[0].length; col++)
                map.colliders[row][col] = null;
        board.enemies.removeAllElements();
        board.bosses.removeAllElements();
        board.boss = null;
        board.sprites.removeAllElements();
        // One enemy stays on the board at (14, 12), far from the top-left corner. With it present,
        // emptying the lists does not end the stage: StageRulesTest shows that a board with all
        // monsters done moves to state 2.
        board.setEnemy("mon01");
        Role parked = board.enemy;
        place(parked, 14, 12);
        parked.moveCounter = 100;
        place(board.player, 0, 0);
        return parked;
    }

    static void place(Role role, int col, int row) {
        // One pixel inside the tile: column 3 puts the role at x 49.
        role.moveX(col * 16 + 1);
        role.moveY(row * 16 + 1);
    }

    static Animation tile(String name, int col, int row) {
        // Loads the tile animation and sets its offset to the tile's pixel origin, column 7 giving
        // x 112, before putting it in the grid.
        Animation tile = new Animation("/file/" + name);
        tile.offset.setX(col * 16);
        tile.offset.setY(row * 16);
        map.colliders[row][col] = tile;
        return tile;
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++)
            game.updateScene();
    }

    /** Holds the keys for the frames given: the game reads them every second frame. */
    static void hold(int keys, int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            // Keys are set only around the tick on even frames and cleared straight after, so four
            // frames give two key reads and four updates.
            if (i % 2 == 0) {
                state().keyStates = keys;
                game.tick();
                state().keyStates = 0;
            }
            game.updateScene();
        }
    }

    static GridSprite spriteAt(int col, int row) {
        // Returns the first sprite whose tile matches, or null if none does.
        for (int i = 0; i < board.sprites.size(); i++) {
            GridSprite sprite = (GridSprite) board.sprites.elementAt(i);
            if (sprite.tileX == col && sprite.tileY == row)
                return sprite;
        }
        return null;
    }

    static int cellsAt(int col, int row) {
        int count = 0;
        for (int i = 0; i < board.cells.size(); i++) {
            Cell cell = (Cell) board.cells.elementAt(i);
            // Counts cells whose top-left is exactly the tile origin.
            if (cell.position.x == col * 16 && cell.position.y == row * 16)
                count++;
        }
        return count;
    }

    static void dropBomb(int col, int row) throws Exception {
        place(board.player, col, row);
        // Four frames of FIRE give two key reads; the bomb must then lie on the player's tile.
        hold(GameCanvas.FIRE_PRESSED, 4);
        assertNotNull(spriteAt(col, row));
    }

    @Test
    public void explosionArmsSpreadTheReachAndStopAtTheFirstBlockOrPillar() throws Exception {
        open(0);
        empty();
        board.player.setPower(4);
        Animation block = tile("block", 7, 5);
        tile("pillar", 5, 4);
        dropBomb(5, 5);
        // The player moves to (0, 12), out of the blast.
        place(board.player, 0, 12);
        GridSprite bomb = spriteAt(5, 5);
        // Power 4 gives the bomb radius 4, and the bomb hides the collider it puts on its tile.
        assertEquals(4, bomb.radius);
        assertFalse(map.colliders[5][5].visible);
        // After the bomb's timer plus two frames, the bomb and its collider are gone.
        ticks(bomb.timer + 2);
        assertNull(spriteAt(5, 5));
        assertNull(map.colliders[5][5]);
        // The centre tile holds two cells. The left and down arms reach three tiles each, 4 to 2
        // and 6 to 8, with nothing at column 1.
        assertEquals(2, cellsAt(5, 5));
        for (int i = 1; i <= 3; i++) {
            assertEquals(1, cellsAt(5 - i, 5));
            assertEquals(1, cellsAt(5, 5 + i));
        }
        // The pillar above stops the up arm at once. The right arm covers (6, 5), stops at the
        // block in column 7 and sets the block's timer to 0.
        assertEquals(0, cellsAt(5, 4));
        assertEquals(1, cellsAt(6, 5));
        assertEquals(0, cellsAt(7, 5));
        assertEquals(0, cellsAt(1, 5));
        assertEquals(0, block.timer);
        // The bomb returns to the player once it has gone off.
        assertEquals(1, board.player.bombsLeft);
    }

    @Test
    public void explosionKillsTheEnemiesItsArmsReach() throws Exception {
        open(0);
        empty();
        board.player.setPower(4);
        // Pillars to the right and below block those arms at once, so only the left and up arms
        // reach the enemies.
        tile("pillar", 6, 5);
        tile("pillar", 5, 6);
        board.setEnemy("mon01");
        Role left = board.enemy;
        place(left, 3, 5);
        board.setEnemy("mon01");
        Role up = board.enemy;
        place(up, 5, 3);
        left.moveCounter = up.moveCounter = 100;
        dropBomb(5, 5);
        place(board.player, 0, 12);
        ticks(spriteAt(5, 5).timer + 4);
        assertTrue(left.hp <= 0);
        assertTrue(up.hp <= 0);
        // the centre's two spans reach from the blocked right and down ends to the arms' far ends
        int spans = 0;
        for (int i = 0; i < board.cells.size(); i++) {
            CollisionBox hit = ((Cell) board.cells.elementAt(i)).hitBox;
            // A span of 48 pixels, 3 * 16, in width or height.
            if (hit.width == 3 * 16 || hit.height == 3 * 16)
                spans++;
        }
        assertEquals(2, spans);
    }

    @Test
    public void stageOpensWithMazeEnemiesBossHiddenItemsAndHud() throws Exception {
        open(3);
        // The player starts at pixel (0, 0), and its tile is free.
        assertTrue(board.player.pos.x == 0 && board.player.pos.y == 0);
        assertNull(map.colliders[0][0]);
        int hidden = 0;
        for (int row = 0; row < 13; row++)
            for (int col = 0; col < 15; col++) {
                Animation tile = map.colliders[row][col];
                if (row % 2 == 1 && col % 2 == 1)
                    assertTrue(tile != null && tile.timer == 0);
                else if (tile != null)
                    assertEquals(1, tile.timer);
                if (tile != null && tile.spawnIndex >= 0)
                    hidden++;
            }
        assertEquals(8, hidden);
        assertEquals(3, board.enemies.size());
        assertEquals(1, board.bosses.size());
        assertEquals(5, board.boss.maxHp);
        // The extra pass, at i == size, checks the boss. Every monster's centre tile, pos + 6,
        // must be free.
        for (int i = 0; i <= board.enemies.size(); i++) {
            Role monster = i < board.enemies.size() ? (Role) board.enemies.elementAt(i) : board.boss;
            int col = map.tileColumn(monster.pos.x + 6), row = map.tileRow(monster.pos.y + 6);
            assertNull(map.colliders[row][col]);
        }
        javax.microedition.lcdui.game.Sprite message = (javax.microedition.lcdui.game.Sprite) get(game, "message");
        assertEquals(0xfafa64, colour(message));
        // The message is centred: (176 - 100) >> 1 = 38.
        assertEquals((176 - 100) >> 1, message.getX());

        // One more bomb before rendering, so the HUD frames below follow the changed counts.
        board.player.increaseMaxBombs();
        game.render(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        assertEquals(5, frame(game, "greenNumbers"));
        assertEquals(3, frame(game, "stageBar"));
        assertEquals(0, frame(game, "heartSprite"));
        // The red number frame is power - 1.
        assertEquals(board.player.power - 1, frame(game, "redNumbers"));
        assertEquals(53, frame(game, "barSprite"));
    }

    static int frame(Object owner, String sprite) throws Exception {
        return ((javax.microedition.lcdui.game.Sprite) get(owner, sprite)).getFrame();
    }

    /** The colour a sprite paints at its centre. */
    static int colour(javax.microedition.lcdui.game.Sprite sprite) {
        // Painting onto a blank 176 x 200 image keeps the sampled colour the sprite's own.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 200);
        sprite.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void arrowsMoveThePlayerUntilWallsAndBombsAndTheViewScrolls() throws Exception {
        open(0);
        empty();
        tile("pillar", 3, 0);
        hold(GameCanvas.RIGHT_PRESSED, 30);
        // The pillar at column 3 stops the player at x 35 = 3 * 16 - 13.
        assertEquals(3 * 16 - 13, board.player.pos.x);
        place(board.player, 0, 2);
        hold(GameCanvas.RIGHT_PRESSED, 60);
        assertTrue(board.player.pos.x > 100);
        // Walking right along row 2 past x 100 scrolls the view, so the map origin goes negative.
        assertTrue(map.originX < 0);
        dropBomb(5, 4);
        // A long timer keeps the bomb in place while the player walks away and back.
        spriteAt(5, 4).timer = 500;
        hold(GameCanvas.LEFT_PRESSED, 20);
        assertTrue(board.player.pos.x < 5 * 16 - 12);
        hold(GameCanvas.RIGHT_PRESSED, 30);
        // The bomb stops the player at x 67 = 5 * 16 - 13, like a pillar, and the row stays at y
        // 65.
        assertEquals(5 * 16 - 13, board.player.pos.x);
        assertEquals(4 * 16 + 1, board.player.pos.y);
        // down to the bottom and back: the top row is painted again
        place(board.player, 5, 12);
        ticks(2);
        place(board.player, 5, 0);
        ticks(2);
        javax.microedition.lcdui.Image view = javax.microedition.lcdui.Image.createImage(176, 200);
        map.render(view.getGraphics(), board.actorsByY, board.cellsByY, board.spritesByY);
        int[] rgb = new int[1];
        // Samples the centre of the top-row tile in column 8 in the freshly rendered view.
        view.getRGB(rgb, 0, 1, map.originX + 8 * 16 + 8, map.originY + 8, 1, 1);
        assertEquals(0x3c963c, rgb[0] & 0xffffff);
    }

    @Test
    public void aPlayerAcrossTwoColumnsSlidesRoundThePillarCorner() throws Exception {
        open(0);
        empty();
        tile("pillar", 2, 1);
        // At x 24 the player straddles columns 1 and 2, with the pillar under column 2.
        board.player.moveX(16 + 8);
        board.player.moveY(1);
        hold(GameCanvas.DOWN_PRESSED, 24);
        assertTrue(board.player.pos.y > 16);
        // After moving down, the player's right edge stays left of x 32, so it has slid into
        // column 1 to pass the pillar.
        assertTrue(board.player.pos.x + 12 < 32);
    }

    @Test
    public void fireDropsABombOnlyWithOneLeftOnAFreeTileAndItComesBack() throws Exception {
        open(0);
        empty();
        dropBomb(5, 5);
        GridSprite bomb = spriteAt(5, 5);
        // The bomb is a sprite of kind 1 and uses the player's only bomb.
        assertEquals(1, bomb.kind);
        assertEquals(0, board.player.bombsLeft);
        place(board.player, 7, 5);
        hold(GameCanvas.FIRE_PRESSED, 4);
        // With no bomb left, FIRE at (7, 5) drops nothing.
        assertNull(spriteAt(7, 5));
        board.player.increaseMaxBombs();
        place(board.player, 5, 5);
        hold(GameCanvas.FIRE_PRESSED, 4);
        // A second bomb on an occupied tile is refused: one sprite remains and the spare bomb is
        // kept.
        assertEquals(1, board.sprites.size());
        assertEquals(1, board.player.bombsLeft);
        place(board.player, 0, 12);
        ticks(bomb.timer + 2);
        // After the bomb goes off, both bombs are available again.
        assertEquals(2, board.player.bombsLeft);
    }

    @Test
    public void aBrokenBlockDropsItsItemAndExplosionsSetOffOtherBombs() throws Exception {
        open(0);
        empty();
        board.player.setPower(4);
        board.player.increaseMaxBombs();
        Animation block = tile("block", 9, 5);
        // spawnIndex 0 makes the block hide an item.
        block.spawnIndex = 0;
        dropBomb(5, 5);
        dropBomb(7, 5);
        // The second bomb's long timer means only the first blast can set it off.
        spriteAt(7, 5).timer = 500;
        place(board.player, 0, 12);
        ticks(spriteAt(5, 5).timer + 4);
        assertNull(spriteAt(7, 5));
        // It goes off at once: cells appear at (7, 7), two tiles down its own arm.
        assertTrue(cellsAt(7, 7) > 0);
        ticks(12);
        assertNull(map.colliders[5][9]);
        // Twelve frames later, the block is gone and its hidden item, Speedup, lies on its tile.
        assertEquals("Speedup", spriteAt(9, 5).label);
        assertEquals(2, board.player.bombsLeft);
    }

    @Test
    public void theExplosionKillsThePlayerAndTheFailMessageShows() throws Exception {
        open(0);
        empty();
        dropBomb(5, 5);
        // A bomb under the player, plus six frames past its timer.
        ticks(spriteAt(5, 5).timer + 6);
        assertTrue(board.player.hp <= 0);
        assertTrue(board.player.dead || board.player.done);
        ticks(20);
        assertEquals(1, board.gameState);
        assertEquals(4, board.player.lives);
        // The try ends in game state 1 with one life spent, and the scene's state 3 shows the
        // message in this colour.
        assertEquals(3, (byte) (Byte) get(game, "state"));
        assertEquals(0xc83c3c, colour((javax.microedition.lcdui.game.Sprite) get(game, "message")));
    }

    /** Puts an item on the tile to the right of the player and walks onto it. */
    static Role take(String item) throws Exception {
        place(board.player, 0, 0);
        board.spawnSprite(1, 0, item);
        hold(GameCanvas.RIGHT_PRESSED, 12);
        assertNull(spriteAt(1, 0));
        return board.player;
    }

    @Test
    public void walkingOntoItemsTakesThemAndTheyActOrAreHeld() throws Exception {
        open(0);
        empty();
        Role player = board.player;
        int speed = player.speedLevel, reach = player.power, bombs = player.maxBombs, lives = player.lives;
        assertEquals(speed + 1, take("item02").speedLevel);
        assertEquals(speed, take("item03").speedLevel);
        assertEquals(reach + 1, take("item04").power);
        assertEquals(reach, take("item05").power);
        assertEquals(bombs + 1, take("item06").maxBombs);
        assertEquals(bombs, take("item07").maxBombs);
        assertEquals(lives + 1, take("item08").lives);
        assertTrue(take("item01").currentEffect instanceof Glove);
        // A held item's sprite becomes the HUD item icon.
        assertEquals(player.currentEffect.sprite, get(game, "itemIcon"));
        assertTrue(take("item00").currentEffect instanceof Waterproof);
        assertEquals(player.currentEffect.sprite, get(game, "itemIcon"));
        assertTrue(take("item09").currentEffect instanceof GetHurt);
    }

    @Test
    public void anEnemyWalksTheMazeToThePlayerAndTouchingItHurts() throws Exception {
        open(0);
        empty();
        // Pillars fill every odd row and odd column, giving the classic grid of corridors.
        for (int row = 1; row < 13; row += 2)
            for (int col = 1; col < 15; col += 2)
                tile("pillar", col, row);
        board.setEnemy("mon01");
        Role enemy = board.enemy;
        place(enemy, 8, 6);
        place(board.player, 0, 0);
        for (int t = 0; t < 600 && board.player.hp > 0; t++) {
            ticks(1);
            // Each frame, the enemy's centre tile must be free, so it never walks into a pillar.
            assertNull(map.colliders[map.tileRow(enemy.pos.y + 6)][map.tileColumn(enemy.pos.x + 6)]);
        }
        assertTrue(board.player.hp <= 0);
        // The loop ends once the player's hp reaches 0, with the enemy by then within three tiles
        // of the corner.
        assertTrue(enemy.pos.x < 3 * 16 && enemy.pos.y < 3 * 16);
    }

    @Test
    public void aBossShowsItsGaugeAndCallsUpHelpers() throws Exception {
        open(7);
        empty();
        board.setBoss("mon09");
        place(board.boss, 8, 8);
        place(board.player, 0, 0);
        // The boss is at 3 hp; 130 frames later it has added one enemy to the board.
        board.boss.hp = 3;
        int enemies = board.enemies.size();
        ticks(130);
        assertEquals(enemies + 1, board.enemies.size());
        game.render(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        javax.microedition.lcdui.game.Sprite gauge = (javax.microedition.lcdui.game.Sprite) get(game, "barSprite");
        assertEquals(53, gauge.getFrame());
        assertEquals(board.boss.screenY, gauge.getY());
        // The gauge sits on the boss's screen row at x = screenX - ((54 - 16) >> 1) + 52, which is
        // screenX + 33.
        assertEquals(board.boss.screenX - ((54 - 16) >> 1) + 26 * 2, gauge.getX());
    }

    @Test
    public void clearingEveryEnemyAndTheBossShowsTheClearMessage() throws Exception {
        open(3);
        board.enemies.removeAllElements();
        ticks(1);
        // With the enemies gone but the boss alive, the stage stays in state 0.
        assertEquals(0, board.gameState);
        board.boss.done = true;
        ticks(1);
        assertEquals(2, board.gameState);
        assertEquals(3, (byte) (Byte) get(game, "state"));
        // Once the boss is done too, game state 2 and scene state 3 show the clear message in its
        // own colour.
        assertEquals(0x3cc8fa, colour((javax.microedition.lcdui.game.Sprite) get(game, "message")));
    }
}
