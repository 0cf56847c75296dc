/*
 * An Actor effect that, once interact applies it to a Role, clears bit 2 of the role's status and
 * shows an animated overlay for 300 ticks. onHit counts down each tick and blinks the overlay
 * during the last 40; at zero, onEvent sets bit 2 again, and isDone then reports true. onBump ends
 * a running effect early and marks it active, which Role takes as the signal to remove it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Waterproof extends Actor {

	public Waterproof() {
		Image ins;
		DataInputStream dis;
		try {
			ins = Image.createImage( "/images/item00_icon.png" );
			this.sprite = new Sprite( ins, ins.getWidth(), ins.getHeight() );
			dis = new DataInputStream( getClass().getResourceAsStream( "/file/newsprite/eff02_s" ) );
			this.overlay = new AnimatedSprite( dis, "/file/newsprite/" );
			dis.close();
			dis = null;
			this.timer = 300;
			this.state = 1;
		}
		catch( Exception e )
		{ e.printStackTrace(); }
		// labels is set outside the try, so handleCommand works even if loading the images fails.
		this.labels = new String [] { "role.state.GetHurt" };
	}
	
	/**
	 * Shares sprite, overlay and labels with e0, so copies don't load the images again.
	 */
	public Waterproof( Actor e0 ) {
		resetState();
		this.sprite = e0.sprite;
		this.overlay = e0.overlay;
		this.labels = e0.labels;
	}
	
	private void resetState() {
		this.speed = 0;
		this.visible = true;
		this.dead = false;
		this.active = false;
		this.timer = 300;
		// This is the overlay's offset from the role's screen position in paint.
		this.location[0] = 3; this.location[1] = 20;
		this.state = 1;
	}

	public final boolean update() {
		return this.dead;
	}

	public final void interact( Role obj ) {
		if(!this.dead) {
			this.dead=true;
			obj.status &= ~2;
		}
	}

	public final void onHit( Role obj ) {
		if( this.dead ) {
			// Starting from 300, the 300th call after interact reaches zero and ends the effect.
			if( --this.timer <=0) {
				this.onEvent( obj );
			}
			// Below 40 ticks, visible flips on every call, so paint shows the overlay every other
			// tick.
			if ( this.timer < 40 ) {
				this.visible = !this.visible;
			}
		}
	}
	
	public final void paint( Graphics cgs, int pX, int pY ) {
		if( this.dead && this.overlay!=null && this.visible ) {
			// speed holds the overlay's frame index between paints and is read back after
			// nextFrame.
			this.overlay.currentFrame = this.speed;
			this.overlay.setPosition( pX+this.location[0], pY+this.location[1] );
			this.overlay.paint( cgs );
			this.overlay.nextFrame();
			this.speed = (short)this.overlay.currentFrame;
		}
	}
	
	public final boolean handleCommand( String id ) {
		for( int i=0; i<this.labels.length; i++)
			if( this.labels[i].equals(id) ) return true;
		return false;
	}

	public final void onEvent( Role exec ) {
		exec.status|=2;
		this.timer = 0;
		this.dead = false;
	}

	public final boolean isDone() {
		return this.timer <= 0 && !this.dead;
	}

	public final void onBump( Role exec ) {
		if( this.dead ) {
			this.onEvent(exec);
		}
		this.active = true;
	}
}
