/*
 * Screen layer bound to the context's app host and renderer, with a ScreenUpdater child.
 * createObject builds an AppScreen for mode 1900, casting backTarget to ScreenParams, and passes
 * other modes to the base class. openScreen casts whatever newObjectWith returns, so its cast
 * holds for mode 1900. ScreenUpdater gives each offered AppScreen other than screen 1900 slot
 * buffers from the renderer's layers 1 and 0, chosen by flags 32768 and 65536. It returns 0 for
 * every object.
 */
package ads.config;

import ads.loader.GameScene;
import ads.loader.UiScene;
import ads.sort.Sink;
import app.scene5.SceneLayerBase;

public abstract class ScreenHost extends SceneLayerBase {

   public ScreenHost(BaseScene context) {
      super(context.getAppHost(), context.getAppHost().getScreen().getRenderHost());
      addChild(new ScreenUpdater());
      setContext(getDisplayConfig().getWidget());
   }

   @Override
   protected Object createObject(int mode, int kind, Object backTarget) {
      Object result;
      if (mode == 1900)
         result = new AppScreen(this, mode, kind, (ScreenParams)backTarget);
      else
         result = super.createObject(mode, kind, backTarget);
      return result;
   }

   public final BaseScene getApp() {
      return getContext().getController();
   }

   public final UiScene getDisplayConfig() {
      return getContext().getScreen();
   }

   public final AppScreen openScreen(int mode, int kind, ScreenParams params) {
      AppScreen result = (AppScreen)newObjectWith(mode, kind, params);
      return result;
   }

   class ScreenUpdater extends Sink {
      @Override
      public int offer(Object obj) {
         if (obj instanceof AppScreen) {
            AppScreen currentScreen = (AppScreen)obj;
            if (currentScreen.first() != 1900) {
               GameScene currentLayer = currentScreen.getCurrentLayer();
               int flags = 32768;
               if (currentLayer.containsAnyAt(3, flags))
                  currentLayer.setSlotBuffer(1, currentScreen.getRenderer().getLayer(1));
               flags = 65536;
               if (currentLayer.containsAnyAt(3, flags))
                  currentLayer.setSlotBuffer(0, currentScreen.getRenderer().getLayer(0));
            }
         }
         return 0;
      }
   }
}
