package app.resource;

import java.io.IOException;

/**
 * Resource.loadData calls saveResource and Resource.saveData calls loadResource. Implementations
 * report back through Resource.setState.
 */
public interface ResourceLoader
{
  void reload();

  void loadResource(Resource requestHandler, Object data, ResourceInfo contentInfo)
		throws IOException;

  void saveResource(Resource requestHandler)
		throws IOException;

  boolean supportsType(int typeFlag);

  String getExtension(int typeFlag);

  String[] getTypeNames(int typeFlag);
}
