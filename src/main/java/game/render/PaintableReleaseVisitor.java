/*
 * Sink that resets each offered Paintable, skips other objects and always returns 0.
 */
package game.render;

import ads.sort.Sink;

public class PaintableReleaseVisitor extends Sink
{
@Override
public int offer( Object o )
{
	if ( o instanceof Paintable )
	{
		Paintable p = ( Paintable ) o;
		p.reset();
	}
	return 0;
}
}
