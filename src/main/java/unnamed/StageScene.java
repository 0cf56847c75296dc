package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * StageScene handles input and rendering for a single level of the game
 */
public final class StageScene extends Screen {

    /**	Screen graphics. */
    private Graphics                                        graphics = null;
    /**	Shared game settings. */
    private GameState						settings;
    /**	Screen that takes over the input while set. */
    private Screen							overlay = null;
    /**	Pause menu. */
    private InGameMenu						dialog;
    
    private Image							buffer;
    public Graphics 						bufferGraphics;
    
    // Sprites
    /**	Upper and lower bars. */
    private Sprite							topBar,bottomBar;
    /**	Icon shown while no item is held. */
    private Sprite							itemNoIcon;
	/**	Current item icon. */
    private Sprite							itemIcon;
    /**	Red digits. */
    private Sprite							redNumbers;
    /**	Green digits. */
    private Sprite							greenNumbers;
    /**	Stage number icons. */
    private Sprite							stageBar;
    /**	Start, clear or fail message. */
    private Sprite							message;
    /**	Boss gauge. */
    private Sprite							barSprite;
    /**	Life icons. */
    private Sprite							heartSprite;
    
    // Board and stage
    /**	Tile map. */
    private StageMap						stage;
    private StageManager					board;
    
    // sound
    public SoundPlayer         				sound;
    /**	Random source for the board. */
    public RandomSource						randomSource;

    // Game State
    private byte							state = 0;
    /**	Code of the screen to show after this one. */
    private byte				 			result = 0;

//
// Constructor
//
    /** Creates a new instance of StageScene */
    public StageScene(Graphics g, GameState st) {
        graphics = g;
        settings = st;
        // Set Background
        g.setColor( 0, 0, 0);
        // Clears the whole screen to black once, before any stage data or images are loaded.
        g.fillRect( 0, 0, settings.screenWidth, settings.screenHeight);

		// generate random number
        randomSource = new RandomSource();
        
        // The stage must load first. loadPieces gives it to the board and reads its markers, and
        // loadImages names the stage music after stage.mapName.
        loadStage();
        loadPieces();
        // State 2 is the stage start. layoutMessage leaves the message unplaced in this state, and
        // the first updateScene moves on to state 3.
        state = 2;
        
        loadImages();
        layoutMessage();
    }
    
//**********************************************************************************
//  Initialization
//**********************************************************************************

	/** Generate sprite image to display stage. */
    private void loadImages(){
		StringBuffer path = new StringBuffer();

        try {

        	// Loading Stage BGM
        	sound = new SoundPlayer( "/sounds/" + stage.mapName, "audio/midi");
        	
        	// Game Bar(upper)
            path.append( "/images/ing_up.png");
            Image img = Image.createImage( path.toString());
            topBar = new Sprite( img, img.getWidth(), img.getHeight());
            path.delete( 0, path.length());
			
			// Game Bar(lower)
			path.append( "/images/ing_dn.png");
			img = Image.createImage( path.toString());
			bottomBar = new Sprite( img, img.getWidth(), img.getHeight());
			path.delete( 0, path.length());
			bottomBar.setPosition( 0, 200-bottomBar.getHeight());
			
            // Icon shown while no item is held
            path.append( "/images/itemNo_icon.png");
            img = Image.createImage( path.toString());
            itemNoIcon = new Sprite( img, img.getWidth(), img.getHeight());
            path.delete( 0, path.length());
            itemNoIcon.setPosition( 71, 0);

			// Red digits
            path.append( "/images/num_r.png");
            img = Image.createImage( path.toString());
            // Digit strips hold ten equal frames, so frame n draws digit n.
            redNumbers = new Sprite( img, img.getWidth() / 10, img.getHeight());
            path.delete( 0, path.length());
			
			// Green digits
			path.append( "/images/num_g.png");
			img = Image.createImage( path.toString());
			greenNumbers = new Sprite( img, img.getWidth() / 10, img.getHeight());
			path.delete( 0, path.length());
            
			// Stage number icons
			path.append( "/images/ing_stage.png");
			img = Image.createImage( path.toString());
			// Four frames; drawHud draws two of them to show the stage number.
			stageBar = new Sprite( img, img.getWidth() / 4, img.getHeight());
			path.delete( 0, path.length());
			
			//Stage notification message
			path.append( "/images/start.png");
			img = Image.createImage( path.toString());
			message = new Sprite( img, img.getWidth(), img.getHeight());
			path.delete( 0, path.length());
			
			// Boss gauge
			path.append( "/images/b_bar.png");
			img = Image.createImage( path.toString());
			// The gauge sheet is cut 27 frames wide and 2 high, giving frames 0 to 53, which
			// drawGauge uses for the margins, filled cells and empty cells.
			barSprite = new Sprite( img, img.getWidth() / 27, img.getHeight() / 2);
			path.delete( 0, path.length());
											
			// Life icon (full and empty frame)
			path.append( "/images/heart.png");
			img = Image.createImage( path.toString());
			// Frame 0 is a full life and frame 1 an empty one.
			heartSprite = new Sprite( img, img.getWidth() / 2, img.getHeight());
			path.delete( 0, path.length());
			
			// Double Buffer
			buffer = Image.createImage( 176, 200);
			bufferGraphics = buffer.getGraphics();
			path.delete( 0, path.length());
			
			System.gc();

		} catch(Exception e) {
			// Any failure skips the rest of this block, but the menu and music setup below still
			// run.
			e.printStackTrace();
		}
		
		// pause menu
		dialog = new InGameMenu( bufferGraphics, settings);
 
		// settings BGM
		sound.setLooping(true);
		// Music volume follows settings.volume, and handle applies it again later.
		sound.setVolume(settings.volume);
		sound.play(1);
	}

	/** Load stage. */
    private void loadStage() {
		stage = new StageMap();
		// The file name is looked up in stageNames by selectedLevel, so the level must be a valid
		// index there.
		final TileMap t = new TileMap( "/file/" + GameConstants.stageNames[settings.selectedLevel]);
		stage.loadLevel( t);
	}
	
	/** Setting piece on the stage. */
	private void loadPieces() {
		/* Game mechanics setup */
		// create new game state
		board = new StageManager();
		board.loadStage( stage);
		// set up player
		board.setPlayer( "role1");
		// carry over the stored count
		board.player.lives = settings.lives;
		// place initial markers (column, row, type)
		if( stage.markers != null) {
			// Markers are flat triples of column (Integer), row (Integer) and type name (String),
			// so the size must be a multiple of three. For example, six entries describe two
			// markers.
			Vector m = stage.markers;
			int pos;
			String type;
			for( pos = 0; pos < m.size(); pos += 3) {
				type = (String)m.elementAt(pos+2);
				// Only these three types go through setBoss; every other type becomes an enemy.
				if(( type.equals( "mon09")) || ( type.equals( "mon11")) || ( type.equals( "mon05"))) {
					board.setBoss( type);
					// Marker positions are given in tiles and turned into pixels here.
					board.boss.moveX( stage.columnToPixel( ((Integer)m.elementAt( pos)).intValue()));
					board.boss.moveY( stage.rowToPixel( ((Integer)m.elementAt( pos+1)).intValue()));
				}
				else {
					board.setEnemy( type);
					board.enemy.moveX( stage.columnToPixel( ((Integer)m.elementAt( pos)).intValue()));
					board.enemy.moveY( stage.rowToPixel( ((Integer)m.elementAt( pos+1)).intValue()));
				}
			}
			// Emptying the list means these markers are placed only once, even if loadPieces runs
			// again on the same stage.
			m.removeAllElements();
		}
	}

    /**  Centers the message sprite while it is shown. */
    private void layoutMessage() {
		switch( state) {
		case 2:
			return;
		// In state 3 the message is centred in the 176 by 200 buffer, so a 100 by 40 image lands
		// at (38, 80).
		case 3:
			message.setPosition( ( 176 - message.getWidth()) >> 1, ( 200 - message.getHeight()) >> 1 );
			break;
		default:
			break;
		}
	}

//**********************************************************************************
//  Logic Update, conditional state switching...
//**********************************************************************************

	/** Main loop. */
	public final boolean tick() {
			// if dialog is active, then it owns the input
			if(( dialog != null) && dialog.active) {

				// Key operation in menu open
				dialog.handleKeys( settings.keyStates, settings.lastKey);

				// menu closed on the warning page with the first choice selected
				if( !dialog.active && ( dialog.subMode == 2 ) && ( dialog.selected == 1 )) {
					// forced to finish the stage
					state = 7;
					// updateScene calls finish on the next tick in state 7, and getResult then returns
					// 2.
					result = 2;
				}
				// ensure the rest of our logic doesn't update
				return false;
			}
			
			// update game elements
			switch( state) {
			// Keys only act while playing (state 4) and are ignored during the start and end
			// messages.
			case 4:
				handleKey( settings.keyStates, settings.lastKey);
				break;
			default:
				break;
			}
			
		// Always false; completion is reported through isFinished instead.
		return false;
	}
	
	/** Handles the keys while playing (arrow keys to move, fire to act). */
    private void handleKey( int keyStates, int lastKey ) {

		// While an overlay screen is set, it gets every update and the board gets no input.
		if( overlay != null) {
			overlay.tick();
			return;
		}

		// Only the first set bit in this chain is handled. Up wins over down, left, right and fire
		// when several are held.
		if( ( keyStates & GameCanvas.UP_PRESSED ) != 0 ) {
			// up
			if( !board.player.dead ) {
				// The phase values 8, 2, 4 and 6 are the facings that pushBomb tests, so the two
				// places must stay in step.
				board.mode = 1;
				board.player.phase = 8;
				board.player.setAction( (byte) 8, board.player.moveTicks);
				board.player.selectWalk( 1, false);
			}
		}
 		else if( ( keyStates & GameCanvas.DOWN_PRESSED ) != 0 ) {
			// down
			if( !board.player.dead ) {
				board.mode = 1;
				board.player.phase = 2;
				board.player.setAction( (byte) 2, board.player.moveTicks);
				board.player.selectWalk( 0, false);
			}
		}
		else if( (keyStates & GameCanvas.LEFT_PRESSED) != 0 ) {
			// left
			if( !board.player.dead ) {
				board.mode = 1;
				board.player.phase = 4;
				board.player.setAction( (byte) 4, board.player.moveTicks);
				board.player.selectWalk( 2, false);
				board.player.setPressed( false);
			}
		}
 		else if( ( keyStates & GameCanvas.RIGHT_PRESSED ) != 0 ) {
			// right
			if( !board.player.dead ) {
				board.mode = 1;
				board.player.phase = 6;
				board.player.setAction( (byte) 6, board.player.moveTicks);
				board.player.selectWalk( 2, false);
				board.player.setPressed( true);
			}
		}
 		else if( ( keyStates & GameCanvas.FIRE_PRESSED ) != 0 ) {
			// fire
			if( !board.player.dead) {
				if( board.player.bombsLeft > 0) {
					// The grid is rebuilt first so that the free-tile check sees current
					// positions.
					board.rebuildSpriteGrid();
					
					// Current tile coords
					final short col = stage.tileColumn( board.player.pos.x + ( board.player.pos.width >> 1) );
					// The tile is taken at the centre of the player box. For example, x 30 and
					// width 16 give pixel 38.
					final short row = stage.tileRow( board.player.pos.y + ( board.player.pos.height >> 1) );
					// Only when no sprite occupies the tile
					if(( board.spriteGrid[row][col] == null) ) {
						board.player.selectHit( 0, false);
					}
				}
 			}
 		}
		else if( (lastKey == GameConstants.rightSoftKey) || (lastKey == '9') ) {
			if( board.player.currentEffect != null) {
				if( board.player.currentEffect instanceof Glove) {
					// When the item was used, handling stops here and itemIcon keeps its
					// current icon.
					if( pushBomb( board.player) ) {
						return;
					}
				}
				else if( board.player.currentEffect instanceof Waterproof) {
					// A Waterproof is applied at once, and the icon falls back to itemNoIcon.
					board.player.applyEffect();
					itemIcon = null;
				}
			}
		}
		else if( (lastKey == GameConstants.leftSoftKey) && (dialog != null)) {
			// Display the pause menu
			dialog.show( (short) 1, (short) 0, -1, -1, 0, 0, settings.screenWidth, settings.screenHeight);
		}
	}

	/** Uses the held item on the sliding panel in front of the role; returns true if it was used. */
    private boolean pushBomb( Role p ) {
	
		// Rebuilt first so that the neighbour checks below see current sprite positions.
		board.rebuildSpriteGrid();
		
		// Current tile ID
		final short col = stage.tileColumn( p.pos.x + ( p.pos.width >> 1) );
		final short row = stage.tileRow( p.pos.y + ( p.pos.height >> 1) );

		// Check tile in front of player
		if( p.phase == 8 ) {
			// The neighbour must be on the grid, hold a type 1 sprite, overlap the player box
			// moved 4 pixels toward it, and lie at most 5 pixels off on the other axis.
			if( (row-1 >= 0) && (board.spriteGrid[row-1][col] != null) &&
			( board.spriteGrid[row-1][col].kind == 1 )) {
				final CollisionBox ca = p.pos;
				final CollisionBox cb = board.spriteGrid[row-1][col].position;
				if( CollisionBox.overlaps( ca.x, ca.y-4, ca, cb.x, cb.y, cb.width, cb.height ) && ( Math.abs(ca.x - cb.x) <= 5 ) ) {
					if( ( stage.colliders[row-1][col] != null ) && !stage.colliders[row-1][col].visible) {
						// The item acts first. Then the overlay on that tile is cleared and the
						// sprite is set moving the way the player faces.
						p.currentEffect.interact( p );
						
						stage.colliders[row-1][col] = null;
						board.spriteGrid[row-1][col].maxSpeedLevel = 5;
						board.spriteGrid[row-1][col].setSpeedLevel( 5);
						// Vertical pushes pass stage.mapHeight and horizontal ones pass
						// stage.mapWidth.
						board.spriteGrid[row-1][col].setAction( 8, stage.mapHeight );
						board.spriteGrid[row-1][col].playIdle( 1 );
						// A finished item is dropped, so the player holds nothing afterwards.
						if( p.currentEffect.isDone() ) {
							p.currentEffect = null;
						}
						return true;
					}
				}
			}
		}
		else if( p.phase == 2 ) {
			if( (row+1 < board.spriteGrid.length) && (board.spriteGrid[row+1][col] != null) && ( board.spriteGrid[row+1][col].kind == 1 )) {
				final CollisionBox ca = p.pos;
				final CollisionBox cb = board.spriteGrid[row+1][col].position;
				if( CollisionBox.overlaps( ca.x, ca.y+4, ca, cb.x, cb.y, cb.width, cb.height) && ( Math.abs(ca.x - cb.x) <= 5 ) ) {
					if( ( stage.colliders[row+1][col] != null ) && !stage.colliders[row+1][col].visible) {
						p.currentEffect.interact( p );
						stage.colliders[row+1][col] = null;
						board.spriteGrid[row+1][col].maxSpeedLevel = 5;
						board.spriteGrid[row+1][col].setSpeedLevel( 5);
						board.spriteGrid[row+1][col].setAction( 2, stage.mapHeight );
						board.spriteGrid[row+1][col].playIdle( 1 );
						if( p.currentEffect.isDone() ) {
							p.currentEffect = null;
						}
						return true;
					}
				}
			}
		}
		else if( p.phase == 4 ) {
			if( (col-1 >= 0) && (board.spriteGrid[row][col-1] != null) && ( board.spriteGrid[row][col-1].kind == 1 )) {
				final CollisionBox ca = p.pos;
				final CollisionBox cb = board.spriteGrid[row][col-1].position;
				if( CollisionBox.overlaps( ca.x-4, ca.y, ca, cb.x, cb.y, cb.width, cb.height) && ( Math.abs( ca.y - cb.y) <= 5 ) ) {
					if( ( stage.colliders[row][col-1] != null ) && !stage.colliders[row][col-1].visible) {
						p.currentEffect.interact( p );
						stage.colliders[row][col-1] = null;
						board.spriteGrid[row][col-1].maxSpeedLevel = 5;
						board.spriteGrid[row][col-1].setSpeedLevel( 5);
						board.spriteGrid[row][col-1].setAction( 4, stage.mapWidth );
						board.spriteGrid[row][col-1].playIdle( 1 );
						if( p.currentEffect.isDone() ) {
							p.currentEffect = null;
						}
						return true;
					}
				}
			}
		}
		else {
			if( p.phase == 6 ) {
				// The column count is taken from the first grid row, so all rows are assumed to be
				// the same length.
				if( (col+1 < board.spriteGrid[0].length) && (board.spriteGrid[row][col+1] != null) && ( board.spriteGrid[row][col+1].kind == 1 )) {
					final CollisionBox ca = p.pos;
					final CollisionBox cb = board.spriteGrid[row][col+1].position;
					if( CollisionBox.overlaps( ca.x+4, ca.y, ca, cb.x, cb.y, cb.width, cb.height) && ( Math.abs( ca.y - cb.y ) <= 5 ) ) {
						if( ( stage.colliders[row][col+1] != null ) && !stage.colliders[row][col+1].visible) {
							p.currentEffect.interact( p );
							stage.colliders[row][col+1] = null;
							board.spriteGrid[row][col+1].maxSpeedLevel = 5;
							board.spriteGrid[row][col+1].setSpeedLevel( 5);
							board.spriteGrid[row][col+1].setAction( 6, stage.mapWidth );
							board.spriteGrid[row][col+1].playIdle( 1 );
							if( p.currentEffect.isDone() ) {
								p.currentEffect = null;
							}
							return true;
						}
					}
				}
			}
		}
		
		// Reached when the facing matched none of the four phases, no type 1 sprite was next to
		// the player, or its overlay was missing or blocked.
		return false;
	}
	
//**********************************************************************************
//  State Change
//**********************************************************************************

	/** Advances the game by one tick. */
	public final boolean updateScene() {
		// While the menu is open the board does not advance; applyCheats runs on each tick
		// instead.
		if(( dialog != null) && dialog.active) {
			if( board.player != null)
				dialog.applyCheats( board.player );
			return false;
		}

		// update game elements
		switch( state) {
		// The start tick updates the board once and then shows the start message in state 3.
		case 2:
			// stage start
			evaluateMove();
			state = 3;
			layoutMessage();
			break;
		case 4:
			evaluateMove();
			break;
		// State 7 is set by the menu or by render after a result. finish stops the music and marks
		// the screen done.
		case 7:
			finish();
			break;
		default:
			break;
		}
		return false;
	}
                
//**********************************************************************************
//  Repaint
//**********************************************************************************

	/** Updates the board and switches to the clear or fail message when the stage ends. */
    private void evaluateMove() {
        
		// The view scrolls to the player's position from before this tick's board update.
		stage.harvest( board);
		stage.scrollTo( board.player.pos.x, board.player.pos.y);
		
		// show the icon of the item the player holds
		if( board.update( stage, graphics, randomSource)) {
			if(( board.player.currentEffect != null) && (board.player.currentEffect.sprite != null)) {
				itemIcon = board.player.currentEffect.sprite;
				itemIcon.setPosition( itemNoIcon.getX(), itemNoIcon.getY());
			}
		}

		// gameState 1 and 3 both show the fail message, and 2 shows the clear message. render
		// later tells 1 from 3 by the result code it sets.
		if(( board.gameState == 1) || ( board.gameState == 3)) {

			// Fail message and music
			try {
		    	// The message sprite is replaced by the result image, and layoutMessage below
		    	// centres it for its own size.
		    	Image img = Image.createImage( "/images/fail.png");
				message = new Sprite( img, img.getWidth(), img.getHeight());
				
				sound.load( "/sounds/fail.mid", "audio/midi" );
				sound.setLooping(false);
				sound.setVolume(settings.volume);

				// play sound
				sound.play(1);
			} catch(Exception e) {
				e.printStackTrace();
			}

			// Back to state 3 so that render draws the message, waits, and then moves to state 7.
			state = 3;
			layoutMessage();
		} else if( board.gameState == 2) {

			// Clear message and music
			try {
		    	Image img = Image.createImage( "/images/clear.png");
				message = new Sprite( img, img.getWidth(), img.getHeight());
				
				sound.load( "/sounds/clear.mid", "audio/midi" );
				sound.setLooping(false);
				sound.setVolume(settings.volume);

				// play sound
				sound.play(1);
			} catch(Exception e) {
				e.printStackTrace();
			}

			state = 3;
			layoutMessage();
		}
    }
    
	/** Display main game screen. */
	public final boolean render( Graphics g) {

		// draw dialog if active
		if(( dialog != null) && dialog.active) {

			// draw menu on top
			dialog.paint( bufferGraphics);
		
			// draw double buffer
			g.drawImage( buffer, settings.offsetX, settings.offsetY, Graphics.LEFT | Graphics.TOP);
			return false;
		}
		
		// update game elements
		switch( state) {
		// State 3 draws one frame with the message and then blocks this thread with sleep, so the
		// frame stays on screen for the whole wait.
		case 3:
			drawWithMessage( g);
			// Check stage result
			if( board.gameState == 1) {
				// keep the message on screen for a while
				try {
					Thread.sleep( 3500L);
				} catch( InterruptedException e) {}
				
				// A fail with gameState 1 gives result 4; one with gameState 3 gives result 6.
				state = 7;
				result = 4;
			} else if( board.gameState == 2) {
				// keep the message on screen for a while
				try {
					Thread.sleep( 3500L);
				} catch( InterruptedException e) {}
				
				// On a clear, the result is 7 after level 3 and 8 after level 7. It is 9 after any
				// other level that ends a group of four (11, 15, ...) and 4 otherwise. For
				// example, level 7 gives (7 + 1) % 4 == 0, so the result is 8.
				byte type;
				
				// Last stage of a group of four?
				if( (( settings.selectedLevel + 1) % 4) == 0) {
					if( settings.selectedLevel == 3) {
						type = 7;
					} else if( settings.selectedLevel == 7) {
						type = 8;
					} else {
						type = 9;
					}
				} else {
					type = 4;
				}

				result = type;

				// store progress and move on to the next stage
				settings.setMaxLevel( settings.selectedLevel + 1);
				// Progress is saved with the new maximum before selectLevel advances, so the saved
				// maximum is the next level.
				settings.saveProgress();				
				settings.selectLevel( settings.selectedLevel+1);

				state = 7;
			}
			else if( board.gameState == 3) {
				// keep the message on screen for a while
				try {
					Thread.sleep( 3500L);
				} catch( InterruptedException e) {}

				state = 7;
				result = 6;
			} else {
				// show the start message briefly
				try {
					Thread.sleep( 1500L);
				} catch( InterruptedException e) {}
				// gameState 0 here means the stage has just started, so play begins in state 4
				// after 1.5 seconds.
				state = 4;
			}
			break;
		case 4:
			// The playing frame, which also draws the boss gauge while a boss exists.
			drawPlaying( g);
			break;
		default:
			break;
		}
		
		return false;
	}

	/** display the stage with the message on top. */
	private void drawWithMessage( Graphics g) {
		// draw ingame screen
		stage.render( bufferGraphics, board.actorsByY, board.cellsByY, board.spritesByY);
		// Drawing order sets the layering: map, top HUD, bottom bar, and the message last.
		drawHud( bufferGraphics);
		// Lower bar
		drawBottomBar( bufferGraphics);
		message.paint(bufferGraphics);
		
		// draw doublebuffer
		g.drawImage( buffer, settings.offsetX, settings.offsetY, Graphics.LEFT | Graphics.TOP);

		GameScreen.instance.flushBuffer();
	}

	/** display the stage while playing. */
	private void drawPlaying( Graphics g) {
		stage.render( bufferGraphics, board.actorsByY, board.cellsByY, board.spritesByY);
		
		if( board.boss != null)
			drawGauge( bufferGraphics, board.boss.screenX - (( 54 - board.boss.sprite.width) >> 1 ), board.boss.screenY, board.boss.hp, board.boss.maxHp);
		drawHud( bufferGraphics);
		drawBottomBar( bufferGraphics);
		
		// draw double buffer
		g.drawImage( buffer, settings.offsetX, settings.offsetY, Graphics.LEFT | Graphics.TOP);
		GameScreen.instance.requestRepaint();
	}

	/** display the lower bar screen. */
	private void drawBottomBar( Graphics g) {
		bottomBar.paint( g);
	}
	
	/** display the HUD. */
	private void drawHud( Graphics g) {

		// Upper bar graphics
		topBar.paint( g);

		// Item icon display
		Sprite icon = ( itemIcon == null) ? itemNoIcon : itemIcon;
		icon.paint( g);
		
		// Stage number as two icons
		stageBar.setFrame( settings.selectedLevel >> 2);
		stageBar.setPosition( 42, 2);
		stageBar.paint( g);
		// The stage number is shown as two icons: level >> 2, then the level minus four times
		// that. Level 6 gives icons 1 and 2. With four frames, levels 0 to 15 fit.
		stageBar.setFrame( settings.selectedLevel-(stageBar.getFrame()<<2));
		stageBar.setPosition( 59, 2);
		stageBar.paint( g);
		
		// Life icon display
		for( int i=0; i < board.player.maxHp; i++) {
			heartSprite.setPosition( topBar.getX()+1+(heartSprite.getWidth()+1)*i , 16 );
			// One icon is drawn per point of maxHp, and the first hp of them are full. For
			// example, maxHp 5 and hp 3 give three full and two empty icons.
			heartSprite.setFrame( ((board.player.hp > i ) ? 0 : 1) );
			heartSprite.paint( g);
		}

		// Player counters
		drawNumber( g, greenNumbers, board.player.lives, 62, 19 );

		drawNumber( g, redNumbers, board.player.maxBombs, 121, 18 );

		// Each counter is drawn with its last digit at the given x. speedLevel and power are
		// shown one less than stored.
		drawNumber( g, redNumbers, board.player.speedLevel-1, 143, 18 );

		drawNumber( g, redNumbers, board.player.power-1, 168, 18 );

	}
	
	/** display the boss gauge. */
	private void drawGauge( Graphics g, int x, int y, int value, int max ) {

		// The fill is value over max, spread across 25 cells, so 30 of 60 fills 12 cells. With max
		// 0, the float division gives infinity or NaN, and the int cast then fills all cells or
		// none.
		final int offset = (int)((value / ( (float ) max ) ) * 25.0F);

		// Left margin
		barSprite.setFrame( 0 );
		barSprite.setPosition( x, y );
		barSprite.paint( g);

		// Cells: filled frames first, empty frames after
		for( int i=0; i < 25; i++) {
			// Filled cells use frames 1 to 25 and empty ones use 28 to 52. Each cell is placed one
			// frame width right of the last, so the gauge spans 27 frame widths.
			barSprite.setFrame( ((i < offset ) ? i+1 : i+28) );
			barSprite.setPosition( barSprite.getX()+barSprite.getWidth(), y );
			barSprite.paint( g);
		}

		// Right margin
		barSprite.setFrame( 53 );
		barSprite.setPosition( barSprite.getX()+barSprite.getWidth(), y );
		barSprite.paint( g);
	}

	/** Stops the music and marks the screen as finished. */
	private void finish() {
		if( sound != null) {
			// stop music
			sound.stop();
		}
		
		// keep the player's count for the next stage
		settings.lives = board.player.lives;
		
		// From here on isFinished returns true. loadPieces of the next stage reads back the count
		// stored just above.
		super.finished = true;
	}
	
	public final boolean isFinished() {
		return super.finished;
	}
	
	public final byte getResult() {
		return result;
	}
	
	/** Reapplies the volume setting for events 10 and 11. */
    public final void handle( int event) {
		// All other events are ignored.
		switch( event) {
		case 10:
		case 11:
			sound.setVolume(settings.volume);
			break;
		}
	}

    /** Draws the absolute value of a number with its last digit at x, going left. */
	private static void drawNumber(Graphics g, Sprite sprite, int number, int x, int y) {
		// Negative numbers are drawn without a sign.
		if( number < 0 ) number *= -1;
		// Zero draws a single 0 digit at x.
		if( number == 0 ) {
			sprite.setPosition(x, y);
			sprite.setFrame(number);
			sprite.paint(g);
		}
		else {
			do {
				sprite.setPosition(x, y);
				sprite.setFrame(number % 10);
				sprite.paint(g);

				// Each further digit goes one frame width plus one pixel to the left. For example,
				// 305 draws 5 at x, 0 at x-w-1 and 3 at x-2(w+1).
				x -= sprite.getWidth() + 1;
				number = number / 10;
				if(number == 0) {
					// Pushing the number below zero ends the loop after the highest digit.
					number -= 10;
				}
			} while(number > 0);
		}
	}

}
