/*
 * Builds and runs a scrolling tile stage for a 176 by 200 pixel view. loadLevel reads a TileMap,
 * may carve a random maze into its tile grid, scatters markers and spawn slots, and builds two
 * grids of Animation cells: floor tiles picked by the collision map, and colliders picked by the
 * tile grid, where -1 means open. scrollTo clamps the view origin around a focus point and works
 * out the first visible row and column and the border strip positions. render uses those results
 * to paint the border strips, the floor, and then objects and colliders row by row. harvest,
 * wallMask, sweepClip and snapOffset read or change the collider grid during play, and all of them
 * need loadLevel to have run first.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StageMap {

    /**
     * Held only while loadLevel runs; it is set to null at the end of that method.
     */
    private TileMap level;
    public short mapCols;
    public short mapRows;
    /**
     * Supplies every random draw for maze carving, marker placement and spawn slot placement.
     */
    private RandomSource randSource;
    /**
     * Holds NamedEntry items, each with one loaded Animation by name; loadTile fills it and
     * nothing here empties it.
     */
    private Vector cacheEntries;

    // margins kept around the map when scrolling
    private short marginBottom = 10;
    /**
     * marginRight caps the x origin and also enters minOriginX, so the map's right edge can stop
     * up to 50 pixels inside the screen edge.
     */
    private short marginRight = 50;
    /**
     * marginTop only caps the y origin, so up to 100 pixels above the map can show; marginBottom
     * leaves 10 pixels below it through minOriginY.
     */
    private short marginTop = 100;

    /**
     * Side border strip cut into frames yOffset high; the right side paints the same sprite
     * mirrored.
     */
    private Sprite framesL;
    /**
     * Top border strip cut into frames about xOffset wide.
     */
    private Sprite framesT;
    public short mapWidth;
    public short mapHeight;
    public String mapName;

    // :::::::::::::::::: BORDER FRAMES
    private boolean paintT = true;
    /**
     * Set by updateX and updateY: the top and left strips paint only while that origin is
     * positive, so margin space shows; paintR turns on when the map's right edge is inside the
     * screen.
     */
    private boolean paintL = true;
    private boolean paintR;
    /**
     * Frame width of the top strip and the step between its copies; yOffset plays the same part
     * for the side strips.
     */
    private short xOffset = 50;
    private short yOffset = 70;
    /**
     * Screen positions of the strips, derived from the origin in updateTopX, updateX and
     * updateLeftY.
     */
    private short leftX = 0;
    private short rightX = 0;
    /**
     * 176 minus mapWidth: once the x origin is below this, the map's right edge lies inside the
     * screen.
     */
    private short rightOffset = 0;
    private short leftY = 0;
    /**
     * borderRepeatV counts the top strip copies across the 176-pixel width, and borderRepeatH
     * counts the side strip copies down the 200-pixel height.
     */
    private short borderRepeatV = 0;
    private short borderRepeatH = 0;
    /**
     * First frame of each strip, chosen so the pattern stays in step with the map as the origin
     * scrolls.
     */
    private short baseFrameT = 0;
    private short baseFrameL = 0;

    // :::::::::::::::::: TILE DATA
    private String[] objects;
    /**
     * Floor grid with one Animation for every cell, picked through the collision map.
     */
    private Animation[][] tiles;
    /**
     * Taken from the last name in objectNames; every cell is treated as having this size.
     */
    public short tileWidth = 0;
    public short tileHeight = 0;

    // :::::::::::::::::: VIEWPORT FOCUS
    private short xCenter = 0;
    /**
     * Origin offset that places a one-tile focus point in the middle of the view.
     */
    private short yCenter = 0;
    /**
     * Lowest allowed origin, so scrolling stops with margin showing past the right and bottom map
     * edges.
     */
    private short minOriginX = 0;
    private short minOriginY = 0;

    // :::::::::::::::::: COLLISION MARKER
    private short nudgeReachX = 14;
    /**
     * Largest overlap, in pixels, that snapOffset still nudges across: nudgeReachX for vertical
     * moves and nudgeReachY for horizontal ones.
     */
    private short nudgeReachY = 10;
    /**
     * Collider names indexed by the values in the level's tile grid; placeOverlay always uses
     * index 0.
     */
    private String[] colliderNames;

    /**
     * Blocking cells, where null means open. sweepClip, wallMask and snapOffset read it, and
     * harvest and placeOverlay change it.
     */
    public Animation[][] colliders;
    /**
     * Full clamped map origin in pixels. Painting and alignToView add it to each tile offset,
     * unlike tileRemainderX and tileRemainderY, which hold only the remainder inside one tile.
     */
    public short originX = 0;
    /**
     * After updateX, this holds the part of a non-positive origin that falls inside one tile.
     */
    private short tileRemainderX = 0;
    /**
     * lastOriginX and lastOriginY keep the last clamped origin, so updateX and updateY only redo
     * their work when it changes.
     */
    private short lastOriginX = -1;
    public short originY = 0;
    private short tileRemainderY = 0;
    private short lastOriginY = -1;

    /**
     * Columns and rows painted each frame: enough to cover the view plus partly shown tiles at
     * both ends.
     */
    private short visibleCols = 0;
    private short visibleRows = 0;
    /**
     * First column and row painted, set by updateX and updateY.
     */
    private short firstCol = 0;
    private short firstRow = 0;
    /**
     * Scratch draw positions used while paintEdges walks along a strip.
     */
    private short borderX;
    private short borderY;

    /**
     * Marker kinds from the level, placed on open cells in loadLevel.
     */
    private String[] markerNames;
    /**
     * Names that harvest spawns, indexed by a collider's spawnIndex.
     */
    private String[] spriteNames;
    /**
     * Flat list in groups of three: Integer column, Integer row, marker name.
     */
    public Vector markers;
    /**
     * The lists passed to the most recent render call; paintTiles reads them.
     */
    private Vector roles;
    private Vector cells;
    private Vector sprites;

    public StageMap() {
        init();
    }

    /**
     * Only the random source and the empty Animation cache are set up here; everything else waits
     * for loadLevel.
     */
    private void init() {
        this.randSource = new RandomSource();
        this.cacheEntries = new Vector();
    }

    /**
     * Builds the stage from p_level in a fixed order, because each step reads earlier results:
     * maze, markers, border images, floor grid, collider grid, spawn slots, then sizes. An
     * exception ends the try block early, but the counts after it still run.
     */
    public final void loadLevel(TileMap p_level) {
        try {
            level = p_level;
            mapCols = (short) level.cols;
            mapRows = (short) level.rows;
            mapName = level.mapName;
            spriteNames = level.typeNames;
            markerNames = level.kindNames;
            // colMap picks each floor tile, and map picks each collider, with -1 for an open cell.
            byte[][] colMap = level.collisionMap;
            byte[][] map = level.tileMap;
            // Only when enabled is the level's own tile grid overwritten with a generated maze;
            // otherwise it is used as given.
            if (level.enabled) {
                // pillar grid: 1 on odd rows and odd columns, 0 elsewhere
                for (int i = 0; i < map.length; i++) {
                    for (int k = 0; k < map[0].length; k++) {
                        // Example: cell (1,1) stays a pillar, while (1,2) and (2,1) become 0.
                        if (i % 2 == 0 || k % 2 == 0) {
                            map[i][k] = 0;
                            continue;
                        }
                        map[i][k] = 1;
                    }
                }

                // spawn room at the top-left corner

                int carve_amount;
                int i, k;
                int carve_distance;

                i = k = 0;

                carve_distance = 4;
                carve_amount = 2;

                int carve_chance = 100;

                // Clears the top-left cell and tries its neighbors up to one cell away with chance
                // 100; pillars stay.
                carveArea(i, k, carve_amount, map, carve_chance);

                // The row step is read on each pass, so it follows the last random carve_distance:
                // 4 at first gives a step of 3, and later values d give (d >> 1) + 1.
                for (i = 0; i < map.length; i += (carve_distance >> 1) + 1) {
                    for (k = 0; k < map[0].length; k++) {
                        // Only draws below 20 carve at this cell.
                        if (randSource.nextInRange(1, 100) >= 20) {
                            continue;
                        }
                        carve_distance = randSource.nextInRange(2, 5);
                        // Skips part of the row so the next carve starts past this one; carveArea
                        // takes the column first, then the row.
                        k += carve_distance >> 1;
                        int spread = randSource.nextInRange(10, 45);
                        carveArea(k, i, carve_distance, map, spread);
                    }
                }
            }
            // Kinds are placed in order, and a kind needs kindFlags[obj] placements, at least one,
            // before the next kind starts. Whole-grid passes repeat until every kind is done.
            if (markerNames != null) {
                markers = new Vector();
                int object_count = markerNames.length;
                int obj = 0;

                byte[] appearance = level.kindFlags;
                while (obj < object_count) {
                    for (int row = 0; row < map.length; row++) {
                        for (int tile = 0; tile < map[0].length; tile++) {
                            // A cell qualifies only if it is open (-1), lies outside the top-left
                            // 4 by 4 block, and wins a draw below 3.
                            if (obj == object_count || map[row][tile] != -1 || row <= 3 && tile <= 3 || randSource.nextInRange(1, 100) >= 3) {
                                continue;
                            }
                            markers.addElement(new Integer(tile));
                            markers.addElement(new Integer(row));
                            markers.addElement(markerNames[obj]);
                            // This decrements the level's own kindFlags array.
                            --appearance[obj];
                            if (appearance[obj] > 0) {
                                continue;
                            }
                            ++obj;
                        }
                    }
                }
            }
            String[] imgs;
            // layerNames[0] is the top strip image and layerNames[1] the side strip image, both
            // loaded from /images/.
            Image img = Image.createImage("/images/" + (imgs = level.layerNames)[0]);
            // Frame width is the image width divided by its count of whole xOffset steps: a
            // 120-pixel image gives 120 / (120 / 50) = 60.
            this.framesT = new Sprite(img, img.getWidth() / (img.getWidth() / this.xOffset), img.getHeight());
            Image img2 = Image.createImage("/images/" + imgs[1]);
            this.framesL = new Sprite(img2, img2.getWidth(), img2.getHeight() / (img2.getHeight() / this.yOffset));
            int line_y = 0;
            int line_x = 0;
            this.objects = level.objectNames;
            Animation lastTile = null;
            // Loads every floor name into the cache first; the size of the last one becomes the
            // tile size.
            for (int i = 0; i < this.objects.length; i++) {
                lastTile = this.loadTile(this.objects[i]);
            }
            this.tileWidth = (short) lastTile.sprite.getWidth();
            this.tileHeight = (short) lastTile.sprite.getHeight();
            this.tiles = new Animation[this.mapRows][this.mapCols];
            for (int i = 0; i < this.tiles.length; i++) {
                line_x = 0;
                for (int s = 0; s < this.tiles[0].length; s++) {
                    // Each cell wraps the cached Animation for its name in its own Animation, with
                    // the offset set to its pixel position in the map.
                    this.tiles[i][s] = new Animation(this.loadTile(this.objects[colMap[i][s]]));
                    this.tiles[i][s].offset.setX(line_x);
                    this.tiles[i][s].offset.setY(line_y);
                    line_x += this.tileWidth;
                }
                line_y += this.tileHeight;
            }
            lastTile = null;
            this.colliderNames = level.tileNames;
            // Loads every collider name into the cache, as was done above for floor names.
            for (int i = 0; i < this.colliderNames.length; i++) {
                lastTile = this.loadTile(this.colliderNames[i]);
            }
            lastTile.sprite.getWidth();
            lastTile.sprite.getHeight();
            this.colliders = new Animation[this.mapRows][this.mapCols];
            // line_y restarts because collider offsets use the same pixel grid as the floor.
            line_y = 0;
            for (int i = 0; i < this.colliders.length; i++) {
                line_x = 0;
                for (int s = 0; s < this.colliders[0].length; s++) {
                    // Open cells (-1) stay null. Any other value indexes colliderNames.
                    if (map[i][s] > -1) {
                        this.colliders[i][s] = new Animation(this.loadTile(this.colliderNames[map[i][s]]));
                        this.colliders[i][s].offset.setX(line_x);
                        this.colliders[i][s].offset.setY(line_y);
                    }
                    line_x += this.tileWidth;
                }
                line_y += this.tileHeight;
            }
            // Spawn slots: a collider with a positive timer can hold one sprite type, which
            // harvest spawns when that collider finishes.
            if (level.typeFlags != null) {
                int object_count = level.typeFlags.length;
                int obj = 0;

                byte[] spawns = level.typeFlags;
                short total_spawn = 0;
                short spawns_count = 0;
                // Counts the colliders able to hold a spawn.
                for (int row = 0; row < this.colliders.length; row++) {
                    for (int tile = 0; tile < this.colliders[0].length; tile++) {
                        if (this.colliders[row][tile] == null || this.colliders[row][tile].timer <= 0) {
                            continue;
                        }
                        ++total_spawn;
                    }
                }

                for (int item_index = 0; item_index < object_count; item_index++) {
                    spawns_count = (short) (spawns_count + spawns[item_index]);
                }

                // lower the counts until they fit the available tiles
                while (spawns_count > total_spawn) {
                    // Each round lowers every count by one but not below 1. Example: counts 3 and
                    // 2 with 3 usable tiles become 2 and 1, the sum is 3, and the loop stops.
                    spawns_count = 0;
                    for (int item_index = 0; item_index < object_count; item_index++) {
                        --spawns[item_index];
                        if (spawns[item_index] < 1) {
                            spawns[item_index] = 1;
                        }
                        spawns_count = (short) (spawns_count + spawns[item_index]);
                    }
                }

                while (obj < object_count) {
                    for (int row = 0; row < this.colliders.length; row++) {
                        for (int tile = 0; tile < this.colliders[0].length; tile++) {
                            // Passes repeat until every type is placed. A tile takes one only on a
                            // draw below 2 and only while its spawnIndex is still negative. That
                            // index later picks the name in harvest.
                            if (obj == object_count || this.colliders[row][tile] == null || this.colliders[row][tile].timer <= 0 || this.randSource.nextInRange(1, 1000) >= 2 || this.colliders[row][tile].spawnIndex >= 0) {
                                continue;
                            }
                            // Marks the slot; spawns, which is the level's typeFlags array, counts
                            // down until the next type starts.
                            this.colliders[row][tile].spawnIndex = (byte) obj;
                            --spawns[obj];
                            if (spawns[obj] > 0) {
                                continue;
                            }
                            ++obj;
                        }
                    }
                }
            }
            // Pixel sizes and view bounds; 176 and 200 serve as the view width and height
            // throughout this class.
            this.mapWidth = (short) (this.tileWidth * this.mapCols);
            this.mapHeight = (short) (this.tileHeight * this.mapRows);
            // The shift binds after the subtraction: a tile width of 16 gives (176 - 16) >> 1 =
            // 80, and a tile height of 16 gives 92.
            this.xCenter = (short) (176 - this.tileWidth >> 1);
            this.yCenter = (short) (200 - this.tileHeight >> 1);
            // Example: mapWidth 320 gives 176 - 50 - 320 = -194, and rightOffset is then -144.
            this.minOriginX = (short) (176 - this.marginRight - this.mapWidth);
            this.minOriginY = (short) (200 - this.mapHeight - this.marginBottom);
            this.rightOffset = (short) (176 - this.mapWidth);
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: 176 / 50 + 1 = 4, and 176 % 50 = 26 adds one, giving 5 top copies; 200 / 70 + 1
        // = 3 plus one gives 4 side copies. The extra copies cover strips cut off at each end.
        this.borderRepeatV = (short) (176 / this.xOffset + 1);
        if (176 % this.xOffset != 0) {
            this.borderRepeatV = (short) (this.borderRepeatV + 1);
        }
        this.borderRepeatH = (short) (200 / this.yOffset + 1);
        if (200 % this.yOffset != 0) {
            this.borderRepeatH = (short) (this.borderRepeatH + 1);
        }
        // A tile size of 16 gives 12 columns, since 176 divides evenly, and 14 rows, since 200 %
        // 16 = 8.
        this.visibleCols = (short) (176 / this.tileWidth + 1);
        if (176 % this.tileWidth != 0) {
            this.visibleCols = (short) (this.visibleCols + 1);
        }
        this.visibleRows = (short) (200 / this.tileHeight + 1);
        if (200 % this.tileHeight != 0) {
            this.visibleRows = (short) (this.visibleRows + 1);
        }
        // Only this reference is dropped. Arrays taken from the level, such as spriteNames, are
        // still held.
        this.level = null;
    }

    /**
     * Opens cells around (tile_x, tile_y) in a square reaching carve_distance_min - 1 cells each
     * way, writing -1. A candidate that isn't a pillar (1) opens when a draw from 1 to 100 is
     * below carve_chance, and pillars are never changed.
     */
    private void carveArea(int tile_x, int tile_y, int carve_distance_min, byte[][] mazeArray, int carve_chance) {
        int clear_col = 0;
        int clear_row = 0;

        // bail if outside tile array
        if (tile_x < 0 || tile_x >= mazeArray[0].length || tile_y < 0 || tile_y >= mazeArray.length) {
            return;
        }

        // clear position
        if (mazeArray[tile_y][tile_x] != 1) {
            mazeArray[tile_y][tile_x] = -1;
        }

        // Each offset pair is tried in all four quadrants, so cells on the center row or column
        // get more than one draw.
        for (int carve_y = 0; carve_y < carve_distance_min; carve_y++) {
            if ((clear_row = tile_y + carve_y) >= 0 && clear_row < mazeArray.length) {

                for (int carve_x = 0; carve_x < carve_distance_min; carve_x++) {
                    // down right corner
                    if ((clear_col = tile_x + carve_x) >= 0 && clear_col < mazeArray[0].length && mazeArray[clear_row][clear_col] != 1 && this.randSource.nextInRange(1, 100) < carve_chance) {
                        mazeArray[clear_row][clear_col] = -1;
                    }

                    //down left corner
                    if ((clear_col = tile_x - carve_x) >= 0 && clear_col < mazeArray[0].length && mazeArray[clear_row][clear_col] != 1 && this.randSource.nextInRange(1, 100) < carve_chance) {
                        mazeArray[clear_row][clear_col] = -1;
                    }
                }
            }

            if ((clear_row = tile_y - carve_y) >= 0 && clear_row < mazeArray.length) {
                for (int carve_x = 0; carve_x < carve_distance_min; carve_x++) {
                    // top right
                    if ((clear_col = tile_x + carve_x) >= 0 && clear_col < mazeArray[0].length && mazeArray[clear_row][clear_col] != 1 && this.randSource.nextInRange(1, 100) < carve_chance) {
                        mazeArray[clear_row][clear_col] = -1;
                    }

                    // top left
                    if ((clear_col = tile_x - carve_x) >= 0 && clear_col < mazeArray[0].length && mazeArray[clear_row][clear_col] != 1 && this.randSource.nextInRange(1, 100) < carve_chance) {
                        mazeArray[clear_row][clear_col] = -1;
                    }
                }
            }
        }
    }

    /**
     * Returns the cached Animation for p_name and creates it from /file/p_name on the first
     * request. Every caller gets the same instance, which is why grid cells wrap it in a new
     * Animation.
     */
    private Animation loadTile(String p_name) {
        for (int i = 0; i < this.cacheEntries.size(); i++) {
            NamedEntry cacheEntry = (NamedEntry) this.cacheEntries.elementAt(i);
            if (cacheEntry.matches(p_name)) {
                // age counts the lookups that passed over this entry since its last hit.
                cacheEntry.age = 0;
                return (Animation) cacheEntry.data;
            }
            cacheEntry.age++;
        }
        // On a miss the new entry is appended to the end of the list.
        NamedEntry cacheEntry = new NamedEntry(p_name);
        cacheEntry.data = new Animation("/file/" + p_name);
        this.cacheEntries.addElement(cacheEntry);
        return (Animation) cacheEntry.data;
    }

    /**
     * Clamps the origin so the focus point sits at xCenter, bounded by marginRight and minOriginX.
     * Because max runs after min, minOriginX wins when the two conflict.
     */
    private int checkBoundX(int source_x) {
        // Example with xCenter 80 and minOriginX -194: a focus x of 40 gives 40; 10 gives 70,
        // which is capped to 50; 500 gives -420, which is raised to -194.
        int upper = Math.min(this.xCenter - source_x, this.marginRight);
        int origin = Math.max(upper, this.minOriginX);
        return origin;
    }

    /**
     * Returns the sub-tile remainder of the origin, and stores the first visible column in
     * firstCol.
     */
    private int updateX(int source_x) {
        // The clamped origin is stored first and then compared with lastOriginX; when it is
        // unchanged, the branch below is skipped and the other fields keep their earlier results.
        this.tileRemainderX = (short) this.checkBoundX(source_x);
        if (lastOriginX != this.tileRemainderX) {
            lastOriginX = this.tileRemainderX;
            this.originX = this.tileRemainderX;
            updateTopX(this.tileRemainderX);
            // For a wide map, paintR is checked only once the origin is at or below 0; for a
            // narrow map it is checked at any origin.
            if (this.mapWidth >= 176) {
                if (this.tileRemainderX <= 0) {
                    if (this.tileRemainderX < this.rightOffset) {
                        this.paintR = true;
                        // Screen x of the map's right edge. Example: mapWidth 320 and origin -194
                        // give 126.
                        this.rightX = (short) (this.mapWidth + this.tileRemainderX);
                    } else {
                        this.paintR = false;
                    }
                    this.paintL = false;
                    this.firstCol = (short) (Math.abs(this.tileRemainderX) / this.tileWidth);
                    // Java % keeps the sign. An origin of -37 with tile width 16 gives firstCol 2
                    // and tileRemainderX -5.
                    this.tileRemainderX = (short) (this.tileRemainderX % this.tileWidth);
                } else {
                    this.firstCol = 0;
                    this.paintL = true;
                }
            } else {
                // For a map narrower than the view, rightOffset is positive, so paintR can turn on
                // while the origin is still positive.
                if (this.tileRemainderX < this.rightOffset) {
                    this.paintR = true;
                    this.rightX = (short) (this.mapWidth + this.tileRemainderX);
                } else {
                    this.paintR = false;
                }
                if (this.tileRemainderX <= 0) {
                    this.paintL = false;
                    this.firstCol = (short) (Math.abs(this.tileRemainderX) / this.tileWidth);
                    this.tileRemainderX = (short) (this.tileRemainderX % this.tileWidth);
                } else {
                    this.firstCol = 0;
                    this.paintL = true;
                }
            }
        }
        return this.tileRemainderX;
    }

    private int checkBoundY(int source_y) {
        // Example with yCenter 92 and marginTop 100: a focus y of 0 gives 92, and a focus far down
        // the map is raised to minOriginY.
        int upper = Math.min(this.yCenter - source_y, this.marginTop);
        int origin = Math.max(upper, this.minOriginY);
        return origin;
    }

    /**
     * Same as updateX for rows: firstRow is the first visible row, and the top border only shows
     * while the origin is positive.
     */
    private int updateY(int source_y) {
        this.tileRemainderY = (short) this.checkBoundY(source_y);
        if (lastOriginY != this.tileRemainderY) {
            lastOriginY = this.tileRemainderY;
            this.originY = this.tileRemainderY;
            updateLeftY(this.tileRemainderY);
            // Same Java % behavior as in updateX: origin -37 with tile height 16 gives firstRow 2
            // and a remainder of -5.
            if (this.tileRemainderY <= 0) {
                this.firstRow = (short) (Math.abs(this.tileRemainderY) / this.tileHeight);
                this.tileRemainderY = (short) (this.tileRemainderY % this.tileHeight);
                this.paintT = false;
            } else {
                this.firstRow = 0;
                this.paintT = true;
            }
        }
        return this.tileRemainderY;
    }

    /**
     * Places the top strip one frame width left of the origin, folds it back within one xOffset
     * step, and has baseFrameT count the whole frames skipped. Example: origin -194 gives leftX
     * -244, then baseFrameT 4 and leftX -44, so the pattern moves with the map.
     */
    private int updateTopX(int source_x) {
        this.leftX = (short) (source_x - this.xOffset);
        if (this.leftX <= this.xOffset) {
            this.baseFrameT = (short) (Math.abs(this.leftX) / this.xOffset);
            this.leftX = (short) (this.leftX % this.xOffset);
        } else {
            this.baseFrameT = 0;
        }
        return this.leftX;
    }

    /**
     * Same fold for the side strips in y: origin 100 gives leftY 30 and baseFrameL 0, while origin
     * -50 gives -120, then baseFrameL 1 and leftY -50. With no else branch, baseFrameL keeps its
     * old value when leftY exceeds yOffset.
     */
    private int updateLeftY(int source_y) {
        this.leftY = (short) (source_y - this.yOffset);
        if (this.leftY <= this.yOffset) {
            this.baseFrameL = (short) (Math.abs(this.leftY) / this.yOffset);
            this.leftY = (short) (this.leftY % this.yOffset);
        }
        return this.leftY;
    }

    /**
     * Moves the view so that pixel point (p_x, p_y) is centered where the bounds allow; call it
     * before render, because painting reads the fields it sets.
     */
    public final void scrollTo(int p_x, int p_y) {
        this.updateX(p_x);
        this.updateY(p_y);
    }

    /**
     * Advances every animation. A finished collider is removed, and if its spawnIndex indexes
     * spriteNames, a sprite of that name spawns at (column s, row i).
     */
    public final void harvest(StageManager board) {
        // Floor tiles always advance; a collider leaves the grid once its animation reports
        // finished, which opens the cell for movement.
        for (int i = 0; i < this.tiles.length; i++) {
            for (int s = 0; s < this.tiles[0].length; s++) {
                this.tiles[i][s].advanceFrame();
                if (this.colliders[i][s] == null) {
                    continue;
                }
                this.colliders[i][s].advanceFrame();
                if (!this.colliders[i][s].finished) {
                    continue;
                }
                // A negative spawnIndex spawns nothing, but the collider is still removed.
                if (this.colliders[i][s].spawnIndex >= 0 && this.colliders[i][s].spawnIndex < this.spriteNames.length) {
                    board.spawnSprite(s, i, this.spriteNames[this.colliders[i][s].spawnIndex]);
                }
                this.colliders[i][s] = null;
            }
        }
    }

    /**
     * Returns the open directions as bits: 8 up, 4 left, 2 down, 1 right, starting from all four
     * (0xF). A collider in the neighbor cell or the map edge closes a side. Example: at column 0
     * with the other three neighbors open, the result is 11. The point must lie inside the map,
     * since only negative values are clamped.
     */
    public final byte wallMask(int sprite_x, int sprite_y) {
        short i = this.tileColumn(sprite_x);
        short j = this.tileRow(sprite_y);
        byte wallMask = 0xF;
        if (i == 0 || this.colliders[j][i - 1] != null) {
            wallMask = 11;
        }
        if (i == this.mapCols - 1 || this.colliders[j][i + 1] != null) {
            wallMask = (byte) (wallMask & 0xE);
        }
        if (j == 0 || this.colliders[j - 1][i] != null) {
            wallMask = (byte) (wallMask & 7);
        }
        if (j == this.mapRows - 1 || this.colliders[j + 1][i] != null) {
            wallMask = (byte) (wallMask & 0xD);
        }
        return wallMask;
    }

    /**
     * Returns how many pixels, up to distance, movement_box can move before touching a collider in
     * the next row or column: dir 8 moves toward lower y, 4 toward lower x, 2 toward higher y, 6
     * toward higher x, and any other value returns 0. For each cell along the box's span, distance
     * drops one pixel at a time while the moved box overlaps that collider. At a map edge the move
     * clamps to the edge. The byte result must fit in -128 to 127.
     */
    public final byte sweepClip(int dir, int distance, CollisionBox movement_box) {
        short startCol = this.tileColumn(movement_box.x);
        short startRow = this.tileRow(movement_box.y);
        short midCol = this.tileColumn(movement_box.x + (movement_box.width >> 1));
        short midRow = this.tileRow(movement_box.y + (movement_box.height >> 1));
        short endCol = this.tileColumn(movement_box.x + movement_box.width);
        short endRow = this.tileRow(movement_box.y + movement_box.height);
        Animation collider = null;
        // y holds the smallest allowed distance so far, starting from the request.
        int y = distance;
        if (dir == 8) {
            if (startRow - 1 < 0) {
                // Example: box.y 3 and distance 5 in the top row gives 3.
                if (movement_box.y - distance < 0) {
                    distance = movement_box.y;
                }
                return (byte) distance;
            }
            for (int i = startCol; i < endCol + 1; i++) {
                if (i < this.colliders[0].length && (collider = this.colliders[startRow - 1][i]) != null) {
                    while (CollisionBox.overlaps(movement_box.x, movement_box.y - distance, movement_box, collider.offset.x, collider.offset.y, collider.offset.width, collider.offset.height)) {
                        --distance;
                    }
                }
                if (distance >= y) continue;
                y = distance;
            }
            distance = y;
        }
        else if (dir == 4) {
            if (startCol - 1 < 0) {
                if (movement_box.x - distance < 0) {
                    distance = movement_box.x;
                }
                return (byte) distance;
            }
            for (int i = startRow; i < endRow + 1; i++) {
                if (i >= this.colliders.length) continue;

                if ((collider = this.colliders[i][startCol - 1]) == null) {
                    // An empty cell resets distance to the current minimum before the next cell is
                    // tested.
                    distance = y;
                } else {
                    while (CollisionBox.overlaps(movement_box.x - distance, movement_box.y, movement_box, collider.offset.x, collider.offset.y, collider.offset.width, collider.offset.height)) {
                        --distance;
                    }
                }
                if (distance >= y) continue;
                y = distance;
            }
            distance = y;
        }
        else if (dir == 2) {
            if (startRow + 1 >= this.colliders.length) {
                // At the bottom edge a move that stays inside passes unchanged; otherwise the box
                // stops exactly at mapHeight.
                if (movement_box.y + movement_box.height + distance < this.mapHeight) {
                    return (byte) distance;
                }
                distance = this.mapHeight - movement_box.y - movement_box.height;
                return (byte) distance;
            }
            // When the box's center cell holds a collider, the row tested is the one after the
            // center row rather than the one after the top row.
            if (this.colliders[midRow][midCol] != null) {
                for (int i = startCol; i < endCol + 1; i++) {
                    // Cells outside the grid are not tested; the loop only keeps the minimum.
                    if (i >= this.colliders[0].length || midRow + 1 >= this.colliders.length) {
                        if (distance >= y) continue;
                        y = distance;
                        continue;
                    }
                    if ((collider = this.colliders[midRow + 1][i]) == null) {
                        distance = y;
                    } else {
                        while (CollisionBox.overlaps(movement_box.x, movement_box.y + distance, movement_box, collider.offset.x, collider.offset.y, collider.offset.width, collider.offset.height)) {
                            --distance;
                        }
                    }
                    if (distance >= y) continue;
                    y = distance;
                }
                distance = y;
            }
            else {
                for (int i = startCol; i < endCol + 1; i++) {
                    if (i < this.colliders[0].length) {
                        if ((collider = this.colliders[startRow + 1][i]) == null) {
                            distance = y;
                        } else {
                            while (CollisionBox.overlaps(movement_box.x, movement_box.y + distance, movement_box, collider.offset.x, collider.offset.y, collider.offset.width, collider.offset.height)) {
                                --distance;
                            }
                        }
                    }
                    if (distance >= y) continue;
                    y = distance;
                }
                distance = y;
            }
        }
        else if (dir == 6) {
            // At the right edge the move clamps to mapWidth, as the dir 2 case does with
            // mapHeight.
            if (startCol + 1 >= this.colliders[0].length) {
                if (movement_box.x + movement_box.width + distance < this.mapWidth) {
                    return (byte) distance;
                }
                distance = this.mapWidth - movement_box.x - movement_box.width;
                return (byte) distance;
            }
            // Uses the same center-cell choice as dir 2, testing the column after midCol.
            if (this.colliders[midRow][midCol] != null) {
                for (int i = startRow; i < endRow + 1; i++) {
                    if (i >= this.colliders.length || midCol + 1 >= this.colliders[0].length) {
                        if (distance >= y) continue;
                        y = distance;
                        continue;
                    }
                    if ((collider = this.colliders[i][midCol + 1]) == null) {
                        distance = y;
                    } else {
                        while (CollisionBox.overlaps(movement_box.x + distance, movement_box.y, movement_box, collider.offset.x, collider.offset.y, collider.offset.width, collider.offset.height)) {
                            --distance;
                        }
                    }
                    if (distance >= y) continue;
                    y = distance;
                }
                distance = y;
            }
            else {
                for (int i = startRow; i < endRow + 1; i++) {
                    if (i < this.colliders.length) {
                        if ((collider = this.colliders[i][startCol + 1]) == null) {
                            distance = y;
                        } else {
                            while (CollisionBox.overlaps(movement_box.x + distance, movement_box.y, movement_box, collider.offset.x, collider.offset.y, collider.offset.width, collider.offset.height)) {
                                --distance;
                            }
                        }
                    }
                    if (distance >= y) continue;
                    y = distance;
                }
                distance = y;
            }
        } else {
            return 0;
        }

        return (byte) distance;
    }

    /**
     * When a move in dir is blocked, suggests a sideways nudge toward the nearby open cell. For up
     * and down it works along x within nudgeReachX; for left and right it works along y within
     * nudgeReachY. Negative means toward lower x or y. The size is offset + 1, capped at
     * distance, and 0 means no nudge.
     */
    public final byte snapOffset(int dir, int distance, Role actor) {
        CollisionBox box = actor.pos;
        short startCol = this.tileColumn(box.x);
        short startRow = this.tileRow(box.y);
        if (dir == 8 && startRow > 0) {
            if (this.colliders[startRow - 1][startCol] == null) {
                int offset;
                // Example with tile width 16, startCol 2, box.x 40 and width 12: the box right
                // edge is at 52 and the column ends at 48, so offset is 4 and the result is -5 (or
                // -distance if distance is below 4).
                if ((offset = box.x + box.width - (startCol + 1) * this.tileWidth) <= this.nudgeReachX) {
                    if (offset > distance) {
                        return (byte) (-distance);
                    }
                    return (byte) (-(offset + 1));
                }
            } else {
                int offset;
                // When the cell straight ahead is blocked but the next column's cell ahead is
                // open, and the box's left edge is within nudgeReachX of that column, the nudge
                // goes toward higher x. Example: tile width 16, startCol 2 and box.x 38 give
                // offset 10 and a result of 11.
                if (startCol + 1 < this.colliders[0].length && this.colliders[startRow - 1][startCol + 1] == null && (offset = (startCol + 1) * this.tileWidth - box.x) <= this.nudgeReachX) {
                    if (offset > distance) {
                        return (byte) distance;
                    }
                    return (byte) (offset + 1);
                }
            }
        } else if (dir == 2 && startRow + 1 < this.colliders.length) {
            if (this.colliders[startRow + 1][startCol] == null) {
                int offset;
                if ((offset = box.x + box.width - (startCol + 1) * this.tileWidth) <= this.nudgeReachX) {
                    if (offset > distance) {
                        return (byte) (-distance);
                    }
                    return (byte) (-(offset + 1));
                }
            } else {
                int offset;
                if (startCol + 1 < this.colliders[0].length && this.colliders[startRow + 1][startCol + 1] == null && (offset = (startCol + 1) * this.tileWidth - box.x) <= this.nudgeReachX) {
                    if (offset > distance) {
                        return (byte) distance;
                    }
                    return (byte) (offset + 1);
                }
            }
        } else if (dir == 4 && startCol > 0) {
            // Left and right moves mirror this in y: they compare the box's bottom edge with the
            // end of its row and use nudgeReachY.
            if (this.colliders[startRow][startCol - 1] == null) {
                int offset;
                if ((offset = box.y + box.height - (startRow + 1) * this.tileHeight) <= this.nudgeReachY) {
                    if (offset > distance) {
                        return (byte) (-distance);
                    }
                    return (byte) (-(offset + 1));
                }
            } else {
                int offset;
                if (startRow + 1 < this.colliders.length && this.colliders[startRow + 1][startCol - 1] == null && (offset = (startRow + 1) * this.tileHeight - box.y) <= this.nudgeReachY) {
                    if (offset > distance) {
                        return (byte) distance;
                    }
                    return (byte) (offset + 1);
                }
            }
        } else if (dir == 6 && startCol + 1 < this.colliders[0].length) {
            if (this.colliders[startRow][startCol + 1] == null) {
                int offset;
                if ((offset = box.y + box.height - (startRow + 1) * this.tileHeight) <= this.nudgeReachY) {
                    if (offset > distance) {
                        return (byte) (-distance);
                    }
                    return (byte) (-(offset + 1));
                }
            } else {
                int offset;
                if (startRow + 1 < this.colliders.length && this.colliders[startRow + 1][startCol + 1] == null && (offset = (startRow + 1) * this.tileHeight - box.y) <= this.nudgeReachY) {
                    if (offset > distance) {
                        return (byte) distance;
                    }
                    return (byte) (offset + 1);
                }
            }
        }
        return 0;
    }

    /**
     * Each overload passes the full origin and the tile size to the object's own screen update;
     * call it after scrollTo so the origin is current.
     */
    public final void alignToView(Role player) {
        player.updateScreenPos(this.originX, this.originY, this.tileWidth, this.tileHeight);
    }

    public final void alignToView(Cell item) {
        item.updateScreenPos(this.originX, this.originY, this.tileWidth, this.tileHeight);
    }

    /**
     * GridSprite gets the same arguments through updateDrawPosition.
     */
    public final void alignToView(GridSprite person) {
        person.updateDrawPosition(this.originX, this.originY, this.tileWidth, this.tileHeight);
    }

    /**
     * Converts pixel x to a column. Negative values map to 0 and there is no upper clamp, so
     * callers that index colliders need x inside mapWidth. Example: 40 with tile width 16 gives 2.
     */
    public final short tileColumn(int tile_x) {
        if (tile_x < 0) {
            return 0;
        }
        return (short) (tile_x / this.tileWidth);
    }

    /**
     * Same as tileColumn, for y with tileHeight.
     */
    public final short tileRow(int tile_y) {
        if (tile_y < 0) {
            return 0;
        }
        return (short) (tile_y / tileHeight);
    }

    /**
     * Left pixel edge of a column; for exact multiples it reverses tileColumn.
     */
    public final short columnToPixel(int column) {
        return (short) (tileWidth * column);
    }

    public final short rowToPixel(int row) {
        return (short) (tileHeight * row);
    }

    /**
     * Puts a hidden collider built from colliderNames[0] into an empty cell, at the pixel offset
     * the grid uses, and returns true; an occupied cell is left alone and gives false. The new
     * cell blocks in wallMask, sweepClip and snapOffset like any collider. tile_x and tile_y must
     * be inside the grid.
     */
    public final boolean placeOverlay(int tile_x, int tile_y) {
        if (this.colliders[tile_y][tile_x] == null) {
            this.colliders[tile_y][tile_x] = new Animation(this.loadTile(this.colliderNames[0]));
            this.colliders[tile_y][tile_x].offset.setX((short) (tile_x * this.tileWidth));
            this.colliders[tile_y][tile_x].offset.setY((short) (tile_y * this.tileHeight));
            this.colliders[tile_y][tile_x].visible = false;
            return true;
        }
        return false;
    }

    /**
     * Keeps the three lists for paintTiles, then paints the border strips before the map, so tiles
     * cover the strips where they overlap.
     */
    public final void render(Graphics g, Vector p_roles, Vector p_cells, Vector p_sprites) {
        this.roles = p_roles;
        this.cells = p_cells;
        this.sprites = p_sprites;
        this.paintEdges(g);
        this.paintTiles(g);
    }

    /**
     * Draws up to three strips at the positions scrollTo set: the top strip across at leftY, the
     * left strip down at leftX, and a mirrored copy at rightX. Each strip starts at its base frame
     * modulo the frame count and steps one frame per copy.
     */
    private void paintEdges(Graphics g) {
        this.borderX = this.leftX;
        if (this.paintT) {
            this.framesT.setFrame(this.baseFrameT % this.framesT.getRawFrameCount());
            for (int i = 0; i < this.borderRepeatV; i++) {
                this.framesT.setPosition(this.borderX, this.leftY);
                this.framesT.paint(g);
                this.framesT.nextFrame();
                this.borderX += this.xOffset;
            }
        }
        if (this.paintL) {
            this.borderY = this.leftY;
            // The transform is set on every call because painting the right strip leaves framesL
            // mirrored.
            this.framesL.setTransform(Sprite.TRANS_NONE);
            this.framesL.setFrame(this.baseFrameL % this.framesL.getRawFrameCount());
            for (int i = 0; i < this.borderRepeatH; i++) {
                this.framesL.setPosition(this.leftX, this.borderY);
                this.framesL.paint(g);
                // A side strip wraps to frame 2, not 0, when its frame index equals the top
                // strip's last frame index.
                if (this.framesL.getFrame() == this.framesT.getRawFrameCount() - 1) {
                    this.framesL.setFrame(2);
                } else {
                    this.framesL.nextFrame();
                }
                this.borderY += this.yOffset;
            }
        }
        if (this.paintR) {
            this.borderY = this.leftY;
            this.framesL.setTransform(Sprite.TRANS_MIRROR);
            this.framesL.setFrame(this.baseFrameL % this.framesL.getRawFrameCount());
            for (int i = 0; i < this.borderRepeatH; i++) {
                this.framesL.setPosition(this.rightX, this.borderY);
                this.framesL.paint(g);
                if (this.framesL.getFrame() == this.framesT.getRawFrameCount() - 1) {
                    this.framesL.setFrame(2);
                } else {
                    this.framesL.nextFrame();
                }
                this.borderY += this.yOffset;
            }
        }
    }

    /**
     * Paints only the visible window of rows and columns. All floor tiles go first; then, row by
     * row, the sprites, roles and cells whose row matches, and last the colliders of that row.
     * Objects in a lower row therefore cover colliders above them, and a row's own colliders cover
     * its objects. Objects in rows outside the window are not drawn.
     */
    private void paintTiles(Graphics g) {
        int endRow = this.firstRow + this.visibleRows;
        if (endRow > this.tiles.length) {
            endRow = this.tiles.length;
        }
        int endCol = this.firstCol + this.visibleCols;
        if (endCol > this.tiles[0].length) {
            endCol = this.tiles[0].length;
        }

        for (int i = this.firstRow; i < endRow; i++) {
            for (int k = this.firstCol; k < endCol; k++) {
                // Cell offsets are map pixels; adding the full origin turns them into screen
                // pixels.
                this.tiles[i][k].paint(g, this.tiles[i][k].offset.x + this.originX, this.tiles[i][k].offset.y + this.originY);
            }
        }

        for (int i = this.firstRow; i < endRow; i++) {
            if (this.sprites != null) {
                for (int k = 0; k < this.sprites.size(); k++) {
                    GridSprite actor;
                    if ((actor = (GridSprite) this.sprites.elementAt(k)).tileY != i) continue;
                    actor.draw(g);
                }
            }

            if (this.roles != null) {
                for (int k = 0; k < this.roles.size(); k++) {
                    Role role;
                    if ((role = (Role) this.roles.elementAt(k)).row != i) continue;
                    role.draw(g);
                }
            }

            if (this.cells != null) {
                for (int k = 0; k < this.cells.size(); k++) {
                    Cell cell;
                    if ((cell = (Cell) this.cells.elementAt(k)).row != i) continue;
                    cell.paint(g);
                }
            }

            for (int k = this.firstCol; k < endCol; k++) {
                if (this.colliders[i][k] == null) continue;
                this.colliders[i][k].paint(g, this.colliders[i][k].offset.x + this.originX, this.colliders[i][k].offset.y + this.originY);
            }
        }
    }
}
