/*
 * Implemented by data that Resource.saveData hands to writeResource together with its
 * ResourceInfo.
 */
package app.resource;

public interface HasResourceInfo
{
  ResourceInfo getResourceInfo();
}
