/*
 * Fills up to eleven child slots with layers describing one DimensionedEntity. The layers are a
 * portrait (slot 0, from the overridable createPortrait), an optional HUD image (5), a name (1), a
 * header and row-sum pair (2 and 3), a prompt object (8) and an optional choice node (10). The
 * entity's totals are collected by visiting it into a fresh SampleStats. The isFirstLocked result
 * then selects between two endings: a "span/weight" label in slot 4, or a caption, a backing image
 * and a shortfall message built from the caller's bulk stats in slots 6, 7 and 9. The compact flag
 * suppresses the name for non-winners.
 */
package ads.auction;

import app.format.LiteralPart;
import app.scene.ContentNode;
import app.scene5.SceneNode;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.request.SampleStats;
import game.launcher.DimensionedEntity;
import strutil.TextUtils;
import text.layout.TextLayout;

/**
 * Warning dialog.
 */
abstract public class ItemSlotWidget extends ContentNode {
    private final boolean compact ;

    public ItemSlotWidget(AbstractLevelScene level, int key,
            int extra, boolean compact_) {
        super(level, key, extra) ;
        compact = compact_ ;
        
        // Eleven slots cover indices 0 to 10, which buildTextLayers addresses directly.
        initCapacity(11, false) ;

        setAt(2, 128) ;
    }    
    
    /**
     * Add the layers describing the given entity.
     */
    protected void buildTextLayers(DimensionedEntity player, SampleStats bulk,
            TrackGroup palette, ImageFragment frag, ImageFragment back,
            ImageFragment caption, ImageFragment back2, SceneNode choice,
            boolean drawWinner) {
        final AbstractLevelScene scene = getOwner3() ;
        final RasterImage raster = palette.firstTypedValue() ;
        final int id = player.getIndex() ;
        // isFirstLocked is true for an open set (its first level carries the unlock mark).
        final boolean isSigned = player.isFirstLocked() ;
        final boolean isWinner = player.containsAny(1) ;

        final float scale = scene.getUiScale() ;
        final SampleStats s2 = new SampleStats(player.getTitle()) ;
        // s2 accumulates the entity's totals (sumRows, sumSpan, sumWeight), which the labels below
        // print.
        player.visitAll(s2) ;
        
        // The index is clamped to the fragment's last frame: an id of 5 with 3 frames draws frame
        // 2.
        setChildAt(0, createPortrait(palette, frag,
                Math.min(id, frag.getCount() - 1),
                scale, isSigned)) ;        

        if (back != null) {
            final QuadSprite hud = scene.newLayerBuffer() ;            
            // The same clamping is applied to the HUD fragment.
            final int s3 = Math.min(id, back.getCount() - 1) ;
            hud.drawFragmentScaled(raster, back, s3, 1, scale) ;
            setChildAt(5, hud) ;
        }
        
        // display name
        if (!(compact && !isWinner)) {
            player.getLabel() ;
            // Winners show their title and others their label; when compact is set, non-winners
            // get no slot 1 name at all.
            final String name = isWinner ? player.getTitle() : player.getLabel() ;
            final TextLabel label = scene.getText() ;
            label.attach(new LiteralPart(name), scene.getEntry(4), 36) ;
            setChildAt(1, label) ;
        }
        final TextLayout style = getTextStyle() ;

        // add any label
        final SampleStats s5 ;
        // Slots 2 and 3 get a header from a string part plus the row total, but only for a signed
        // entity or when drawWinner is requested.
        if (isSigned || drawWinner) {
            final TextLabel t3, t4 ;
            t3 = scene.getText() ;
            t4 = scene.getText() ;
            t3.attach(scene.createIntPart(1935896434), scene
                    .getEntry(14), 36) ;
            t3.reset() ;
            
            // s5 is s2 on both paths, so every later sum comes from the entity's own visited
            // stats.
            s5 = s2 ;
            t4.attach(new LiteralPart(Integer.toString(s5.sumRows)),
                    style, 36) ;
            t4.reset() ;
            setChildAt(2, t3) ;
            setChildAt(3, t4) ;
        } else {
            s5 = s2 ;            
        }

        // The prompt object is created and placed in slot 8 on every call, whatever the entity's
        // state.
        final SceneNode prompt = (SceneNode)scene.newObject(604) ;
        prompt.reset() ;
        setChildAt(8, prompt) ;
        
        if (isSigned) {
            final TextLabel ts = scene.getText() ;
            // The label reads sumSpan over sumWeight; for example, 3 and 10 give "3/10".
            final String contents = Integer.toString(s5.sumSpan) + "/"
                    + Integer.toString(s5.sumWeight) ;
            ts.attach(new LiteralPart(contents), style, 36) ;
            ts.reset() ;
            
            setChildAt(4, ts) ;
        } else {
            // paint backdrop behind label
            if (caption != null) {
                final SceneNode ts2 = scene.newBuffer(raster,
                        caption, scale) ;
                setChildAt(6, ts2) ;
            }
            
            // backing texture
            SceneNode prefix = scene.newBuffer(raster, back2, scale) ;
            setChildAt(7, prefix) ;

            final TextLabel ts3 = scene.getText() ;
            // The shortfall compares the entity's depth with the caller's bulk span rather than
            // s2: a depth of 12 against a span of 9 gives 3, and any span at or above the depth
            // gives 0.
            final int shortfall = Math.max(0, player.getDepth() - bulk.sumSpan) ;
            final String word = scene.getStringTable().getString(1953458031) ;
            final String message = TextUtils.format(word, new Integer(shortfall)) ;
            ts3.attach(new LiteralPart(message), style, 36) ;
            setChildAt(9, ts3) ;
        }

        if (choice != null) {
            setChildAt(10, choice) ;
        }
    }

    /**
     * Call-out to subclass.
     * 
     * @param palette
     * @param frag
     * @param siteIndex
     * @param scale
     * @param signed
     * @return the scene
     */
    protected SceneNode createPortrait(TrackGroup palette,
            ImageFragment frag, int siteIndex, float scale, boolean signed) {
        // The default portrait draws frame siteIndex of frag from the palette's first raster at
        // the given scale.
        final SceneNode view = getOwner3().newBufferWith(palette.firstTypedValue(),
                frag, siteIndex, 1, scale) ;
        return view ;
    }
    
    /**
     * Text layout used for the value labels.
     */
    protected TextLayout getTextStyle() {
        // Entry 15 styles the value labels in slots 3, 4 and 9, and subclasses can override it to
        // restyle all three.
        return getOwner3().getEntry(15) ;        
    }    

    final protected AbstractLevelScene getOwner3() {
        return (AbstractLevelScene)getOwner() ;
    }
}
