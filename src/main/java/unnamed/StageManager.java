/*
 * Runs one stage of a tile-grid game. It holds the player, enemy and boss roles, the sprites
 * placed on tiles and the pooled effect cells, and advances them all by one frame per update call.
 * loadStage must run first, because it sizes cellGrid and spriteGrid from the stage's collider
 * array, and later grid access depends on that. Each update resolves hits using the Y-sorted lists
 * built by the previous update, then ticks and moves every role, cell and sprite, runs the
 * triggers on their current frames, rebuilds the sorted lists, purges finished objects and sets
 * gameState. Templates for items, sprites, cells and roles are loaded once into one label-keyed
 * cache, and each live object is built from its template. Sprite triggers call spreadExplosion,
 * which lays explosion cells along the tile grid and clears or ticks whatever the arms reach.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StageManager
{
    public byte shakeFrames = 0;
    /**
     * Called from update for each live enemy or boss whose moveCounter is at most 0, with the
     * current player and spriteGrid as input.
     */
    public EnemyAi enemyAi = null;
    /**
     * Cleared at the start of each update and set by checkCollisions when a sprite overlaps an
     * actor it can hit; update returns it.
     */
    public boolean hasHit = false;
    /**
     * Within this class, purgeDead is the only writer: 1 after a done player spends a life, 3 when
     * a done player has no lives left, 2 when no enemies and no bosses remain. Nothing here sets
     * it back to 0.
     */
    public byte gameState = 0;
    /**
     * 1 while a direction key is held; ActionTrigger dispatches only while it is 0 and clears it.
     */
    public byte mode = 0;
    
    /**
     * Role made by the latest setPlayer call, or null if that call failed; update passes it to
     * enemyAi.think for every enemy and boss.
     */
    public Role player;
    /**
     * Every role made by setPlayer; purgeDead never removes from it, so a player with no lives
     * left stays here.
     */
    public Vector players;
    /**
     * Role made by the latest setEnemy call; purgeDead sets it to null whenever it removes any
     * enemy, not only this one.
     */
    public Role enemy;
    /**
     * Live enemy roles; TextRecord triggers add to it only while it holds fewer than 5.
     */
    public Vector enemies;
    public Role boss;
    /**
     * Live boss roles; when both this list and enemies are empty after a purge, gameState becomes
     * 2.
     */
    public Vector bosses;
    
    // 根据y轴排序,模仿2.5D
    public Vector actorsByY;
    /**
     * One label-keyed list of NamedEntry templates shared by items, sprites, cells and roles, so
     * each label may belong to only one of these kinds. Entries are never removed, and the ages
     * raised here are not read in this class.
     */
    public Vector cache;
    /**
     * Sprites of the current update in ascending position.y; update clears and refills it, and the
     * next update's checkCollisions reads it before that clear.
     */
    public Vector spritesByY;
    /**
     * Every live GridSprite, appended by loadSprite; purgeDead drops done ones and removeSpriteAt
     * drops a removed kind 1 sprite.
     */
    public Vector sprites;
    /**
     * Live explosion cells, appended by createCell; purgeDead moves done cells from here to
     * cellPool.
     */
    public Vector cells;
    /**
     * Cells of the current update in ascending position.y, read by the first collision pass of the
     * next update.
     */
    public Vector cellsByY;
    /**
     * Reusable cells. It starts with 110 and gets back every done cell, so it grows past 110 once
     * explosions have needed extra cells from loadCell.
     */
    public Vector cellPool;
    /**
     * Indexed [row][col]; spreadExplosion refills it from cells so each arm can tell which tiles
     * already hold an eff01_s cell.
     */
    public Cell[][] cellGrid;
    /**
     * Indexed [row][col] with one sprite per tile, built from sprites by rebuildSpriteGrid at most
     * once per update.
     */
    public GridSprite[][] spriteGrid;
    
    /**
     * Set by loadStage; every grid bound and tile-to-pixel conversion here goes through it, so
     * nothing that reads it may run before loadStage.
     */
    private StageMap stage;
   
    /**
     * True once spriteGrid has been rebuilt in the current update; update sets it back to false at
     * its end so the next update rebuilds again.
     */
    private boolean gridBuilt = false;

    /**
     * Loads the eff01 cell template into the empty cache, so it becomes the first entry, and then
     * fills the pool with 110 cells built from it.
     */
    public StageManager()
    {
        enemyAi = new EnemyAi();
        players = new Vector();
        enemies = new Vector();
        bosses = new Vector();
        actorsByY = new Vector();
        cache = new Vector();
        spritesByY = new Vector();
        sprites = new Vector();
        cells = new Vector();
        cellsByY = new Vector();
        cellPool = new Vector();
        // With 110 cells ready, createCell usually takes from the pool; when the pool is empty,
        // obtainCell allocates through loadCell instead.
        for (int j = 0; j < 110; j++)
        {
            cellPool.addElement(new Cell(getCell("eff01")));
        }
    }

    /**
     * Must run before update, any spawn or any explosion, because both grids are sized here.
     * colliders is read as [row][col], so colliders[0].length is the column count; a map with no
     * rows throws here.
     */
    public final void loadStage(StageMap map)
    {
        stage = map;
        // Both grids get the same [rows][cols] shape as colliders, so one (row, col) pair indexes
        // all three arrays.
        allocCellGrid(stage.colliders[0].length, stage.colliders.length);
        allocSpriteGrid(stage.colliders[0].length, stage.colliders.length);
    }

    
    /**
     * Shared lookup cache for items, sprites, cells and roles, keyed by label. A hit resets the
     * entry's age to 0, and every entry scanned before the hit has its age raised by one.
     * Entries are never removed here. Each label must always be requested as the same type, or the
     * cast fails.
     */
    private Actor getItem(String label)
    {
        for (int l = 0; l < cache.size(); l++)
        {
            NamedEntry named;
            if ((named = (NamedEntry)cache.elementAt(l)).matches(label))
            {
                named.age = 0;
                return (Actor)named.data;
            }
            named.age++;
        }

        // An unknown label builds no Actor, so a null entry is cached and later calls with that
        // label also return null.
        NamedEntry entry;
        (entry = new NamedEntry(label)).data = label.equals("Waterproof") 
                  ? (Actor) new Waterproof()
                  : label.equals("Glove")
                      ? (Actor) new Glove()
                      : label.equals("Speedup")
                          ? (Actor) new Speedup()
                          : label.equals("Slowdown")
                              ? (Actor) new Slowdown()
                              : label.equals("Powerup")
                                  ? (Actor) new Powerup()
                                  : label.equals("Powerdown")
                                      ? (Actor) new Powerdown()
                                      : label.equals("IncBomb")
                                          ? (Actor) new IncBomb()
                                          : label.equals("DecBomb")
                                              ? (Actor) new DecBomb()
                                              : label.equals("OneUp")
                                                  ? (Actor) new OneUp()
                                                  : label.equals("GetHurt")
                                                      ? (Actor) new GetHurt()
                                                      : null;
        cache.addElement(entry);
        return (Actor)entry.data;
    }

    /**
     * Makes a fresh item by passing the cached template to the matching copy constructor. An
     * unknown label returns null; so does a constructor or load that throws, after its stack trace
     * is printed.
     */
    private Actor createItem(String label)
    {
        Actor actor = null;
        try
        {
            if (label.equals("Waterproof"))
            {
               actor = new Waterproof(getItem(label));
            }
            else if (label.equals("Glove"))
            {
                actor = new Glove(getItem(label));
            }
            else if (label.equals("Speedup"))
            {
                actor = new Speedup(getItem(label));
            }
            else if (label.equals("Slowdown"))
            {
                actor = new Slowdown(getItem(label));
            }
            else if (label.equals("Powerup"))
            {
                actor = new Powerup(getItem(label));
            }
            else if (label.equals("Powerdown"))
            {
                actor = new Powerdown(getItem(label));
            }
            else if (label.equals("IncBomb"))
            {
                actor = new IncBomb(getItem(label));
            }
            else if (label.equals("DecBomb"))
            {
                actor = new DecBomb(getItem(label));
            }
            else if (label.equals("OneUp"))
            {
                actor = new OneUp(getItem(label));
            }
            else if (label.equals("GetHurt"))
            {
                actor = new GetHurt(getItem(label));
            }
        }catch(Exception exception)
        {
            exception.printStackTrace();
        }
        
        return actor;
    }

    /**
     * Same lookup as getItem for GridSprite templates; a miss loads one from the shared sprite
     * folder and the label's own path, and caches it.
     */
    private GridSprite getSprite(String label)
    {
        for (int i = 0; i < cache.size(); i++)
        {
            NamedEntry named;
            if ((named = (NamedEntry)cache.elementAt(i)).matches(label))
            {
                named.age = 0;
                return (GridSprite)named.data;
            }
            named.age++;
        }

        NamedEntry entry;
        (entry = new NamedEntry(label)).data = new GridSprite("/file/newsprite/", "/file/" + label);
        cache.addElement(entry);
        return (GridSprite)entry.data;
    }

    /**
     * Builds a sprite from its template and registers it in sprites but not in spriteGrid, which
     * picks it up only at the next rebuild. Returns null if building throws.
     */
    private GridSprite loadSprite(String label)
    {
        GridSprite actor = null;
        try
        {
            actor = new GridSprite(getSprite(label));

            // A sprite whose label is non-empty gets its own item, made by createItem under that
            // label.
            if (actor.label != null && !actor.label.equals(""))
            {
                actor.item = createItem(actor.label);
            }
            
            // Appending here is what makes update tick the sprite and rebuildSpriteGrid index it.
            sprites.addElement(actor);

        }catch(Exception exception)
        {
            exception.printStackTrace();
        }

        return actor;
    }

    /**
     * Same cache lookup for Cell templates; the constructor and obtainCell both reach the eff01
     * template through it.
     */
    private Cell getCell(String label)
    {
        for (int i = 0; i < cache.size(); i++)
        {
            NamedEntry named;
            if ((named = (NamedEntry)cache.elementAt(i)).matches(label))
            {
                named.age = 0;
                return (Cell)named.data;
            }
            named.age++;
        }

        NamedEntry entry;
        (entry = new NamedEntry(label)).data = new Cell("/file/newsprite/", "/file/" + label);
        cache.addElement(entry);
        return (Cell)entry.data;
    }

    /**
     * Builds a cell from the template, or returns null if building throws; obtainCell uses it only
     * when the pool is empty.
     */
    private Cell loadCell(String label)
    {
        Cell actor = null;
        try
        {
            // createCell adds the cell to cells, as it does for a pooled one.
            actor = new Cell(getCell(label));

        }catch(Exception exception)
        {
            exception.printStackTrace();
        }

        return actor;
    }

    /**
     * Same cache lookup for Role templates, shared by players, enemies and bosses.
     */
    private Role getActor(String label)
    {
        for (int i = 0; i < cache.size(); i++)
        {
            NamedEntry named;
            if ((named = (NamedEntry)cache.elementAt(i)).matches(label))
            {
                named.age = 0;
                return (Role)named.data;
            }
            named.age++;
        }

        NamedEntry entry;
        (entry = new NamedEntry(label)).data = new Role("/file/newsprite/", "/file/" + label);
        cache.addElement(entry);
        return (Role)entry.data;
    }

    /**
     * Each call adds a new role to players, even if one already exists, and points player at the
     * newest.
     */
    public final void setPlayer(String label)
    {
        Role actor = null;
        try
        {
            actor = new Role(getActor(label));
            players.addElement(actor);
        }catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Assigned after the try, so a failed load sets player to null while earlier entries stay
        // in players.
        player = actor;
    }

    /**
     * Builds an enemy from the template under label and makes it the current enemy; the TextRecord
     * trigger moves the role through this field right after calling here.
     */
    public final void setEnemy(String label)
    {
        Role actor = null;
        try
        {
            actor = new Role(getActor(label));
            // Unlike setPlayer, enemies and bosses call increaseMaxBombs bombCap times before
            // joining their list.
            for (int i = 0; i < actor.bombCap; i++)
            {
                actor.increaseMaxBombs();
            }

            enemies.addElement(actor);
        }catch(Exception exception)
        {
            exception.printStackTrace();
        }
        enemy = actor;
    }

    /**
     * Same steps as setEnemy, for the bosses list and the boss field.
     */
    public final void setBoss(String s)
    {
        Role actor = null;
        try
        {
            actor = new Role(getActor(s));
            for (int j = 0; j < actor.bombCap; j++)
            {
                actor.increaseMaxBombs();
            }
            bosses.addElement(actor);
        }catch(Exception exception)
        {
            exception.printStackTrace();
        }
        boss = actor;
    }

    /**
     * The first argument is the column count and the second the row count, giving a [rows][cols]
     * array.
     */
    private void allocCellGrid(int i, int j)
    {
        cellGrid = new Cell[j][i];
    }

    /**
     * Uses row 0's length for every row, which holds because allocCellGrid makes a rectangular
     * array.
     */
    private void clearCellGrid()
    {
        for (int i = 0; i < cellGrid.length; i++)
        {
            for (int j = 0; j < cellGrid[0].length; j++)
            {
                cellGrid[i][j] = null;
            }
        }
    }

    /**
     * Only writes tiles that hold a matching cell, so callers clear cellGrid first; otherwise
     * tiles from an earlier fill would remain.
     */
    private void placeCells()
    {
        for (int i = 0; i < cells.size(); i++)
        {
            Cell cell;
            // Only "eff01_s" cells enter the grid, at [row][col]. A later cell on the
            // same tile replaces an earlier one.
            if ((cell = (Cell)cells.elementAt(i)).name.equals("eff01_s"))
            {
                cellGrid[cell.row][cell.col] = cell;
            }
        }
    }

    private void allocSpriteGrid(int i, int j)
    {
        spriteGrid = new GridSprite[j][i];
    }

    private void clearSpriteGrid()
    {
        for (int i = 0; i < spriteGrid.length; i++)
        {
            for (int j = 0; j < spriteGrid[0].length; j++)
            {
                spriteGrid[i][j] = null;
            }
        }
    }

    /**
     * The rebuild runs only on the first call in an update, and later calls return at once.
     * Sprites spawned after that first call are missing from spriteGrid until the next update.
     */
    public final void rebuildSpriteGrid()
    {
        if (!gridBuilt)
        {
            gridBuilt = true;
            clearSpriteGrid();
            for (int i = 0; i < sprites.size(); i++)
            {
                GridSprite actor = (GridSprite)sprites.elementAt(i);
                // A later sprite in sprites overwrites an earlier one on the same tile, so only
                // the last one is found through the grid.
                spriteGrid[actor.tileY][actor.tileX] = actor;
            }

        }
    }

    /**
     * Adds the owner's fuseStep to the timer of every sprite it owns.
     */
    private void updateOwnedSprites(Role owner)
    {
        for (int i = 0; i < sprites.size(); i++)
        {
            GridSprite actor;
            // Owner is compared by reference, so only sprites whose owner field is this exact role
            // are changed.
            if ((actor = (GridSprite)sprites.elementAt(i)).owner == owner)
            {
                actor.addTimer(owner.fuseStep);
            }
        }

    }

    /**
     * Lays out an explosion from (col, row) as four arms of radius - 1 steps each. A radius of 1
     * or less draws no arms, only the centre cells. Each arm stops at the first overlay tile or
     * sprite it meets. A non-solid overlay is cleared and the sprite under it is counted down, a
     * solid one gets tickTimer(), and a bare sprite is counted down. A tile holding an "eff01_s" cell
     * gets frame 5 and lets the arm continue.
     */
    private void spreadExplosion(int col, int row, int radius)
    {
        // topRow ends as the topmost row reached, bottomRow as the bottommost, leftCol as the
        // leftmost column and rightCol as the rightmost. bottomRow and rightCol start at the
        // centre, so a down or right arm that places nothing ends there.
        short topRow = -1;
        short bottomRow = (short)row;
        short leftCol = -1;
        short rightCol = (short)col;
        boolean upOpen = true;
        boolean downOpen = true;
        boolean leftOpen = true;
        boolean rightOpen = true;
        // The grid is refilled from the current cells on every call, so eff01_s cells left by
        // earlier explosions are seen by the arms below.
        clearCellGrid();
        placeCells();
        // The refresh above runs before this check, so a negative centre still refreshes cellGrid
        // but places nothing.
        if (col < 0 || row < 0)
        {
            return;
        }
        // Each pass extends all four arms by one tile. For radius 3, i runs 1 and 2: tiles at
        // distance 1 get frame 2 up and down and frame 4 left and right, and tiles at distance 2
        // get end frames 0 up, 1 down and 3 left and right.
        for (int i = 1; i < radius; i++)
        {
            // An arm past the map edge is skipped for this i; later values of i lie further out,
            // so that arm places nothing more.
            if (row - i >= 0)
            {
                // Each tile is checked in a fixed order: overlay, then sprite, then an existing
                // eff01_s cell, then empty. Only the first two close the arm.
                if (upOpen && stage.colliders[row - i][col] != null)
                {
                    if (!stage.colliders[row - i][col].visible)
                    {
                        stage.colliders[row - i][col] = null;
                        if (spriteGrid[row - i][col] != null)
                        {
                            // A sprite under a cleared overlay is counted down while the arm still
                            // closes, so the explosion reaches no tile behind it.
                            spriteGrid[row - i][col].countDown();
                        }
                    }
                    else
                    {
                        stage.colliders[row - i][col].tickTimer();
                    }
                    upOpen = false;
                }
                else if (upOpen && spriteGrid[row - i][col] != null)
                {
                    spriteGrid[row - i][col].countDown();
                    upOpen = false;
                }
                else if (upOpen && cellGrid[row - i][col] != null)
                {
                    // This branch leaves topRow alone, so covered tiles do not extend the arm's
                    // recorded reach even though the arm goes on past them.
                    createCell(col, row - i, 5).flags = 0;
                }
                else if (upOpen && i == radius - 1)
                {
                    createCell(col, row - i, 0).flags = 0;
                    // Both the end tile and middle tiles set topRow, so it ends at the furthest
                    // empty tile this arm reached.
                    topRow = (short)(row - i);
                }
                else if (upOpen)
                {
                    createCell(col, row - i, 2).flags = 0;
                    topRow = (short)(row - i);
                }
            }
            // The down arm's bound is the last row; the right arm below uses the last column.
            if (row + i <= stage.colliders.length - 1)
            {
                if (downOpen && stage.colliders[row + i][col] != null)
                {
                    if (!stage.colliders[row + i][col].visible)
                    {
                        stage.colliders[row + i][col] = null;
                        if (spriteGrid[row + i][col] != null)
                        {
                            spriteGrid[row + i][col].countDown();
                        }
                    }
                    else
                    {
                        stage.colliders[row + i][col].tickTimer();
                    }
                    downOpen = false;
                }
                else if (downOpen && spriteGrid[row + i][col] != null)
                {
                    spriteGrid[row + i][col].countDown();
                    downOpen = false;
                }
                else if (downOpen && cellGrid[row + i][col] != null)
                {
                    createCell(col, row + i, 5).flags = 0;
                }
                else if (downOpen && i == radius - 1)
                {
                    createCell(col, row + i, 1).flags = 0;
                    bottomRow = (short)(row + i);
                }
                else if (downOpen)
                {
                    createCell(col, row + i, 2).flags = 0;
                    bottomRow = (short)(row + i);
                }
            }
            // The left and right arms repeat the up and down logic with row fixed and col varying,
            // and record leftCol and rightCol.
            if (col - i >= 0)
            {
                if (leftOpen && stage.colliders[row][col - i] != null)
                {
                    if (!stage.colliders[row][col - i].visible)
                    {
                        stage.colliders[row][col - i] = null;
                        if (spriteGrid[row][col - i] != null)
                        {
                            spriteGrid[row][col - i].countDown();
                        }
                    }
                    else
                    {
                        stage.colliders[row][col - i].tickTimer();
                    }
                    leftOpen = false;
                }
                else if (leftOpen && spriteGrid[row][col - i] != null)
                {
                    spriteGrid[row][col - i].countDown();
                    leftOpen = false;
                }
                else if (leftOpen && cellGrid[row][col - i] != null)
                {
                    createCell(col - i, row, 5).flags = 0;
                }
                else if (leftOpen && i == radius - 1)
                {
                    createCell(col - i, row, 3).flags = 0;
                    leftCol = (short)(col - i);
                }
                else if (leftOpen)
                {
                    createCell(col - i, row, 4).flags = 0;
                    leftCol = (short)(col - i);
                }
            }
            if (col + i <= stage.colliders[0].length - 1)
            {
                if (rightOpen && stage.colliders[row][col + i] != null)
                {
                    if (!stage.colliders[row][col + i].visible)
                    {
                        stage.colliders[row][col + i] = null;
                        if (spriteGrid[row][col + i] != null)
                        {
                            spriteGrid[row][col + i].countDown();
                        }
                    }
                    else
                    {
                        stage.colliders[row][col + i].tickTimer();
                    }
                    rightOpen = false;
                }
                else if (rightOpen && spriteGrid[row][col + i] != null)
                {
                    spriteGrid[row][col + i].countDown();
                    rightOpen = false;
                }
                else if (rightOpen && cellGrid[row][col + i] != null)
                {
                    createCell(col + i, row, 5).flags = 0;
                }
                else
                {
                    // With rightOpen false neither inner branch runs, so a closed right arm places
                    // nothing, as with the other three arms.
                    Cell cell;
                    if (rightOpen && i == radius - 1)
                    {
                        cell = createCell(col + i, row, 3);
                        cell.flags = 0;
                        // The right end reuses the left end's frame 3, drawn mirrored.
                        cell.setMirrored(true);
                        rightCol = (short)(col + i);
                    }
                    else if (rightOpen)
                    {
                        cell = createCell(col + i, row, 4);
                        cell.flags = 0;
                        rightCol = (short)(col + i);
                    }
                }
            }
            
        }

        if (leftCol == -1)
        {
            leftCol = (short)col;
        }
        if (topRow == -1)
        {
            topRow = (short)row;
        }
        // A non-visible overlay on the centre tile is cleared; a visible one is left in place and,
        // unlike on the arms, is not ticked.
        if (stage.colliders[row][col] != null && !stage.colliders[row][col].visible)
        {
            stage.colliders[row][col] = null;
        }
        // Two extra frame-5 cells on the centre tile carry the explosion's extent in their hit
        // boxes: spanX spans leftCol to rightCol and spanY spans topRow to bottomRow. Their flags
        // are not zeroed here, unlike those of the arm cells.
        Cell spanX;
        (spanX = createCell(col, row, 5)).hitBox.x = 
            (short)(-stage.columnToPixel(col - leftCol) + (spanX.position.width >> 1));
        // For a centre at col 5 with leftCol 3 and rightCol 7, hitBox.x becomes half the cell
        // width minus columnToPixel(2), and the width is columnToPixel(7) minus columnToPixel(3).
        spanX.hitBox.width = (short)(stage.columnToPixel(rightCol) - stage.columnToPixel(leftCol));
        // spanY gets its vertical span the same way, from topRow, bottomRow and rowToPixel.
        Cell spanY;
        (spanY = createCell(col, row, 5)).hitBox.y = 
            (short)(-stage.rowToPixel(row - topRow) + (spanY.position.height >> 1));
        spanY.hitBox.height = (short)(stage.rowToPixel(bottomRow) - stage.rowToPixel(topRow));
        // Only spanY is hidden; spanX keeps the visibility it was created with.
        spanY.visible = false;
    }

    /**
     * Places a cell at the tile's pixel origin with the given frame and appends it to cells.
     * Pooled and newly loaded cells both enter the update loop this way.
     */
    private Cell createCell(int col, int row, int frame)
    {
        Cell actor;
        (actor = obtainCell("eff01")).setX(stage.columnToPixel(col));
        actor.setY(stage.rowToPixel(row));
        actor.selectWalk(frame);
        cells.addElement(actor);
        return actor;
    }

    /**
     * Takes the pooled cell at index 0. A pooled cell is refreshed with copyFrom from the cached
     * template before reuse, while an empty pool falls back to loadCell.
     */
    private Cell obtainCell(String label)
    {
        Cell cell = null;
        if (cellPool.size() > 0)
        {
            cell = (Cell)cellPool.elementAt(0);
            cellPool.removeElementAt(0);
        }
        if (cell == null)
        {
            cell = loadCell(label);
        }
        else
        {
            cell.copyFrom(getCell(label));
        }
        return cell;
    }

    /**
     * Spawns a sprite from the template under s at the tile (col, row) and records that tile,
     * which rebuildSpriteGrid and spreadExplosion use as its grid position.
     */
    public final GridSprite spawnSprite(int col, int row, String s)
    {
        GridSprite actor = null;
        actor = loadSprite(s);
        actor.moveX(stage.columnToPixel(col) + 1); // 预留1像素
        actor.moveY(stage.rowToPixel(row) + 1);
        // tileX and tileY are set only here in this class; sprite motion changes position but not
        // these fields.
        actor.tileX = (short)col;
        actor.tileY = (short)row;
        return actor;
    }

    private boolean removeSpriteAt(int col, int row)
    {
        GridSprite actor = null;
        // Rebuilds spriteGrid if it has not been built in this update, so the lookup below sees
        // current sprites.
        rebuildSpriteGrid();
        // Only kind 1 sprites, the item10/item11 kind, can be removed. The owner gets its use back
        // through increaseBombsLeft. spriteGrid keeps the removed sprite until the next rebuild.
        if (row >= 0 && row < spriteGrid.length && col >= 0 && col < spriteGrid[0].length && (actor = spriteGrid[row][col]) != null && actor.kind == 1)
        {
            actor.owner.increaseBombsLeft();
            sprites.removeElement(actor);
            spritesByY.removeElement(actor);
            return true;
        } 
        return false;
    }

    /**
     * Advances everything by one frame in a fixed order: collisions, players, enemies, bosses,
     * cells, sprites, then the purge.
     */
    public final boolean update(StageMap tileMap, Graphics graphics, RandomSource randomSource)
    {
        hasHit = false;
        // Collisions are checked before the sorted lists are cleared, so they use the lists built
        // by the previous update; clearing first would leave nothing to test.
        checkCollisions();
        actorsByY.removeAllElements();
        spritesByY.removeAllElements();
        cellsByY.removeAllElements();
        // Players get no AI step; they act only through their frame triggers and their state.
        if (players != null && players.size() > 0)
        {
           
            for (int i = 0; i < players.size(); i++)
            {
                Role actor;
                (actor = (Role)players.elementAt(i)).tickFrame();
                applyActorEvents(actor, randomSource);
                if (actor.state > 0)
                {
                    applyActorMotion(actor, tileMap);
                }
                tileMap.alignToView(actor);
                insertActorSorted(actor);
            }

        }
        // Rebuilt after the players act so enemy AI sees the grid; if a player trigger already
        // rebuilt it in this update, this call does nothing.
        rebuildSpriteGrid();
        if (enemies != null && enemies.size() > 0)
        {
        	for (int i = 0; i < enemies.size(); i++)
            {
        		
            Role actor;
              
            (actor = (Role)enemies.elementAt(i)).tickFrame();
            applyActorEvents(actor, randomSource);
            // AI runs only for roles with hp left and a moveCounter at or below 0, after the
            // frame's triggers and before motion.
            if (actor.hp > 0 && actor.moveCounter <= 0)
            {
                enemyAi.think(actor, player, tileMap, spriteGrid);
            }
            if (actor.state > 0)
            {
                applyActorMotion(actor, tileMap);
            }
           
            tileMap.alignToView(actor);

            insertActorSorted(actor);
        }
        }
        if (bosses != null && bosses.size() > 0)
        {
            for (int i = 0; i < bosses.size(); i++)
            {
            Role actor;
            (actor = (Role)bosses.elementAt(i)).tickFrame();

            applyActorEvents(actor, randomSource);
            if (actor.hp > 0 && actor.moveCounter <= 0)
            {
                enemyAi.think(actor, player, tileMap, spriteGrid);
            }
            if (actor.state > 0)
            {
                applyActorMotion(actor, tileMap);
            }
            
            tileMap.alignToView(actor);

            insertActorSorted(actor);
        }
        }

        // Cells run before sprites, so cells that a sprite's explosion adds later in this update
        // are first ticked in the next update.
        if (cells != null && cells.size() > 0)
        {
            for (int j = 0; j < cells.size(); j++)
            {
                Cell cell;
                applyCellEvents(cell = (Cell)cells.elementAt(j));
                cell.advanceFrame();
                tileMap.alignToView(cell);
                insertCellSorted(cell);
            }

        }
        
        // The loop reads sprites.size() on each pass, so sprites spawned by a sprite trigger
        // during this loop are processed in the same update.
        if (sprites != null && sprites.size() > 0)
        {
            for (int j = 0; j < sprites.size(); j++)
            {
                GridSprite sprite;
                applySpriteEvents(sprite = (GridSprite)sprites.elementAt(j));
                sprite.updateAnimation();
                // Only sprites with a positive phase move, and applySpriteMotion also ignores
                // phases other than 8, 4, 2 and 6.
                if (sprite.phase > 0)
                {
                    applySpriteMotion(sprite, tileMap);
                }
                tileMap.alignToView(sprite);
                insertSpriteSorted(sprite);
            }

        }
        // The purge runs last, so done objects still took part in this update and appear in its
        // sorted lists.
        purgeDead();
        gridBuilt = false;
        return hasHit;
    }

    private void purgeDead()
    {
        // Walks backwards so a removal does not shift elements not yet visited.
        for (int i = actorsByY.size() - 1; i >= 0; i--)
        {
            Role actor;
            if ((actor = (Role)actorsByY.elementAt(i)).done)
            {
                if (players.contains(actor))
                {
                    // A done player is never removed from players. With lives left it spends
                    // one, sets pressed and sets gameState 1. Without lives it sets gameState 3.
                    if (actor.lives > 0)
                    {                    	
                        actor.loseLife();
                        actor.pressed = true;
                        gameState = 1;
                    }
                    else
                    {                        
                        gameState = 3;
                    }
                }
                else if (enemies.contains(actor))
                {
                    // A done enemy or boss leaves its list and actorsByY, so the next update's
                    // collision passes skip it.
                    enemies.removeElement(actor);
                    enemy = null;
                }
                else if (bosses.contains(actor))
                {
                    bosses.removeElement(actor);
                    boss = null;
                }
                actorsByY.removeElement(actor);
            }
        }

        for (int i = sprites.size() - 1; i >= 0; i--)
        {
            GridSprite sprite;
            if ((sprite = (GridSprite)sprites.elementAt(i)).done)
            {
                sprites.removeElement(sprite);
            }
        }

        // Done cells go back to the pool for createCell to reuse.
        for (int i = cells.size() - 1; i >= 0; i--)
        {
            Cell cell;
            if ((cell = (Cell)cells.elementAt(i)).done)
            {
                cells.removeElement(cell);
                cellPool.addElement(cell);
            }
        }

        // This check runs after the done-player handling above, so clearing every enemy and boss
        // sets gameState 2 even if state 1 or 3 was set in the same call.
        if (enemies.size() == 0 && bosses.size() == 0)
        {
            gameState = 2;
        }
    }

    /**
     * Runs three passes over the previous update's sorted lists: cells against actors, sprites
     * against actors, and actors against the first player found. A hit needs the attacker's type
     * or team to share a bit with the defender's level, overlapping boxes, and the attacker's
     * flags to share a bit with the defender's status.
     */
    private void checkCollisions()
    {
        for (int i = 0; i < cellsByY.size(); i++)
        {
            Cell attack;
            // Explosion cells are created with flags 0 and stay out of this pass until their flags
            // become nonzero.
            if ((attack = (Cell)cellsByY.elementAt(i)).flags > 0)
            {
                // Every actor is tested, so one cell can tick the status of several actors.
                for (int m = 0; m < actorsByY.size(); m++)
                {
                    Role defender = (Role)actorsByY.elementAt(m);
                    // type selects which actors a cell can hit and flags must share a bit with the
                    // defender's status. The cell's hitBox is offset from its position.
                    if ((attack.type & defender.level) != 0)
                    {
                        CollisionBox hitBox;
                        CollisionBox defenderBox;
                        if (CollisionBox.overlaps(
                            attack.position.x + (hitBox = attack.hitBox).x, 
                            attack.position.y + hitBox.y, 
                            hitBox, 
                            (defenderBox = defender.pos).x, 
                            defenderBox.y, 
                            defenderBox.width, 
                            defenderBox.height) && (attack.flags & defender.status) != 0)
                        {
                            defender.tickStatus();
                        }
                    }
                }

            }
        }

        
        for (int j = 0; j < spritesByY.size(); j++)
        {
            GridSprite sprite;
            // A sprite may hit several actors in one pass, firing playWalk, releaseItem
            // and hasHit for each.
            if ((sprite = (GridSprite)spritesByY.elementAt(j)).flags > 0)
            {
                for (int n = 0; n < actorsByY.size(); n++)
                {
                    Role defender = (Role)actorsByY.elementAt(n);
                    if ((sprite.team & defender.level) != 0)
                    {
                        CollisionBox hitBox;
                        CollisionBox defenderBox;
                        if (CollisionBox.overlaps(
                            sprite.position.x + (hitBox = sprite.hitBox).x, 
                            sprite.position.y + hitBox.y, 
                            hitBox, 
                            (defenderBox = defender.pos).x, 
                            defenderBox.y, 
                            defenderBox.width, 
                            defenderBox.height) && (sprite.flags & defender.status) != 0)
                        {
                            // Each hit plays the sprite's walk animation 0 and releases its item
                            // to that defender.
                            sprite.playWalk(0);
                            sprite.releaseItem(defender);
                            hasHit = true;
                        }
                    }
                }

            }
        }

        // Looks for the first player in Y order, then tests every actor with positive flags
        // against it.
        for (int k = 0; k < actorsByY.size(); k++)
        {
            Role defender = (Role)actorsByY.elementAt(k);
            if (players.contains(defender))
            {
                for (int l = 0; l < actorsByY.size(); l++)
                {
                    Role attacker;
                    // Excludes the player itself and needs the attacker's team to share a bit with
                    // the player's level.
                    if ((attacker = (Role)actorsByY.elementAt(l)).flags > 0 && !attacker.equals(defender) && (attacker.team & defender.level) != 0)
                    {
                        CollisionBox hitBox;
                        CollisionBox defenderBox;
                        if (CollisionBox.overlaps(
                            attacker.pos.x + (hitBox = attacker.hitBox).x, 
                            attacker.pos.y + hitBox.y, 
                            hitBox, 
                            (defenderBox = defender.pos).x, 
                            defenderBox.y, 
                            defenderBox.width, 
                            defenderBox.height) && (attacker.flags & defender.status) != 0)
                        {
                            defender.tickStatus();
                        }
                    }
                }
                // Stops after the first player, so with several players only the one with the
                // smallest y is tested in each update.
                break;
            }
        }
    }

    /**
     * Inserts in ascending pos.y, placing a new actor before any existing one with the same y. For
     * ys [10, 20], an actor at 15 goes to index 1, one at 20 also to index 1, and one at 25 is
     * appended when j reaches the last index.
     */
    private void insertActorSorted(Role actor)
    {
        if (actorsByY.size() == 0)
        {
            actorsByY.addElement(actor);
            return;
        }
        // k is read once, but the method returns on the first insertion, so the list never grows
        // during the loop.
        int k = actorsByY.size();
        for (int j = 0; j < k; j++)
        {
            Role other = (Role)actorsByY.elementAt(j);
            if (actor.pos.y <= other.pos.y)
            {
                actorsByY.insertElementAt(actor, j);
                return;
            }
            if (j == actorsByY.size() - 1)
            {
                actorsByY.addElement(actor);
                return;
            }
        }

    }

    /**
     * Same ordering rule as insertActorSorted, keyed on position.y.
     */
    private void insertSpriteSorted(GridSprite actor)
    {
        if (spritesByY.size() == 0)
        {
            spritesByY.addElement(actor);
            return;
        }
        int k = spritesByY.size();
        for (int j = 0; j < k; j++)
        {
            GridSprite other = (GridSprite)spritesByY.elementAt(j);
            if (actor.position.y <= other.position.y)
            {
                spritesByY.insertElementAt(actor, j);
                return;
            }
            if (j == spritesByY.size() - 1)
            {
                spritesByY.addElement(actor);
                return;
            }
        }

    }

    /**
     * Same ordering rule as insertActorSorted, keyed on position.y.
     */
    private void insertCellSorted(Cell actor)
    {
        if (cellsByY.size() == 0)
        {
            cellsByY.addElement(actor);
            return;
        }
        int k = cellsByY.size();
        for (int j = 0; j < k; j++)
        {
            Cell other = (Cell)cellsByY.elementAt(j);
            if (actor.position.y <= other.position.y)
            {
                cellsByY.insertElementAt(actor, j);
                return;
            }
            if (j == cellsByY.size() - 1)
            {
                cellsByY.addElement(actor);
                return;
            }
        }

    }

    /**
     * Moves an actor one step in states 8, 4, 2 and 6: 8 subtracts the sweepClip amount from y, 2
     * adds it to y, 4 subtracts it from x and 6 adds it to x. When sweepClip returns 0,
     * snapOffset's result is added on the other axis instead. Any other state returns without
     * calling advanceAction.
     */
    private static void applyActorMotion(Role actor, StageMap tileMap)
    {
        byte k = 0;
        if (actor.state == 8)
        {
            if ((k = tileMap.sweepClip(8, actor.speedLevel, actor.pos)) != 0)
            {
                actor.moveY(actor.pos.y - k);
            }
            else
            {            	
                // k now holds the snapOffset result, which is what advanceAction receives below.
                k = tileMap.snapOffset(8, actor.speedLevel ,actor);
                actor.moveX(actor.pos.x + k);
            }
        }
        else if (actor.state == 4)
        {
            if ((k = tileMap.sweepClip(4, actor.speedLevel, actor.pos)) != 0)
            {
                actor.moveX(actor.pos.x - k);
            }
            else
            {
                k = tileMap.snapOffset(4, actor.speedLevel,actor);
                actor.moveY(actor.pos.y + k);
            }
        }
        else if (actor.state == 2)
        {
            if ((k = tileMap.sweepClip(2, actor.speedLevel, actor.pos)) != 0)
            {
                actor.moveY(actor.pos.y + k);
            }
            else
            {
                k = tileMap.snapOffset(2, actor.speedLevel,actor);
                actor.moveX(actor.pos.x + k);
            }
        }
        else if (actor.state == 6)
        {
            if ((k = tileMap.sweepClip(6, actor.speedLevel, actor.pos)) != 0)
            {
                actor.moveX(actor.pos.x + k);
            }
            else
            {
                k = tileMap.snapOffset(6, actor.speedLevel,actor);
                actor.moveY(actor.pos.y + k);
            }
        }
        else
        {
            return;
        }
        // advanceAction gets whichever amount was applied, the sweep amount or the snap offset.
        actor.advanceAction(k);
    }

    /**
     * Unlike actors, sprites get no cross-axis correction. advanceAction is still called when the
     * sweep returns 0.
     */
    private static void applySpriteMotion(GridSprite sprite, StageMap tileMap)
    {
        byte i = 0;
        if (sprite.phase == 8)
        {
            if ((i = tileMap.sweepClip(8, sprite.speedLevel, sprite.position)) != 0)
            {
                sprite.moveY(sprite.position.y - i);
            }
        }
        else if (sprite.phase == 4)
        {
            if ((i = tileMap.sweepClip(4, sprite.speedLevel, sprite.position)) != 0)
            {
                sprite.moveX(sprite.position.x - i);
            }
        }
        else if (sprite.phase == 2)
        {
            if ((i = tileMap.sweepClip(2, sprite.speedLevel, sprite.position)) != 0)
            {
                sprite.moveY(sprite.position.y + i);
            }
        }
        else if (sprite.phase == 6)
        {
            if ((i = tileMap.sweepClip(6, sprite.speedLevel, sprite.position)) != 0)
            {
                sprite.moveX(sprite.position.x + i);
            }
        }
        else
        {
            // Any other phase leaves the sprite still and skips advanceAction.
            return;
        }
        sprite.advanceAction(i);
    }

    /**
     * Runs every trigger on the actor's current frame in list order, and each trigger takes the
     * first instanceof branch it matches. Spawns and tile checks use the tile under the actor's
     * centre.
     */
    private void applyActorEvents(Role actor, RandomSource randomSource)
    {
        Vector triggers;
        // Nothing runs for a null actor or for a frame with a missing or empty trigger list.
        if (actor == null || (triggers = actor.frames[actor.frameIndex].triggers) == null || triggers.size() <= 0)
        {
            return;
        }
        for (int i = 0; i < triggers.size(); i++)
        {
            Object obj;
            if ((obj = triggers.elementAt(i)) instanceof ReservedRecord)
            {
                // ignored for actors
            }
            else if (obj instanceof FlagToggle)
            {
                ((FlagToggle)obj).applyTo(actor);
            }
            else if (obj instanceof Unlocks)
            {
            	Unlocks.enable(actor);
            }
            else if (obj instanceof FrameStart)
            {
            	((FrameStart)obj).applyToCharacter(actor);
            }
            else if (obj instanceof ValueAssigner)
            {
                ((ValueAssigner)obj).applyTo(actor);
            }
            else if (obj instanceof ScrollData)
            {
                ((ScrollData)obj).applyTo(actor);
            }
            else if (obj instanceof FlagSetter)
            {
                ((FlagSetter)obj).applyToCharacter(actor);
            }
            else if (obj instanceof OffsetSetter)
            {
                ((OffsetSetter)obj).applyToCharacter(actor);
            }
            else if (obj instanceof TriggerData)
            {
                // ignored for actors
            }
            else
            if (obj instanceof TextHolder)
            {
            	// For pos.x 40 and width 16, tileColumn gets 48, the actor's horizontal centre.
            	short col  = stage.tileColumn(actor.pos.x + (actor.pos.width >> 1));
                short row  = stage.tileRow(actor.pos.y + (actor.pos.height >> 1));
                // item10 and item11 are the owned, limited kind; any other label spawns a plain
                // sprite with no owner, kind or timer set here.
                if((((TextHolder)obj).text.equals("item10") || ((TextHolder)obj).text.equals("item11")))
                {
                	// Nothing is placed once bombsLeft reaches 0. Before placing, every sprite
                	// this actor already owns gets fuseStep added to its timer.
                	if(actor.bombsLeft > 0)
                    {
                		updateOwnedSprites(actor);
                		actor.decreaseBombsLeft();
                		GridSprite bomb = spawnSprite(col, row, ((TextHolder)obj).text);
                        
                        stage.placeOverlay(col, row);
                        // The actor's power becomes the radius that spreadExplosion later receives
                        // when this sprite's TriggerData runs.
                        bomb.setRadius(actor.power);
                        // Kind 1 lets removeSpriteAt remove this sprite and give its use back to
                        // the owner.
                        bomb.setKind(1);
                        // The owner link lets updateOwnedSprites find this sprite and lets
                        // removeSpriteAt call increaseBombsLeft on the right role.
                        bomb.owner = actor;
                        // bombsLeft is read after decreaseBombsLeft, so later placements get longer
                        // fuses. For example, with maxBombs 3, bombsLeft 2 at this point and
                        // fuseStep 4, the timer is 35 + 1 * 4 = 39.
                        bomb.setTimer(35 + (actor.maxBombs - actor.bombsLeft) * actor.fuseStep);
                        bomb.looping = true;
                    }
                }
                else
                	spawnSprite(col, row, ((TextHolder)obj).text);
            }
            else
            if(obj instanceof ActionEntry)
        	{
        		((ActionEntry)obj).applyTo(actor);
        	}
            else if (obj instanceof BoolOption)
            {
                ((BoolOption)obj).applyTo(actor);
            }
            else
            if (obj instanceof ActionTrigger)
            {
                ((ActionTrigger)obj).trigger(actor, this);
            }
            else if (obj instanceof SwitchOption)
            {
                ((SwitchOption)obj).applyTo(actor);
            }
            else
            if (obj instanceof Marker)
            {
            	Marker.mark(actor);
            }
            else
            if (obj instanceof FlagLoader)
            {
                ((FlagLoader)obj).apply(actor);
            }
            else
            if (obj instanceof BonusData)
            {
            	// Removes the kind 1 sprite under the actor's centre, if there is one; sprites of
            	// other kinds stay.
            	int col  = stage.tileColumn(actor.pos.x + (actor.pos.width >> 1));
                int row  = stage.tileRow(actor.pos.y + (actor.pos.height >> 1));
                removeSpriteAt(col, row);
            }
            else
            if (obj instanceof ByteValue)
            {
                // Acts only when the tile under the actor's centre holds both a non-visible
                // overlay and a sprite: the overlay is cleared, and the sprite gets speed level 6,
                // an action of a random tile count from randomSource, and idle animation 1.
                int col  = stage.tileColumn(actor.pos.x + (actor.pos.width >> 1));
                int row  = stage.tileRow(actor.pos.y + (actor.pos.height >> 1));
                // Rebuilt first because every branch below reads spriteGrid.
                rebuildSpriteGrid();
                // Values 8 and 2 call setAction with 8 and 2 and a tileHeight distance. Value 4
                // with pressed set calls setAction 6 with a tileWidth distance. Every other case,
                // value 4 without pressed included, calls setAction 4 with a tileWidth distance.
                if (((ByteValue)obj).value == 8)
                {
                    if (stage.colliders[row][col] != null && spriteGrid[row][col] != null && !stage.colliders[row][col].visible)
                    {
                        stage.colliders[row][col] = null;
                        spriteGrid[row][col].maxSpeedLevel = 6;
                        spriteGrid[row][col].setSpeedLevel(6);
                        spriteGrid[row][col].setAction(8, stage.tileHeight * randomSource.nextInRange(3, 5));
                        spriteGrid[row][col].playIdle(1);
                    }                	
                }
                else
                if (((ByteValue)obj).value == 2)
                {
                    if (stage.colliders[row][col] != null && spriteGrid[row][col] != null && !stage.colliders[row][col].visible)
                    {
                        stage.colliders[row][col] = null;
                        spriteGrid[row][col].maxSpeedLevel = 6;
                        spriteGrid[row][col].setSpeedLevel(6);
                        spriteGrid[row][col].setAction(2, stage.tileHeight * randomSource.nextInRange(3, 5));
                        spriteGrid[row][col].playIdle(1);
                    }
                }
                else
                if (((ByteValue)obj).value == 4 && actor.pressed)
                {
                    if (stage.colliders[row][col] != null && spriteGrid[row][col] != null && !stage.colliders[row][col].visible)
                    {
                        stage.colliders[row][col] = null;
                        spriteGrid[row][col].maxSpeedLevel = 6;
                        spriteGrid[row][col].setSpeedLevel(6);
                        spriteGrid[row][col].setAction(6, stage.tileWidth * randomSource.nextInRange(3, 5));
                        spriteGrid[row][col].playIdle(1);
                    }
                    
                }
                else
                {
                    if (stage.colliders[row][col] != null && spriteGrid[row][col] != null && !stage.colliders[row][col].visible)
                    {
                        stage.colliders[row][col] = null;
                        spriteGrid[row][col].maxSpeedLevel = 6;
                        spriteGrid[row][col].setSpeedLevel(6);
                        spriteGrid[row][col].setAction(4, stage.tileWidth * randomSource.nextInRange(3, 5));
                        spriteGrid[row][col].playIdle(1);
                    }
                }
            }
            else
            if (obj instanceof TextRecord)
            {
                // Only while fewer than 5 enemies exist, a new enemy is made from the record's
                // text and moved to the pixel origin of the tile under this actor's centre.
                if (
                    enemies.size() < 5)
                {
                    int col = stage.tileColumn(actor.pos.x + (actor.pos.width >> 1));
                    int row = stage.tileRow(actor.pos.y + (actor.pos.height >> 1));
                    setEnemy(((TextRecord)obj).text);
                    enemy.moveX(stage.columnToPixel(col));
                    enemy.moveY(stage.rowToPixel(row));
                }
            }
            else
            if(obj instanceof TextEntry)
        	{
        		// Only the GetHurt label is handled; the new item is added to the actor's effects,
        		// and other labels do nothing.
        		if(((TextEntry)obj).text.equals("GetHurt"))
    			{    				    				
    				actor.addEffect(createItem(((TextEntry)obj).text));
    			}
        	}
        }

    }

    /**
     * Sprite version of the trigger dispatch: FlagSetter is ignored, TriggerData starts an
     * explosion, TextHolder spawns only item10 and item11, and Dialog is handled. FrameStart and
     * OffsetSetter use their actor variants.
     */
    private void applySpriteEvents(GridSprite actor)
    {
        Vector triggers;
        if (actor == null || (triggers = actor.frames[actor.frameIndex].triggers) == null || triggers.size() <= 0)
        {
            return;
        }
        for (int i = 0; i < triggers.size(); i++)
        {
            Object object;
            if ((object = triggers.elementAt(i)) instanceof ReservedRecord)
            {
                // ignored for sprites
            }
            else if (object instanceof FlagToggle)
            {
                ((FlagToggle)object).applyTo(actor);
            }
            else if (object instanceof Unlocks)
            {
            	Unlocks.enable(actor);
            }
            else if (object instanceof FrameStart)
            {
            	((FrameStart)object).applyToActor(actor);
            }
            else if (object instanceof ValueAssigner)
            {
                ((ValueAssigner)object).applyTo(actor);
            }
            else if (object instanceof ScrollData)
            {
                ((ScrollData)object).applyTo(actor);
            }
            else if (object instanceof FlagSetter)
            {
            	// ignored for sprites
            }
            else if (object instanceof OffsetSetter)
            {
                ((OffsetSetter)object).applyToActor(actor);
            }
            else
            if (object instanceof TriggerData)
            {
                // The sprite's tile position and radius become the explosion's centre and radius.
                spreadExplosion(actor.tileX, actor.tileY, actor.radius);
            }
            else
            if (object instanceof TextHolder)
            {
            	// The spawn tile is the one under this sprite's centre; labels other than item10
            	// and item11 spawn nothing from a sprite, unlike the actor version.
            	short col  = stage.tileColumn(actor.position.x + (actor.position.width >> 1));
                short row  = stage.tileRow(actor.position.y + (actor.position.height >> 1));
                if((((TextHolder)object).text.equals("item10") || ((TextHolder)object).text.equals("item11")))
                {
                	// A sprite spawned by another sprite copies its radius, owner and timer. Unlike
                	// the actor path, it skips the bombsLeft check and does not bump owned timers.
                	GridSprite bomb = spawnSprite(col, row, ((TextHolder)object).text);
                	stage.placeOverlay(col, row);
                    bomb.setRadius(actor.radius);
                    bomb.setKind(1);
                    // The spawned sprite keeps the same owner, so the owner's placement limits and
                    // removal still apply to it.
                    bomb.owner = actor.owner;
                    // The new sprite starts from this sprite's current timer value, not from a
                    // fresh fuse.
                    bomb.setTimer(actor.timer);
                    bomb.looping = true;
                }
            }
            else
            	if(object instanceof ActionEntry)
            	{
            		((ActionEntry)object).applyTo(actor);
            	}
            	else if (object instanceof SwitchOption)
                {
                    ((SwitchOption)object).applyTo(actor);
                }
            	else
        		if (object instanceof Marker)
                {
                	Marker.mark(actor);
                }
                else
                if (object instanceof Dialog)
                {
                	Dialog.show(actor);
                }
        }

    }

    /**
     * Cell version of the trigger dispatch, with fewer branches and no spawning or explosion
     * branch.
     */
    private static void applyCellEvents(Cell actor)
    {
        Vector triggers;
        if (actor == null || (triggers = actor.frames[actor.frameIndex].triggers) == null || triggers.size() <= 0)
        {
            return;
        }
        for (int i = 0; i < triggers.size(); i++)
        {
            Object object;
            if ((object = triggers.elementAt(i)) instanceof ReservedRecord)
            {
                // ignored for cells
            }
            else if (object instanceof FlagToggle)
            {
                ((FlagToggle)object).applyTo(actor);
            }
            else if (object instanceof Unlocks)
            {
            	Unlocks.enable(actor);
            }
            else if (object instanceof FrameStart)
            {
            	((FrameStart)object).applyToCell(actor);
            }
            else if (object instanceof ValueAssigner)
            {
                ((ValueAssigner)object).applyTo(actor);
            }
            else if (object instanceof ScrollData)
            {
                ((ScrollData)object).applyTo(actor);
            }
            else if (object instanceof OffsetSetter)
            {
                // ignored for cells
            }
            else if(object instanceof ActionEntry)
        	{
        		((ActionEntry)object).applyTo(actor);
        	}
            else if (object instanceof SwitchOption)
            {
                ((SwitchOption)object).applyTo(actor);
            }
        }
    }
}
