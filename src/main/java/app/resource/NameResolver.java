package app.resource;

/**
 * Resolves the name of a resource for a given resource type.
 */
public interface NameResolver
{
  /**
   * The type comes first, unlike in ResourceBank.resolveName.
   */
  String resolveName(int resourceTypeFlag, String name);
}
