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

	/**
	 * The renderer's data type for one of the engine's array type codes (0 byte, 1 short, 4 float,
	 * 66 fixed, 128 unsigned byte, 129 unsigned short).
	 */
	public abstract int getDataType(int type);
}
