/*
 * Reads a two-byte record, a type followed by a parameter, and forwards the parameter to the
 * matching selector on a Role, GridSprite or Cell. On a Role, types 0 to 6 map in order to idle,
 * walk, hit, jump, fall, dead and skill. Any other type leaves the target unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionEntry
{
  public byte type = 0;
  public byte param = 0;
  
  public ActionEntry(DataInputStream data)
  {
    readFrom(data);
  }
  
  private void readFrom(DataInputStream data)
  {
    // A failed read keeps whatever was read before it: a stream that ends after one byte sets type
    // and leaves param at 0, and an empty stream leaves type 0, which applyTo treats as idle.
    try
    {
      this.type = data.readByte();
      this.param = data.readByte();
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
    }
  }
  
  public final void applyTo(Role role)
  {
    switch (this.type)
    {
      case 0: 
        role.selectIdle(this.param, false);
        return;
      case 1: 
        role.selectWalk(this.param, false);
        return;
      case 2: 
        role.selectHit(this.param, false);
        return;
      case 3: 
        role.selectJump(this.param, false);
        return;
      case 4: 
        role.selectFall(this.param, false);
        return;
      case 5: 
        role.selectDead(this.param, false);
        return;
      case 6: 
        role.selectSkill(this.param, false);
        return;
    }
  }
  
  public final void applyTo(GridSprite sprite)
  {
    // GridSprite and Cell handle only types 0 to 3; higher types do nothing on them.
    switch (this.type)
    {
      case 0: 
        sprite.playIdle(this.param);
        return;
      case 1: 
        sprite.playWalk(this.param);
        return;
      case 2: 
        sprite.playAttack(this.param);
        return;
      case 3: 
        sprite.playHurt(this.param);
        return;
    }
  }
  
  public final void applyTo(Cell cell)
  {
    switch (this.type)
    {
      case 0: 
        cell.selectIdle(this.param);
        return;
      case 1: 
        cell.selectWalk(this.param);
        return;
      case 2: 
        cell.selectAttack(this.param);
        return;
      case 3: 
        cell.selectHurt(this.param);
        return;
    }
  }
}
