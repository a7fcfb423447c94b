/*
 * Builds a layered panel for the model returned by getModel, placing each layer in a fixed child
 * slot: backdrop in slot 1, header text in 2, an item row in 3, a button strip in 4 and a
 * half-turned image in 5. Which layers appear depends on the model's lock state, its count and
 * flag 524288 on this widget, and subclasses choose the backdrop variant through pickVariant.
 * getPalette reads the raster back out of slot 1, so buildEffectLayers must run before it. In mode
 * 3 without flag 512, hasPendingMode times the close against the "activatingDuration" attribute,
 * and onModeChanged clears the vector of the slot 5 image.
 */
package ads.auction;

import app.format.LiteralPart;
import app.scene.BaseListScene;
import app.scene5.SceneNode;
import app.transform.Transform;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.loader.UiScene;
import ads.request.GameLevel2;
import text.layout.FontGlyph;
import text.layout.TextLayout;

/**
 * Warning dialog.
 */
abstract public class EffectWidget extends BaseListScene {
    private ImageFragment overlay ;

    /**
     * Reserves ten child slots, of which buildEffectLayers fills slots 1 to 5, and applies the
     * same setAt(2, 128) as BaseWidget and ItemSlotWidget.
     */
    public EffectWidget(AbstractLevelScene game, int key, int extra) {
        super(game, key, extra) ;
        
        initCapacity(10, false) ;
        
        setAt(2, 128) ;
    }
    
    static public void prepareLayout(AbstractLevelScene game, FontGlyph def,
            FontGlyph warn) {
        // nothing to prepare
    }
    
    public void buildEffectLayers(String header, RasterImage palette, 
            ImageFragment lightboxFragment, ImageFragment back, 
            ImageFragment message, ImageFragment ritual, ImageFragment calib,
            float title, float details, float after) {
        final EffectWidget layout = this ;
        final UiScene mgr = (UiScene)getOwner() ;
        final GameLevel2 game = getModel() ;
        
        final float displayScale = mgr.getScale(1) ;
        
        // measure bounds
        lightboxFragment.getWidth() ;
        final float height = lightboxFragment.getHeight() ;
        
        // Vertical offsets are fractions of this scaled height: with height 200 and display scale
        // 1.5, scaledH is 300, so a title of 0.1 lands at y = 30.
        float scaledH = height * displayScale ;
                
        final boolean skip = game.isLocked() ;
        // True when flag 524288 is absent on this widget; this gates both the header and the slot
        // 5 image.
        final boolean hasRitual = !layout.containsAny(524288) ;
        
        overlay = calib ;
        SceneNode backdrop = mgr.newBufferWith(palette, lightboxFragment,
                pickVariant(game), 1, displayScale) ;
        layout.setChildAt(1, backdrop) ;
        
        // header text
        if (hasRitual || skip) {
            // The header is added when the flag is absent or the model is locked, so a locked
            // model always shows it.
            TextLabel label = mgr.getText() ;
            TextLayout glyph = mgr.getEntry(17) ;
            label.attach(new LiteralPart(header), glyph, 36) ;    
            label.getTransformSynced().setTranslation(0, title * scaledH, 0) ;
            layout.setChildAt(2, label) ;
        }
        
        // The item row is built only for a positive count; with a count of 0, slot 3 stays empty.
        if (game.getCount() > 0) {
            // row of items
            final SceneNode array = createItemRow(palette, message,
                    displayScale, game.getCount()) ;
            final Transform trans = array.getTransformSynced() ;
            trans.setTranslation(0, details * scaledH, 0) ;
            layout.setChildAt(3, array) ;
        }
        
        if (!skip) {
            // The button strip is placed only when the model is not locked, so the locked and
            // unlocked layouts differ in slot 4.
            final SceneNode ibuttons = mgr.newBufferWith(palette, back, 0, 1, 
                    displayScale) ;
            final Transform t2 = ibuttons.getTransformSynced() ;
            t2.setTranslation(0, after * scaledH, 0) ;
            layout.setChildAt(4, ibuttons) ;
        }
        
        // Slot 5 needs both the flag to be absent and a non-null ritual fragment.
        if (hasRitual && ritual != null) {
            // image rotated by half a turn
            final SceneNode calibrated = mgr.newBuffer(palette, ritual,
                    displayScale) ;
            final Transform t3 = calibrated.getTransformSynced() ;
            t3.setVector4((float)Math.PI, 1, 0, 0) ;
            layout.setChildAt(5, calibrated) ;
        }                         
    }
    
    abstract protected int pickVariant(GameLevel2 level) ;

    /**
     * Recovers the raster by casting the slot 1 backdrop, so it relies on buildEffectLayers having
     * placed a QuadSprite there.
     */
    final protected RasterImage getPalette() {
        return ((QuadSprite)childAt(1)).getImage() ;
    }
    
    final protected ImageFragment getOverlay() {
        return overlay ;
    }
    
    /**
     * In mode 3 without flag 512, closing waits until the
     * "activatingDuration" setting has elapsed.
     */
    @Override
    public boolean hasPendingMode() {
        if (!containsAny(512)
                && getMode() == 3) {
            final int timeOut = ((UiScene)getOwner()).getAttributes()
                    .getInt("activatingDuration") ;
            // The close stays pending until the elapsed time reaches the setting; with an
            // activatingDuration of 400 this returns false until getElapsed() reaches 400.
            return getElapsed() >= timeOut ;
        } else {
            // let base class handle
            return super.hasPendingMode() ;
        }
    }

    @Override
    protected void onModeChanged(int oldMode, int newMode) {
        super.onModeChanged(oldMode, newMode) ;
        
        if (!containsAny(512)
                && newMode == 3) {
            // On entering mode 3 without flag 512, the vector that buildEffectLayers set on the
            // slot 5 image is cleared, provided that image exists.
            final SceneNode t3 = childAt(5) ;
            if (t3 != null) t3.getTransformSynced().clearVector() ;
        }
    }
}
