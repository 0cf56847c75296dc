/*
 * Sets the done flag on a Role, GridSprite or Cell.
 */
package unnamed;

public final class Unlocks
{
  public static void enable(Role role)
  {
    role.done = true;
  }
  
  public static void enable(GridSprite sprite)
  {
    sprite.done = true;
  }
  
  public static void enable(Cell cell)
  {
    cell.done = true;
  }
}
