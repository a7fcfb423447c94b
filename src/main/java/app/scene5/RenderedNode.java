/*
 * Scene node that holds an optional widget and keeps the widget's rectangle in step with the node:
 * each bounds change passes the box's minimum corner and size, cast to int, to the widget.
 */
package app.scene5;

import app.geom3d.BoundingBox;
import app.layout.AbstractWidget;
import app.layout.WidgetProvider;

public class RenderedNode extends SceneNode implements WidgetProvider
{
AbstractWidget renderer;

public RenderedNode( SceneLayerBase sc )
{
	this( sc , 21 , 0 );
}

public RenderedNode( SceneLayerBase sc , int m , int n )
{
	super( sc , m , n );
}

@Override
public final AbstractWidget getWidget()
{
	return renderer;
}

public final void setRenderer( AbstractWidget wid )
{
	renderer = wid;
}

@Override
protected void onBoundsChanged( BoundingBox tempSlot )
{
	// Reading the field once means the null check and the call use the same widget.
	AbstractWidget r = renderer;
	if ( r != null )
	{
		// The casts truncate toward zero; a minX of 3.7 gives x 3.
		r.setBoundsRect( ( int ) tempSlot.minX , ( int ) tempSlot.minY , ( int ) tempSlot.getSizeX() ,
				( int ) tempSlot.getSizeY() );
	}
}
}
