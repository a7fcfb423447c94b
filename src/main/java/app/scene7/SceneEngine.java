/*
 * Render context that creates one stroke style and one text style when it is built. Nodes read
 * these as their static defaults, and SceneMerger drops node styles that equal them.
 */
package app.scene7;

import ads.config.AppEngine;

import app.element.RenderContext;

public abstract class SceneEngine extends RenderContext {

   protected final StrokeStyle strokeStyle;
   protected final LineStyle textStyle;


   protected SceneEngine(AppEngine engine)
   {
      super(engine);
      strokeStyle = (StrokeStyle) newObject(409);
      textStyle = (LineStyle) newObject(410);
   }


   // public:

   public final StrokeStyle getStrokeStyle()
   {
      return strokeStyle;
   }


   public final LineStyle getTextStyle()
   {
      return textStyle;
   }
}
