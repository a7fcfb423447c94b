package app.effects;

import ads.config.AppEngine;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import app.layout.LayoutUtils;
import app.physics.loader.Box2DBodyLoader;
import app.resource.NameResolver;
import app.resource.ResourceLoader;
import app.resource3.ResourceItem;
import app.resource3.ResourceKey;
import app.resource3.ResourceSet;
import app.transform.ScaleTransform;
import app.transform.Transform;
import app.transform.Vec3Transform;
import java.util.Hashtable;
import tile.Tile;
import tile.TileDef;
import tile.TileVariant;
import tileset.Dragger2;

public class DecorFactory extends Dragger2 {

    /**
     * Shared, built once in the static block, and never changed afterwards.
     */
    private static final Transform flipScale = new Vec3Transform();
    private static final Transform rotate90 = new Vec3Transform();

    static {
        // Scaling axis 0 by -1 mirrors along x; createFlipped uses this.
        flipScale.setAxisScale(0, -1);
        rotate90.setVector4((float) (Math.PI * .5f), 0, 0, 1);
    }

    public DecorFactory(final AppEngine engine_,
            final NameResolver sceneRepo) {
        super(engine_, sceneRepo, 17);
        // Every decor layer tag name maps to flag 1024.
        setTagFlags(
                DecorTile.decorLayers,
                1024
        );
    }

    /**
     * Reads the "drawScale" property.
     *
     * @param source the sprite group properties.
     * @return the scale, or 1 if none is set.
     */
    private float readDrawScale(final Hashtable source) {
        String s_ = (String) source.get("drawScale");
        // A malformed value throws NumberFormatException.
        return s_ != null ? Float.parseFloat(s_) : 1;
    }

    /**
     * Reads the "drawTransform" property.
     *
     * @param source the sprite group properties.
     * @return the rotation index, or 0 if none is set.
     */
    private int readDrawTransform(final Hashtable source) {
        String tags_ = (String) source.get("drawTransform");
        if (null != tags_) {
            return LayoutUtils.rotationIndex(tags_);
        }
        return 0;
    }

    /**
     * Applies the tile's scale to the loaded scene list, if it is not 1.
     */
    @Override
    protected Object convert(final ResourceKey key, final Object var) {
        final TileDef tileInfo = (TileDef) key;
        final SceneList dobjs_ = (SceneList) var;
        float scale_ = tileInfo.weight;
        // A scale of exactly 1 skips the transform.
        if (scale_ != 1) {
            ScaleTransform drawScale_ = new ScaleTransform();
            drawScale_.setUniformScale(scale_);
            dobjs_.applyTransform(drawScale_);
        }
        return dobjs_;
    }

    @Override
    protected ResourceItem createItem(final ResourceSet info,
            final String resId, final String[] pairNames) {
        DecorTile i = new DecorTile((TileVariant) info, resId, pairNames);
        return i;
    }

    /**
     * Adds one decor tile per sprite group of the source list. A group with
     * tags is split into one tile per tag, each taking an equal share of the
     * frames.
     *
     * @param group
     * @param source
     * @param tileName
     * @param baseName
     */
    @Override
    protected void applyToVariant(final TileVariant group, final Object source,
            final String tileName, final String baseName) {
        //<editor-fold defaultstate="collapsed" desc="adddecor">
        final SceneList tiles_ = ((SceneList) source);
        int cellCnt_ = tiles_.size();
        for (int i = 0; i < cellCnt_; i++) {
            final SpriteGroup k_ = tiles_.getScene(i);
            final String spriteName_ = k_.getName();
            final Hashtable props_ = k_.getProperties();
            final GridFrame pivot_ = k_.getPivot();
            //<editor-fold defaultstate="collapsed" desc="props">
            // start from the group's tile flags
            int flags_ = group.getTileDef().flags;
            String[] attrs_ = null;
            int drawFlipped_ = 0;
            float decorScale_ = 1;
            if (null != props_) {
                String[] tags_ = parseQualifiers(props_, '-');
                if (null != tags_) {
                    attrs_ = tags_;
                }
                String propsKey_ = (String) props_.get("flags");
                int extraFlags_ = flagsOf(propsKey_, '-');
                flags_ |= extraFlags_;
                drawFlipped_ = readDrawTransform(props_);
                decorScale_ = readDrawScale(props_);
            }
            //</editor-fold>
            if (null == attrs_) {
                // A group without a pivot counts as one frame.
                int faceCount_ = null == pivot_ ? 1 : pivot_.getCount();
                addDecor(group, spriteName_, null,
                        flags_, tileName, baseName, pivot_,
                        0, faceCount_, drawFlipped_, decorScale_, k_);
            } else {
                int aa_ = attrs_.length;
                if (null != pivot_) {
                    int divx_ = pivot_.getCount() / aa_;
                }
                // Frames are split evenly between tags: 12 frames and 3 tags give 4 each, with tag
                // j starting at 4 * j. Integer division drops the remainder, so with 10 frames and
                // 3 tags the last frame is unused. Without a pivot, each tag gets one frame.
                int len_ = 1;
                if (null != pivot_) {
                    int divx_ = pivot_.getCount() / aa_;
                    len_ = divx_;
                }
                for (int j = 0; j < aa_; j++) {
                    int frameOffset = len_ * j;
                    // Each tile gets exactly one tag from the group.
                    String[] v_ = new String[1];
                    v_[0] = attrs_[j];
                    addDecor(group, spriteName_, v_,
                            flags_, tileName, baseName, pivot_,
                            frameOffset, len_, drawFlipped_, decorScale_, k_);
                }
            }
        }
        //</editor-fold>
    }

    /**
     * Creates a left-right flipped copy of the source tile.
     *
     * @param source the source tile.
     * @return the flipped tile instance, or <code>null</code> if no source
     * exists for the flip.
     */
    @Override
    protected Tile createFlipped(final Tile source) {
        // Flipped copies get the FLIPX tag, which BehaviorSprite.addFlipped checks, and flag 16.
        return createFlippedDecor(source, flipScale,
                "FLIPX",
                16
        );
    }

    @Override
    protected String getSuffixFor(final ResourceKey key, final Object var) {
        SceneList list = (SceneList) var;
        return list.getTitle();
    }

    protected DecorTile
            addDecor(final TileVariant group, final String resId,
                    final String[] attrSet, final int flags,
                    final String tileCls, final String baseCls,
                    final GridFrame verticalFrames, final int firstCell,
                    final int widthCount, final int drawVariant,
                    final float drawScale, final SpriteGroup tiles) {
        DecorTile kn_ = (DecorTile) addTile(group, resId, attrSet, flags,
                tileCls, baseCls, verticalFrames, firstCell, widthCount, drawVariant,
                drawScale);
        // The sprite group is kept so createFlippedDecor can build a mirrored copy later.
        kn_.setDecorData(tiles);
        return kn_;
    }

    /**
     * Creates a transformed copy of a decor tile, tagged with the suffix.
     *
     * @param source the source tile.
     * @param scale the transform applied to the copied sprite group.
     * @param suffix the tag added to the copy.
     * @param flippedFlag the flag added to the copy.
     * @return the new tile, or <code>null</code> if the source has no sprite
     * group.
     */
    protected Tile createFlippedDecor(final Tile source,
            final Transform scale, final String suffix,
            final int flippedFlag) {
        // <editor-fold defaultstate="collapsed" desc="transform">
        DecorTile decor_ = (DecorTile) source;
        SpriteGroup bobs2_ = decor_.getDecorData();
        if (null == bobs2_) {
            return null;
        }
        // The transform is applied to a copy, so the source tile's sprite group stays unchanged.
        SpriteGroup bobs3_ = (SpriteGroup) bobs2_.copy();
        bobs3_.applyTransform(scale);
        //</editor-fold>
        String tileName_ = source.getName4();
        String[] tagsLocal_ = source.getQualifiers();
        // The suffix is appended in a new array, leaving the source's qualifiers untouched:
        // {"DECOR_FRONT"} becomes {"DECOR_FRONT", "FLIPX"}.
        if (null == tagsLocal_) {
            String[] flags_ = new String[1];
            flags_[0] = suffix;
            tagsLocal_ = flags_;
        } else {
            String[] flags_ = new String[tagsLocal_.length + 1];
            System.arraycopy(tagsLocal_, 0, flags_, 0,
                    flags_.length - 1);
            flags_[flags_.length - 1] = suffix;
            tagsLocal_ = flags_;
        }
        TileVariant layer_ = decor_.getVariant();
        String baseName_ = layer_.getBaseName();
        ImageFragment w = decor_.getFragment();
        int firstCell = w.getStart();
        int widthCount = w.getCount();
        int flags_ = source.getBits() | flippedFlag;
        // Reuses the source's frame range, with draw variant 0 and scale 1.
        final DecorTile flipTile_ = (DecorTile) addTile(layer_,
                tileName_, tagsLocal_, flags_, baseName_, null, bobs3_
                        .getPivot(), firstCell, widthCount, 0, 1);
        flipTile_.setDecorData(bobs3_);
        return flipTile_;
    }

    public final DecorTile getDecorByName(String tileId) {
        return (DecorTile) getTile(tileId);
    }

    @Override
    protected ResourceLoader createLoader(AppEngine engine_, int groupTypeId) {
        // A loader is made only for this factory's own group type; other types get null.
        if (groupTypeId == getKind()) {
            return new Box2DBodyLoader(engine_.getTaskQueue());
        }
        return null;
    }
}
