package app.geom3d;

/**
 * Base class for solid 3D shapes
 */
public abstract class Solid3D extends Shape3D
{
}
