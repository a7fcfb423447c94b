/*
 * Abstract base for BorderShape subclasses that also act as ChildProvider; both constructors only
 * delegate to BorderShape.
 */
package app.render3;

import ads.item.BorderShape;

import app.element.ChildProvider;
import app.element.RenderContext;

public abstract class BaseShape extends BorderShape implements ChildProvider
{
	public BaseShape(RenderContext owner, int w, int h, int mirrorFlags)
	{
		super(owner, w, h, mirrorFlags);
	}
	
	public BaseShape(BaseShape t)
	{
		super(t);
	}
}
