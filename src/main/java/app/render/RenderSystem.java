package app.render;

import ads.item.ImageLoader;
import ads.config.AppEngine;
import app.element.RenderContext;
import app.scene7.SceneLayout;

public abstract class RenderSystem extends SceneLayout
{
	private static RenderSystem current;

  protected RenderSystem(AppEngine env, ImageLoader rb, app.element.RenderContext context, int[][] units)
  {
    super(env, rb, context, units);
		// Set after the superclass constructor finishes, so the most recently constructed instance
		// wins.
		current = this;
	}

	public abstract int transform(int frameMode);
}
