/*
 * Draws page items as a PageLayer does, and after the default drawing passes the item's bounds to
 * a FrameSprite for the item named "BGSky". That sprite is the first child of the context's first
 * child. The first child is then marked for update.
 */
package app.level;

import app.effects.AbstractEntityFactoryScene;
import app.effects.ItemDef;
import app.effects.ItemSet;
import app.effects.PageLayer;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import ads.item.FrameSprite;
import game.launcher.RailConstraint;

public class SkyBackground extends PageLayer
  {
  public SkyBackground( AbstractEntityFactoryScene par, int sink, int objID,
                         final RailConstraint boundsRect, final ItemSet amInfo )
    {
    super( par, sink, objID, boundsRect, amInfo );
    }

  @Override
  protected void onPageItemDraw( ItemDef item, SceneNode context,
                                   BoundingBox bbox )
    {
    super.onPageItemDraw( item, context, bbox );

    final String HOT_SPOT = "BGSky";
    if (HOT_SPOT.equals( item.getName() ))
        {
        SceneNode vtx0 = context.childAt(0);
        FrameSprite globalLightning =
                              (FrameSprite) vtx0.childAt(0);
        // The sprite's mode is forced to 1 while the bounds are set and is restored afterwards; if
        // it is already 1, neither switch runs.
        int lightningFrameNumber = globalLightning.getMode3();
        if (lightningFrameNumber != 1)
          globalLightning.setMode4(1);
        globalLightning.setBoundsNode(bbox);
        if (lightningFrameNumber != 1)
          globalLightning.setMode4(lightningFrameNumber);
        vtx0.markNeedsUpdate();
        }
    }
  }
