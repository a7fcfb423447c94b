package game.render;

import ads.sort.FilteredSink;

import app.geom3d.BoundingBox;
import app.geom3d.Ray3D;

/**
 * A basic drawable node with optional bounds.
 */
public interface Paintable
{
/**
 * Resets this node.
 */
public void reset();

/**
 * @return True if this node is visible and should be drawn.
 */
public boolean isVisible();

/**
 * @param bounds
 *            The new bounds of this node.
 */
public void setBoundsNode( BoundingBox bounds );

/**
 * @param ray
 *            The view ray.
 * @param sink
 *            The active buffer.
 */
public void draw( Ray3D ray , FilteredSink sink );

/**
 * @return The bounds associated with this node, or null.
 */
public BoundingBox getBoundsNode();
}
