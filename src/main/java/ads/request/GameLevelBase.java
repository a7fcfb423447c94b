/*
 * Adds to a level a physics model built from its world. The model is built once the base
 * constructor has finished, and rebuilt on every resetState after the camera, children and the
 * context pool have been torn down.
 */
package ads.request;

import app.geom3d.BoundingBox;
import app.level2.LevelData;

public abstract class GameLevelBase extends GameLevel
{
   private LevelData physicsWorld2;

   public GameLevelBase(final MapLoaderBase host, final int levelType, final GameLevel2 settings,
                        final Quota attachedConfig, final String tag, final LevelProgress progScheme, 
                        final Choice callbackItem)
   {
      super(host, levelType, settings, attachedConfig, tag, progScheme, callbackItem);

      initPhysics();
   }
   
   @Override
   public void resetState()
   {
      super.resetState();
      setSceneCamera(null);
      physicsWorld2 = null;
      destroyChildren();
      this.getGameContext().releasePool();
      clear(524288);
      initPhysics();
   }
   
   protected final LevelData getPhysicsWorld2()
   {
      return physicsWorld2;
   }
   
   protected final BoundingBox getBody3()
   {
      return createBody(this.getPhysicsWorld2());
   }

   protected abstract BoundingBox createBody(final LevelData env);

   protected void initPhysics()
   {
      // Casts the context to MapLoaderBase and the world to LayeredLevel, so other types throw
      // ClassCastException; a selectable world gets no model, and getBody3 then passes null to
      // createBody.
      MapLoaderBase ctx = (MapLoaderBase) this.getGameContext();
      final GameLevel2 state = (LayeredLevel) this.getWorld();
      final int id = state.getId();
      if (!state.isSelectable())
      {
         physicsWorld2 = ctx.applyModel(id, state, false);
      }
   }
}
