/*
 * An actor that draws nothing and does nothing per tick. When it interacts with a Role, it calls
 * that Role's selectDead with an index chosen by the Role's phase. The first onBump sets its
 * active flag, and isDone reports that flag. The plain constructor loads an icon as a one-frame
 * sprite; the copy constructor shares a template's sprite, overlay and location.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Glove extends Actor
{

    public Glove()
    {
        try
        {
            Image img = Image.createImage("/images/item01_icon.png");
            this.sprite = new Sprite(img, img.getWidth(), img.getHeight());
            this.state = 4;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public Glove(Actor template)
    {
        // Speed, dead and active are reset. Timer and state are then taken from the template along
        // with its sprite, overlay and location.
        resetFields();
        this.sprite = template.sprite;
        this.overlay = template.overlay;
        this.location = template.location;
        this.timer = template.timer;
        this.state = template.state;
    }

    private void resetFields()
    {
        this.speed = 0;
        this.dead = false;
        this.active = false;
        this.timer = 0;
        this.state = 4;
    }

    @Override
    public boolean update()
    {
        return dead;
    }

    @Override
    public void paint(Graphics g, int screenX, int screenY)
    {
    }

    @Override
    public boolean handleCommand(String label)
    {
        return false;
    }

    @Override
    public void interact(Role actor)
    {
        // Phase 8 selects 2, phase 2 selects 1, and phases 4 and 6 both select 3, differing only
        // in the flag passed to setPressed. Any other phase leaves the Role untouched.
        if (actor.phase == 8)
        {
            actor.selectDead(2, false);
        }
        else if (actor.phase == 4)
        {
            actor.selectDead(3, false);
            actor.setPressed(false);
        }
        else if (actor.phase == 2)
        {
            actor.selectDead(1, false);
        }
        else if(actor.phase == 6){
            actor.selectDead(3, false);
            actor.setPressed(true);
        }
    }

    @Override
    public void onHit(Role actor)
    {
    }

    @Override
    public void onEvent(Role actor)
    {
    }

    @Override
    public void onBump(Role actor)
    {
        if (dead){
            onEvent(actor);
        }
        // The flag is set on every bump, whether or not the glove is dead.
        active = true;
    }

    /**
     * This stays true once any bump has happened; within this class only resetFields, run by the
     * copy constructor, sets active back to false.
     */
    public boolean isDone()
    {
        return active;
    }
}
