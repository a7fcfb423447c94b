package game.render;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.sort.FilteredSink;
import ads.util.ObjectBlockList;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.PickState3D;
import app.geom3d.Ray3D;
import app.geom3d.SortedSampleBuffer;

import app.transform.Matrix4;
import app.transform.Transform;
import app.transform.Transform4;

/**
 * Static helpers for {@link Paintable} objects.
 */
public class RenderUtil
{
/**
 * Locate the surface with the largest extent along the given axis.
 * 
 * @param plist
 *            The source list.
 * @param axis
 *            The axis.
 * @return The index of the maximum surface, or -1 if there is none.
 */
public static int indexOfMax( ObjectBlockList plist , int axis )
{
	// The loop stops after amt Paintable entries, so the list must hold at least that many.
	int amt = plist.getNonNullCount();
	int lastIdx = -1;
	float lastIdxVal = 0;
	for ( int i = 0 , j = 0 ; j < amt ; i++ )
	{
		Object test = plist.get( i );
		if ( test instanceof Paintable )
		{
			Paintable node = ( Paintable ) test;
			BoundingBox quad = node.getBoundsNode();
			if ( quad != null )
			{
				float area = quad.getExtent( axis );
				// A strict comparison keeps the earliest of equal extents. Extents of 0 or less
				// are never chosen, so all-zero extents give -1.
				if ( area > lastIdxVal )
				{
					lastIdx = i;
					lastIdxVal = area;
				}
			}

			j++;
		}
	}
	return lastIdx;
}

/**
 * @return The largest extent along the axis of any element in this list, or 0.
 */
public static float maxValue( ObjectBlockList plist , int axis )
{
	int result = indexOfMax( plist , axis );
	if ( result != -1 )
	{
		BoundingBox test = ( ( Paintable ) plist.get( result ) ).getBoundsNode();
		// The box is not null, since indexOfMax only picks nodes with bounds.
		return test.getExtent( axis );
	} else
	{
		return 0;
	}
}

/**
 * @return The sum of the extents along the axis of all elements in this list.
 */
public static float sumValues( ObjectBlockList plist , int axis )
{
	int amt = plist.getNonNullCount();
	float result = 0;
	for ( int i = 0 , j = 0 ; j < amt ; i++ )
	{
		Object test = plist.get( i );
		if ( test instanceof Paintable )
		{
			Paintable node = ( Paintable ) test;
			BoundingBox quad = node.getBoundsNode();
			if ( quad != null )
			{
				result += quad.getExtent( axis );
			}

			j++;
		}
	}
	return result;
}

/**
 * Set the bounds of the target from a 2D rectangle.
 */
public static void attachShape( Paintable target , BoundingBox2 rect )
{
	BoundingBox box = BoundingBox.obtainPooled();
	box.setFromRectUnitZ( rect );
	target.setBoundsNode( box );
	// The pooled box is recycled right after the call, so the target must copy it rather than keep
	// it.
	BoundingBox.recyclePool();
}

/**
 * Set the bounds of the target to a rectangle.
 * 
 * @param w
 *            The width of this rectangle, or Float.MAX_VALUE for no limit.
 * @param h
 *            The height of this rectangle, or Float.MAX_VALUE for no limit.
 */
public static void setRect( Paintable target , float x , float y , float w , float h )
{
	BoundingBox bbox = BoundingBox.obtainPooled();
	// Width and height become the far corner, for example x 10 and w 5 give 15. Float.MAX_VALUE is
	// passed through unchanged.
	bbox.setFromRect2D( x , y , w == Float.MAX_VALUE ? Float.MAX_VALUE : w + x ,
			h == Float.MAX_VALUE ? Float.MAX_VALUE : h + y );
	target.setBoundsNode( bbox );
	BoundingBox.recyclePool();
}

private static int poolDepth;
/**
 * Slot 0 holds the outermost ray. Each nested non-identity transform takes one more slot, so at
 * most 15 such levels fit.
 */
private static final Ray3D[] rayPool = new Ray3D[ 16 ];
private static final Transform4 scratch = new Matrix4();
private static final float[] floatBuffer = new float[ 4 ];
static
{
	for ( int i = 0 ; i < 16 ; i++ )
	{
		rayPool[ i ] = new Ray3D();
	}
}

/**
 * Draw the target with the view ray transformed by {@code transform}. The outermost call stores the
 * ray; nested calls work from that stored ray.
 */
public static void drawWithTransform( Paintable target , Transform transform , Ray3D ray ,
		FilteredSink sink )
{
	// A null or identity transform reuses slot 0 without copying.
	boolean isRoot = transform == null || transform.isIdentity();
	boolean visited = poolDepth == 0;
	if ( visited == true )
	{
		rayPool[ 0 ].copyFrom( ray );
		poolDepth++;
	}
	if ( isRoot == true )
	{
		ray = rayPool[ 0 ];
	} else
	{
		ray = rayPool[ poolDepth++ ];
		// Every level starts from the outermost ray, not its parent's, so transforms do not
		// accumulate across nesting.
		ray.copyFrom( rayPool[ 0 ] );
		Transform m = scratch;
		// scratch and the pool are shared static state, so calls must not run concurrently.
		m.applyTransform( transform );
		m.invertInPlace();
		ray.transform( m );
	}

	target.draw( ray , sink );
	if ( isRoot == false )
	{
		poolDepth--;
	}
	// The decrements undo the increments, so poolDepth is back to 0 after the outermost call.
	if ( visited == true )
	{
		poolDepth--;
	}
}

/**
 * Add {@code target} to {@code buf} if it is visible. A {@link SortedSampleBuffer} gets
 * {@code norm} as the sort key, and a {@link PickState3D} also gets the {@code eye} position.
 */
public static void drawEffect( Paintable target , VecF3D eye , float norm , FilteredSink buf ,
		int orient )
{
	if ( target.isVisible() == true )
	{
		if ( buf instanceof SortedSampleBuffer )
		{
			// Slot 0 is the sort key. For a PickState3D, slots 1 to 3 get the eye position. The
			// array is shared, so insert must read it before the next call.
			float[] heap = floatBuffer;
			heap[ 0 ] = norm;
			if ( buf instanceof PickState3D )
			{
				eye.copyToArray( heap , 1 );
			}

			( ( SortedSampleBuffer ) buf ).insert( target , heap );

		} else
		{
			buf.store( target );
		}
	}
}
}
