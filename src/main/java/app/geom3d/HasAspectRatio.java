/*
 * Lets callers read height over width and its inverse.
 */
package app.geom3d;

public interface HasAspectRatio {
  float getAspectRatio();
  float getInverseAspectRatio();
}
