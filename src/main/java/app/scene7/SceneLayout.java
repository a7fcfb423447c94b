/*
 * Abstract renderer base that only forwards its arguments; note that the image loader and the
 * render context swap places in the super call.
 */
package app.scene7;

import ads.config.AppEngine;
import ads.item.ImageLoader;

import app.element.AbstractRenderer;
import app.element.RenderContext;

public abstract class SceneLayout extends AbstractRenderer {

   protected SceneLayout(AppEngine engine, ImageLoader imageLoader, RenderContext renderContext, int[][] formats)
   {
      super(engine, renderContext, imageLoader, formats);
   }
}
