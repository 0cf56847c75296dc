package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Slowdown extends Actor {

	public Slowdown() {
		super();
		// Default state 8, the same value reset assigns.
		state=8;
	}
	
	/**
	 * Copies sprite, overlay, location, timer and state from ot. reset runs first, so speed, dead
	 * and active start cleared.
	 */
	public Slowdown(Actor ot) {
		reset();
		this.sprite=ot.sprite;						//sprite
		this.overlay=ot.overlay;						//overlay	
		
		this.location[0]=ot.location[0];			//location [x][y]
		this.location[1]=ot.location[1];		
		
		this.timer=ot.timer;					//time
		this.state=ot.state;					//state
	}

	
	private void reset()
	{
		speed = 0;
		dead = false;					
		active = false;
		timer = 0;
		this.state = 8;
	}	
	
	public final boolean update() {
		return dead;
	}

	/**
	 * Used up on the first touch. It subtracts one from speedLevel with no bound checked here,
	 * then sets dead so update and isDone report it finished.
	 */
	public final void interact(Role role) {
		role.setSpeedLevel(role.speedLevel - 1);
		dead = true;

	}

	public final void onHit(Role role) {
	}

	public final void paint(Graphics g, int left, int top) {
	}


	public final boolean handleCommand(String params) {
		return false;
	}


	public final void onEvent(Role role) {
	}


	public final boolean isDone() {

		return dead;
	}


	/**
	 * onEvent is empty in this class, so a bump only sets active.
	 */
	public final void onBump(Role role) {
		if (dead)
			onEvent(role);
		active = true;
	}		
}
