package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item effect that calls addLife on the role that uses it
 */
public final class OneUp extends Actor
{
    /**
     * New items start in state 8.
     */
    public OneUp( )
    {
        state = 8;
    }

    //-------------------------------------------------------------------------

    /**
     * Copies sprite, overlay, location, timer and state of another actor
     *
     * @param e actor to copy
     */
    public OneUp( final Actor e )
    {
        // Reset runs first, so speed, dead and active keep their reset values, while sprite,
        // overlay, location, timer and state come from e. The sprite and overlay references are
        // shared with e.
        resetState();
        sprite = e.sprite;
        overlay = e.overlay;
        location[0] =e.location[0];
        location[1] =e.location[1];
        timer = e.timer;
        state = e.state;
    }

    //-------------------------------------------------------------------------

    private void resetState( )
    {
        speed = 0;
        dead = active = false;
        timer =0;
        state = 8;
    }

    public final boolean update()
    {
        return dead;
    }

    //-------------------------------------------------------------------------

    public final void paint( final Graphics g, final int positionX, final int positionY )
    {
    }

    //-------------------------------------------------------------------------

    public final void onBump( final Role other )
    {
        // onEvent is empty here, so a bump only sets active.
        if( dead )
        {
            onEvent( other );
        }
        active = true;
    }

    //-------------------------------------------------------------------------

    public final void onHit( final Role other )
    {
    }

    //-------------------------------------------------------------------------

    public final boolean handleCommand( final String command )
    {
        return false;
    }

    //-------------------------------------------------------------------------

    public final void onEvent( final Role other )
    {
    }

    //-------------------------------------------------------------------------

    public final boolean isDone()
    {
        // done once used
        return dead;
    }

    //-------------------------------------------------------------------------

    public final void interact( final Role other )
    {
        // Setting dead makes isDone true, and pushBomb then drops the item after this single
        // use.
        other.addLife();
        dead = true;
    }
}
