/*
 * Exposes a name that tile filters and name collectors read through getName3.
 */
package tile;

public interface Named
{
  public String getName3();
}
