package unnamed;

/**
 * Stateless: each overload sets a flag on the given role or actor, and no payload is read for it.
 */
public final class Unlocks
{
  public static void enable(Role role)
  {
    role.frozen = true;
  }
  
  public static void enable(GridSprite data3)
  {
    data3.stateChanged = true;
  }
  
  public static void enable(Cell data2)
  {
    data2.done = true;
  }
}
