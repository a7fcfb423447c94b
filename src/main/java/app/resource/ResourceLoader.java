package app.resource;

import java.io.IOException;

/**
 * Resource.loadData calls readResource and Resource.saveData calls writeResource. Implementations
 * report back through Resource.setState.
 */
public interface ResourceLoader
{
  void reload();

  void writeResource(Resource requestHandler, Object data, ResourceInfo contentInfo)
		throws IOException;

  void readResource(Resource requestHandler)
		throws IOException;

  boolean supportsType(int typeFlag);

  String getExtension(int typeFlag);

  String[] getTypeNames(int typeFlag);
}
