package game.render;

import ads.render.BitFlags;
import ads.render.FlagUtils;
import ads.sort.Copyable;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingSphere;
import app.geom3d.Ray3D;
import app.geom3d.Shape;
import app.geom3d.ShapeMath;

import app.transform.Transform;

/**
 * A node with an optional outline sphere (style bit 1), fill sphere (style bit 2) and bounding box
 * (style bit 4).
 */
public class ShapeNode extends BitFlags implements Copyable
{
/**
 * The bounding box.
 */
protected BoundingBox bounds;

/**
 * The outline sphere.
 */
protected BoundingSphere outlineStyle;

/**
 * The fill sphere.
 */
protected BoundingSphere fillStyle;

/**
 * Construct a shape node with all three shapes.
 */
public ShapeNode()
{
	// 7 is 1 | 2 | 4: outline sphere, fill sphere and bounding box.
	this( 7 );
}

protected ShapeNode( int flg )
{
	setStyleMask( flg );
}

/**
 * Construct an exact clone.
 */
public ShapeNode( ShapeNode other )
{
	copyFrom( other );
	set( other.getBits() );
}

/**
 * Clone the shapes of {@code other} into this node.
 */
private void copyFrom( ShapeNode other )
{
	outlineStyle = ( BoundingSphere ) Shape.cloneInto( other.outlineStyle , outlineStyle );
	fillStyle = ( BoundingSphere ) Shape.cloneInto( other.fillStyle , fillStyle );
	bounds = ( BoundingBox ) Shape.cloneInto( other.bounds , bounds );
}

/**
 * Creates the shape if {@code ctl} is set and it is missing, or drops it if {@code ctl} is not set,
 * setting or clearing {@code shapeField} to match.
 * 
 * @param src
 *            The current shape, or null.
 * @param ctl
 *            True to keep or create the shape, false to drop it.
 * @param shapeField
 *            The style bit of the shape.
 * @param shapeMode
 *            The kind of shape to create.
 * @return The resulting shape, or null.
 */
private Shape cloneContainer( Shape src , boolean ctl , int shapeField , int shapeMode )
{
	Shape toApply = src;
	if ( ctl == true )
	{
		if ( src == null )
		{
			// Mode 0 makes a sphere and mode 1 a box. The bit is set only when a shape is created,
			// and cleared only when an existing one is dropped, so field and bit stay in step.
			toApply = ShapeMath.createShape( shapeMode , 4 );
			set( shapeField );
		}
	} else if ( src != null )
	{
		clear( shapeField );
		toApply = null;
	}
	return toApply;
}

protected void attachBounds( BoundingSphere sph , BoundingBox boxView )
{
	sph.setFromBox( boxView );
}

/**
 * @return The bounding box for this node.
 */
public final BoundingBox getBounds()
{
	return bounds;
}

/**
 * @return The fill sphere.
 */
public final BoundingSphere getFillStyle()
{
	return fillStyle;
}

/**
 * Evaluate the ray intersection for this object.
 */
public float computeDistance( Ray3D ray )
{
	float result = Float.MAX_VALUE;
	if ( outlineStyle != null )
	{
		result = outlineStyle.intersectRay( ray , null );
		// The outline sphere acts as a first test. Only on a hit does the box distance replace it.
		// Float.MAX_VALUE means a miss.
		if ( result != Float.MAX_VALUE && bounds != null )
		{
			result = bounds.rayIntersection( ray , null );
		}
	} else if ( bounds != null )
	{
		result = bounds.rayIntersection( ray , null );
	}
	return result;
}

/**
 * Set the bounding box of this node. A null box either drops the bounds (flag 16) or zeroes them.
 */
public void setBounds( BoundingBox rect )
{
	BoundingBox val = bounds;
	boolean ctl = rect == null;

	if ( ctl == true )
	{
		// With flag 16 the box is dropped and bit 4 is cleared. Otherwise the existing box is
		// zeroed in place, so bounds must not be null here.
		if ( containsAny( 16 ) == true )
		{
			val = ( BoundingBox ) ensureStyle( 4 , false );
		} else
		{
			val.setZero();
		}
	} else
	{
		// With flags 8 and 16 set and bit 1 of the box's outcode set, the box is dropped instead
		// of copied.
		if ( containsAny( 8 ) && ( rect.outcode() & 1 ) != 0 && containsAny( 16 ) )
		{
			ensureStyle( 4 , false );
			return;
		}

		// The box is created only when missing and then filled from rect, so the node never holds
		// rect itself.
		if ( val == null )
		{
			val = ( BoundingBox ) ensureStyle( 4 , true );
		}

		// Copy the bounding box over.
		val.copyFrom( rect );
	}
}

/**
 * Fit the outline sphere to the bounds, or drop it if there are no bounds.
 */
public void updateOutline()
{
	if ( bounds == null )
	{
		ensureStyle( 1 , false );
	} else
	{
		if ( outlineStyle == null )
		{
			ensureStyle( 1 , true );
		}
		attachBounds( outlineStyle , bounds );
	}
}

/**
 * Set the bounding box and then update the outline sphere from it.
 */
public void setBoundsAndUpdate( BoundingBox rect )
{
	// Bounds go first so the outline is fitted to, or dropped with, the new box.
	setBounds( rect );
	updateOutline();
}

/**
 * Create or drop one of the shapes.
 * 
 * @param shp
 *            2 for the fill sphere, 4 for the bounding box, anything else for the outline sphere.
 * @param ctl
 *            True if to be added.
 * @return The resulting shape, or null.
 */
protected Shape ensureStyle( int shp , boolean ctl )
{
	// Each result is written back to its field so the field stays null exactly when its bit was
	// cleared.
	Shape val;
	switch ( shp )
	{
	case 2:
		val = fillStyle;
		val = cloneContainer( val , ctl , 2 , 0 );
		fillStyle = ( BoundingSphere ) val;
		break;
	case 4:
		val = bounds;
		val = cloneContainer( val , ctl , 4 , 1 );
		bounds = ( BoundingBox ) val;
		break;
	default:
		val = outlineStyle;
		val = cloneContainer( val , ctl , 1 , 0 );
		outlineStyle = ( BoundingSphere ) val;
		break;
	}
	return val;
}

public void setStyleMask( int m )
{
	// If m already equals the current bits, nothing changes. Otherwise shapes whose bit is absent
	// from m are dropped.
	if ( getBits() != m )
	{
		ensureStyle( 1 , FlagUtils.containsAll( m , 1 ) );
		ensureStyle( 2 , FlagUtils.containsAll( m , 2 ) );
		ensureStyle( 4 , FlagUtils.containsAll( m , 4 ) );

	}
}

/**
 * Copy the outline sphere into the fill sphere and apply {@code surface} to it, if given. Without
 * an outline sphere the fill sphere is dropped.
 */
public void copyOutlineTo( Transform surface )
{
	if ( outlineStyle == null )
	{
		if ( fillStyle != null )
		{
			ensureStyle( 2 , false );
		}
	} else
	{
		if ( fillStyle == null )
		{
			ensureStyle( 2 , true );
		}
		// The values are copied field by field so the fill sphere stays a separate object, and the
		// transform below changes only it.
		fillStyle.centerX = outlineStyle.centerX;
		fillStyle.centerY = outlineStyle.centerY;
		fillStyle.centerZ = outlineStyle.centerZ;
		fillStyle.radius = outlineStyle.radius;
		if ( surface != null )
		{
			surface.visit( fillStyle );
		}
	}
}

/**
 * Returns an exact clone.
 */
@Override
public Object copy()
{
	return new ShapeNode( this );
}
}
