/*
 * Pairs a name with an arbitrary data object and an age counter; matches compares names by value
 * and returns false for a null argument.
 */
package unnamed;

public final class NamedEntry
{
  public String name;
  
  public Object data;
  
  public byte age = 0;
  
  public NamedEntry() {}
  
  public NamedEntry(String name)
  {
    this.name = name;
  }
  
  public final boolean matches(String name)
  {
    if (name == null) {
      return false;
    }
    return this.name.equals(name);
  }
}
