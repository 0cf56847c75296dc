package unnamed;

/**
 * Stateless, with no payload: stops the current move of a role or a sprite.
 */
public final class Marker
{
  public static void mark(Role role)
  {
    role.resetAction();
  }
  
  public static void mark(GridSprite sprite)
  {
    sprite.resetAction();
  }
}
