/*
 * Role holds one character's position, stats, bomb counts and animation state. The (resTxt, path)
 * constructor reads a binary definition through readFrom, loads the sprite that definition names,
 * then selects idle list 0. The copy constructor shares a template's sprite and frame lists
 * instead. On each tick, tickFrame runs the effect list and steps through the selected FrameData
 * array, and draw then syncs the sprite frame and paints the sprite and its effects. Effects are
 * Actor objects: setEffect parks one as currentEffect, and applyEffect either drives it directly
 * or hands it to addEffect, which keeps one effect per class in the effects list.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Role {

	public String name;
	public AnimatedSprite sprite = null;
	public boolean mirrored = true;
	public byte state = 0, phase = 0, lives = 0, level = 0, team = 0; 
	public short hp = 0, maxHp=0;
	public byte cooldown=0;
	public CollisionBox pos,hitBox;
	public short flags = 0x00, scale = 1 ,status = 0; 
	public byte layer = 1;  public boolean collidable = true, drawable = true, dead = false, pressed = false, done = false; 
	public short exp = 0;
	public byte offsetX = 0, offsetY = 0; public short shiftY = 0;
	public short screenX = 0, screenY = 0, row = 0; public byte speedLevel = 1, maxSpeed = 1, moveTicks = 0, moveCounter = 0;
	public byte power = 2, bombsLeft = 1, maxBombs = 1, bombCap = 0; public short fuseStep = 10;  
	
	public Actor currentEffect; public Vector effects;
	
	public short frameIndex = 0, frameTick = 0; 
	
	public FrameData[] frames;
	public Vector idleFrames, walkFrames, hitFrames, jumpFrames, fallFrames, deadFrames, skillFrames; 
	/**
	 * Reads a definition in a fixed order: name, two skipped bytes, size, draw offsets, stats,
	 * speed, bombs, layer, flags, hit box, then seven lists of action names and a table of named
	 * FrameData arrays. dst.pos and dst.hitBox must already exist, which the constructor
	 * guarantees. Any exception is caught here, so dst keeps the fields read before the failure
	 * and the caller carries on.
	 */
	private static void readFrom( DataInputStream dis, Role dst )
	{ try {
		
		dst.name = dis.readUTF();
		// These two bytes are read and discarded so that the fields after them line up.
		dis.readByte();
		dis.readByte();
		
		dst.pos.width = dis.readShort();
		dst.pos.height = dis.readShort();
		
		dst.offsetX = dis.readByte(); 
		dst.offsetY = dis.readByte(); 
		
		dst.level = dis.readByte();
		dst.team = dis.readByte();
		// hp and maxHp are stored as one signed byte each, so loaded values range from -128 to 127.
		dst.hp  = (short)dis.readByte();
		dst.maxHp = (short)dis.readByte();
		
		dst.mirrored = ( dis.readByte() == 0 ) ? false : true;
		// The stored level is set once maxSpeed, stored after it, is read, so it is clamped to that.
		byte speed = dis.readByte();
		dst.maxSpeed = dis.readByte();
		dst.setSpeedLevel( speed );
		dst.bombCap = dis.readByte();
		dst.power = dis.readByte();
		
		dst.layer = dis.readByte();
		dst.flags = dis.readShort();
		dst.scale = dis.readShort();
		dst.status = dis.readShort();
		
		dst.hitBox.x = dis.readShort();
		dst.hitBox.y = dis.readShort();
		dst.hitBox.width = dis.readShort();
		dst.hitBox.height = dis.readShort();
		
		
		String name;
		// Lists are filled in the order idle, walk, hit, jump, fall, dead, skill, matching the
		// assignments at the end.
		Vector[] ds = new Vector[7];
		
		byte size; short rows;
		for( int i=0; i<ds.length; i++) {
			// The count is a signed byte, so zero or a negative value gives an empty list.
			if( (rows=dis.readByte())>0 ) {
				ds[i]= new Vector(); 
				// Each entry starts as the action's name and is swapped for its FrameData array
				// below.
				for(int j=0;j<rows; j++) ds[i].addElement(dis.readUTF());
			} else ds[i]= new Vector();
		} // read action names
		
		// The table size is a signed byte; a negative size throws, and the catch then ends the
		// read.
		String[] string = new String[size=dis.readByte()];
		for( int i=0; i<size; i++ ) {
			name = (string[i] = dis.readUTF());
			FrameData[] ld = new FrameData[ dis.readShort() ];
			for( int j=0; j<ld.length; j++) ld[j] = new FrameData( dis );
			// Every placeholder equal to this name, in any list, is replaced in place by the same
			// FrameData array.
			for( int j=0; j< ds.length; j++)
				for(int k=0; k<ds[j].size();k++ )
					if( ds[j].elementAt(k) instanceof String && name.equals( (String)(ds[j].elementAt(k)) )) {
						// Inserting at k pushes the String to k+1, and removing it leaves the
						// array in its place.
						ds[j].insertElementAt( ld, k);
						ds[j].removeElementAt(k+1);
				}
		} // create action
		
		// A name still left as a String here would later fail the FrameData[] cast in
		// selectFrames.
		for( int j=0; j < ds.length; j++) 
			for (int k=0; k<ds[j].size();k++) if (ds[j].elementAt(k) instanceof String)
				System.out.println("某些動作未被對應!! "+((String)ds[j].elementAt(k)) );
		
		
		
		dst.idleFrames = ds[0];
		dst.walkFrames = ds[1];
		dst.hitFrames = ds[2];
		dst.jumpFrames = ds[3];
		dst.fallFrames = ds[4];
		dst.deadFrames = ds[5];
		dst.skillFrames= ds[6];
		
	} catch(Exception e) {e.printStackTrace(); }}
	
	/**
	 * Both boxes must already exist, since clear is called on them.
	 */
	private void reset()
	{		
		this.mirrored	= true;
		this.state		= 0;
		this.phase		= 0;
		this.pos.clear();
		this.hitBox.clear();
		this.lives	= 0;
		this.level		= 0;
		this.team		= 0;
		this.flags = this.status = 0;
		this.scale = 1;
		this.currentEffect = null;
		this.hp = 0;
		this.maxHp = 0;
		this.drawable = true;
		this.dead = false;
		this.pressed = false;
		this.done = false;
		this.exp = 0;
		this.shiftY = this.row = 0;
		this.speedLevel = this.maxSpeed = 1;
		this.moveTicks = this.moveCounter = 0;
		this.layer = 1;
		this.collidable = true;
		
		this.power = 2;
		this.bombsLeft = this.maxBombs = this.bombCap = 1;
		
		this.frameIndex = 0; this.frameTick = 0;
	}
	/**
	 * Levels below 1 become 1, and levels above maxSpeed become maxSpeed. moveTicks is derived
	 * from the requested nv, not the clamped level. For example, nv 2 gives 6; nv 5 with maxSpeed
	 * 6 gives 10; nv 8 with maxSpeed 6 gives speedLevel 6 and moveTicks 24. Levels 1 to 3 are not
	 * compared with maxSpeed.
	 */
	public final void setSpeedLevel( int nv )
	{
		this.speedLevel = (byte)nv;
		if( this.speedLevel < 1 )
		{
			this.speedLevel = (byte)(1);
			this.moveTicks = (byte)( nv*3 );
		}
		else if( this.speedLevel < 4 ) this.moveTicks = (byte)( nv*3 );
		else if( this.speedLevel <= this.maxSpeed ) this.moveTicks = (byte)( nv*2 );
		else	// full speed limited
		{
			this.speedLevel = this.maxSpeed;
			this.moveTicks = (byte)( nv*3 );
		}
	}
	
	
	public Role()
	{
	}
	
	public Role( String resTxt, String path )
	{
		pos = new CollisionBox();
		hitBox = new CollisionBox();
		try
		{
			
			DataInputStream dis = new DataInputStream( getClass().getResourceAsStream(path));
			
			readFrom( dis, this );
			dis.close(); dis=null;
			
			// The sprite resource is resTxt joined with the name that readFrom just loaded, so
			// this must follow readFrom.
			dis = new DataInputStream( getClass().getResourceAsStream(resTxt+name));

				sprite = new AnimatedSprite( dis, resTxt );
				dis.close();
				dis = null;
			
			selectIdle(0,false);
		} catch( Exception e ){ e.printStackTrace(); } 
	}

	/**
	 * Shares the template's sprite and frame lists rather than copying them; bombsLeft starts full
	 * at maxBombs.
	 */
	public Role( Role template ) {
		
		try
		{
			pos = new CollisionBox();
			hitBox = new CollisionBox();
			// Every field not copied below keeps the default that reset gives it, for example
			// lives, state and currentEffect.
			reset();
			this.mirrored = template.mirrored;
			this.sprite = template.sprite;
			this.pos.width = template.pos.width; this.pos.height = template.pos.height;
			this.hitBox.x = template.hitBox.x; this.hitBox.y = template.hitBox.y;
			this.hitBox.width = template.hitBox.width; this.hitBox.height = template.hitBox.height;
			
			this.offsetX = template.offsetX; this.offsetY= template.offsetY;
			this.level = template.level; this.team = template.team; 
			this.hp = template.hp; this.maxHp = template.maxHp; this.exp = template.exp;
			
			// maxSpeed is taken first, so setSpeedLevel clamps the template's level to it.
			this.maxSpeed = template.maxSpeed; setSpeedLevel( template.speedLevel ); this.moveCounter = template.moveCounter;
			this.power = template.power; this.bombCap = template.bombCap;
			this.bombsLeft = template.maxBombs; this.maxBombs = template.maxBombs; 
			
			this.layer = template.layer;
			this.flags = template.flags; this.scale = template.scale; this.status = template.status;
			
			this.idleFrames = template.idleFrames;
			this.walkFrames = template.walkFrames;
			this.hitFrames = template.hitFrames;
			this.jumpFrames = template.jumpFrames;
			this.fallFrames = template.fallFrames;
			this.deadFrames = template.deadFrames;
			this.skillFrames= template.skillFrames;
			selectIdle( 0, false );
	
		}	catch( Exception e ) { e.printStackTrace(); }
		
	}
	
	public final void resetAction()
	{
		this.state = 0;
		this.moveCounter = 0;
	}

	public final void setAction( byte tfs, int time )
	{
		this.state = tfs;
		this.moveTicks = (byte)time;
		this.moveCounter = 0;
	}

	/**
	 * Adds to the move counter; the action is reset when the move time is
	 * used up or the step is shorter than the speed level.
	 */
	public final void advanceAction( int peido )
	{
		this.moveCounter+= peido;
		// The action also resets when the step is non-positive or smaller than speedLevel. For
		// example, speedLevel 3 and a step of 2 reset it even when moveCounter is still below
		// moveTicks.
		if( this.moveCounter >= this.moveTicks || peido<=0 || peido<this.speedLevel )
		{
			this.moveCounter = 0;	// reset tick times
			this.resetAction();
		}
	}

	public final void moveX( int plus )
	{
		this.pos.setX(plus);
	}

	public final void moveY( int plus )
	{
		this.pos.setY(plus);
	}

	public final void updateScreenPos( int pX, int pY, int tileW, int tileH )
	{
		// Integer division gives the tile row: pos.y 50 with tileH 16 gives row 3. A tileH of 0
		// throws.
		this.row = (short)(this.pos.y/tileH);
		// Screen coordinates add the camera offset pX/pY to the position and the per-character
		// draw offsets; shiftY applies only vertically.
		this.screenX = (short)(this.pos.x+pX+offsetX);
		this.screenY = (short)(this.pos.y+pY+shiftY+offsetY);
	}

	public final void addLife()
	{
		lives++;
		// Lives stay within 0 to 9.
		if( lives > 9 ) lives = 9;
	}

	public final void loseLife()
	{
		lives-- ;
		if( lives < 0 ) lives = 0;
	}
	
	public final void setPower( int st )
	{
		// The cast to byte comes before clamping to 2..6, so 300 becomes 44 and then 6.
		power = (byte)st;
		if( power < 2 ) power = 2;
		else if( power > 6 ) power = 6;
	}
	
	public final void decreaseBombsLeft()
	{
		bombsLeft--;
		if( bombsLeft < 0 ) bombsLeft = 0;
	}

	public final void increaseBombsLeft()
	{
		bombsLeft++;
		if( bombsLeft > maxBombs ) bombsLeft = maxBombs;
	}

	/**
	 * maxBombs is capped at bombCap, then bombsLeft rises by one up to the new maximum.
	 */
	public final void increaseMaxBombs()
	{
		maxBombs++;
		if( maxBombs > bombCap ) maxBombs = bombCap;
		increaseBombsLeft();
	}

	public final void decreaseMaxBombs()
	{
		maxBombs--;
		if( maxBombs < 1 ) maxBombs = 1;
		// Only one bomb is taken away, bringing bombsLeft back to the new maximum when it was one
		// above it.
		if( bombsLeft > maxBombs ) decreaseBombsLeft();
	}

	
	
	/**
	 * An empty or null list, or an index past the end, leaves the current frames as they are.
	 * Selecting the same array again keeps frameIndex and frameTick, so the animation keeps
	 * running unless force is set.
	 */
	private void selectFrames( Vector dst, int index, boolean force)
	{
		if( dst == null || dst.size()<=0 || index>=dst.size() ) return;
		if( force || this.frames != (FrameData[])dst.elementAt(index) ) {
			this.frames = (FrameData[])dst.elementAt(index);
			this.frameIndex = this.frameTick = 0;
		}
	}
	public final void selectIdle( int index, boolean force ) { 
		selectFrames( idleFrames, index, force); }
	public final void selectWalk( int index, boolean force ) {
		selectFrames( walkFrames, index, force); }
	public final void selectHit( int index, boolean force ) {
		selectFrames( hitFrames, index, force); }
	public final void selectJump( int index, boolean force ) {
		selectFrames( jumpFrames, index, force); }
	public final void selectFall( int index, boolean force ) {
		selectFrames( fallFrames, index, force); }
	public final void selectDead( int index, boolean force ) {
		selectFrames( deadFrames, index, force); }
	public final void selectSkill( int index, boolean force ) {
		selectFrames( skillFrames, index, force); }
	
	public final void tickFrame()
	{
		updateEffects();
		// cooldown never drops below 0; tickStatus uses it to space out hp loss.
		if( --cooldown<0 )cooldown=0;
		// Each frame lasts duration+1 calls: with duration 2, the third call advances. After the
		// last frame it wraps to 0; frames must already be selected.
		if( frameTick++ >= frames[frameIndex].duration )
		{
			frameTick=0;
			if( frameIndex++ >= frames.length-1 ) frameIndex = 0;
		}
	}
	/**
	 * Each effect's onHit runs every tick. Once isDone reports true, onBump is called, and the
	 * effect is removed if it is then active. The i-- stops the next element from being skipped
	 * after a removal.
	 */
	private void updateEffects() {
		if( effects != null )
			for(int i=0;i<effects.size();i++) {
				Actor ai;
				(ai=(Actor)effects.elementAt(i)).onHit( this );
				if( ai.isDone() ) {
					ai.onBump(this);
					if( ai.active ) {
						effects.removeElement( ai );
						i--;
					}
				}
			}
	}
	
	private void drawEffects( Graphics cg, int pX,  int pY ) {
		if( effects != null )
			for(int i=0;i<effects.size();i++) {
				((Actor)effects.elementAt(i)).paint( cg, pX, pY );
			}
	}
	
	public final void setEffect( Actor effect ) {
		// The previous pending effect gets onEvent only when its update returns true; in either
		// case it is then replaced.
		if( this.currentEffect!=null && this.currentEffect.update() ) this.currentEffect.onEvent( this );
		this.currentEffect = effect;
	}
	
	public final void applyEffect() {
		if( this.currentEffect!=null)
			if(	(currentEffect.state&1)!=0 &&
				(currentEffect.state&2)!=0 &&
				(currentEffect.state&0x10)!=0 ) {
				currentEffect.interact( this );
				if( currentEffect.isDone() ) {
					currentEffect.onBump( this );
					if( currentEffect.active) this.currentEffect = null;
				}
			}else {
				addEffect( this.currentEffect );
				this.currentEffect = null;
			}
	}
	
	public final void addEffect( Actor effect ) {
		if( effects!=null )
			for(int i=0;i<effects.size();i++) {
				Actor ai = (Actor)effects.elementAt(i);
				// Any existing effect of the same class, or one whose class name the new effect
				// accepts through handleCommand, gets onEvent and is removed before the new effect
				// is applied and appended.
				if( effect.getClass()==ai.getClass()) {
					ai.onEvent( this );
					effects.removeElement( ai );
					ai=null; i--;
				}else if( effect.handleCommand( ai.getClass().getName() ) ) {
					ai.onEvent( this );
					effects.removeElement( ai );
					ai=null; i--;
				}
			}
		else effects = new Vector();
		effect.interact( this );
		effects.addElement( effect );
	}
	
	public final void tickStatus() {
		if( cooldown == 0 ) {
			hp--;
			// hp drops again only after tickFrame has counted cooldown from 30 back to 0. The
			// frame list chosen next depends on the remaining hp and the current state.
			cooldown=30;
			if( hp <=0 )selectFall( 0, false );
			else if( this.state == 0 || this.state==2)selectJump( 0, false );
			else if( this.state == 8) selectJump( 1, false );
			else if( this.state == 4 ) { selectJump( 2, false ); this.setPressed( false ); }
			else if( this.state == 6 ) { selectJump( 0, false ); this.setPressed( true ); }
		}
	}
	public final void setPressed( boolean pressed ) {
		if( this.pressed != pressed ) {
			this.pressed = pressed;
		}
	}
	
	public final void draw( Graphics cgs )
	{
		// Drawing is skipped when screenX is at or left of minus the sprite width, or at 176 or
		// beyond.
		if( drawable && (screenX>-this.sprite.width&&screenX<176) ) {
			// pressed inverts the facing: flags is 0 when mirrored equals pressed, and 2
			// otherwise.
			this.sprite.flags = (mirrored==pressed )?0:2;
			this.sprite.setPosition( screenX, screenY );
			// Keeps the sprite frame in step with the frameId of the current FrameData.
			if(this.sprite.currentFrame!=frames[frameIndex].frameId)
				this.sprite.currentFrame = frames[frameIndex].frameId;
			this.sprite.paint( cgs );


			drawEffects( cgs, screenX,  screenY );
		}
	}

}
