/*
 * A sprite entity that takes its decor tile and cell state from a scene cell. It keeps behaviors
 * (SaveableObject) and particle emitters together in its inherited observer list and tells them
 * apart by type on each scan. onPreRender writes every flagged behavior into the same writer and
 * records their names as a comma-joined "behaviors" property. onInput first recreates the listed
 * behaviors through findBehavior and then lets every behavior read its state. Emitters added
 * through addFlipped are mirrored when the decor carries the FLIPX qualifier.
 */
package app.effects;

import ads.request.PathWalker;
import ads.sort.CloneUtil;
import ads.util.ObjectBlockList;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.scene5.BaseSprite;
import app.transform.Transform;
import particles.ParticleEmitter;
import strutil.TextUtils;
import tile.Named;
import tile.Tile;
import tile.TileHolder;

/**
 * A sprite built from a decor tile. Its behaviors and particle emitters are
 * kept as children.
 */
public class BehaviorSprite
        extends
        ActorEntity
        implements
        Named,
        TileHolder {

    /**
     * Set through setWorld and read through getWorld2; the copy constructor leaves it null.
     */
    private PathWalker world;
    /**
     * The reference to the tile item.
     */
    private DecorTile decor;
    /**
     * The copy constructor shares this reference, as it does decor, instead of rebuilding it from
     * the cell.
     */
    private final ViewNode spriteInfo;

    /**
     * The copy constructor passes this through CloneUtil.cloneItem rather than assigning the
     * reference directly.
     */
    Transform transform;

    /**
     * Copy constructor.
     */
    public BehaviorSprite(final BehaviorSprite a_) {
        super(a_);
        decor = a_.decor;
        spriteInfo = a_.spriteInfo;
        transform = (Transform) CloneUtil.cloneItem(a_.transform);
    }

    public BehaviorSprite(final AbstractEntityFactoryScene a_, final int cellX,
            final int cellY, final DecorAttachment a2) {
        super(a_, cellX, cellY);
        // With a null attachment, decor stays null, so the 16384 check below is skipped.
        if (null != a2) {
            setTile(a2.getShape2());
        }
        spriteInfo = (ViewNode) a_.findTile2(cellX, cellY);
        if (null != spriteInfo) {
            // The cell's tile state (ViewNode word 1) adds its flags to this sprite: 65536 editable,
            // 131072 saved with the level (isFixed).
            int hitBounds_ = spriteInfo.getWordAt(1);
            set(hitBounds_);
        }

        // Word 2 always gets 512 here; 16384 is added below only when the decor has no sprite
        // group definition or carries tile flag 4.
        setAt(2, 512);
        if (null != decor) {
            if ((null == a2.getDecorDef())
                    || decor.containsAny(4)) {
                setAt(2, 16384);
            }
        }
    }

    /**
     * Adds a copy of the emitter to every sprite in the list.
     *
     * @param a_ the sprites.
     * @param a_effect the emitter to copy.
     */
    public static void flipChildren(final ObjectBlockList a_,
            final ParticleEmitter a_effect) {
        final int num_ = a_.size();
        // Null entries are skipped, and each sprite gets its own copy because addFlipped may
        // mirror the emitter it is given.
        for (int j = 0; j < num_; j++) {
            final BehaviorSprite i_ = (BehaviorSprite) a_.get(j);
            if (null != i_) {
                ParticleEmitter h_ = (ParticleEmitter) a_effect.copy();
                i_.addFlipped(h_);
            }
        }
    }

    protected void setWorld(final PathWalker a_) {
        world = a_;
    }

    /**
     * Sets the active state of all particle emitters.
     *
     * @param st the new state.
     */
    public void setAllFlipped(final boolean st) {
        final int len_ = getObserverCount();
        // Behaviors and any other non-emitter children are left untouched.
        for (int i = 0; i < len_; i++) {
            final BaseSprite b_ = getObserver(i);
            if (b_ instanceof ParticleEmitter) {
                ((ParticleEmitter) b_).setActive(st);
            }
        }
    }

    /**
     * Sets the active state of all {@link DistanceEmitter} children.
     *
     * @param a_draw the new state.
     */
    public void setFlippedMarkers(final boolean a_draw) {
        final int len_ = getObserverCount();
        for (int i = 0; i < len_; i++) {
            final BaseSprite b_ = getObserver(i);
            if (b_ instanceof DistanceEmitter) {
                ((ParticleEmitter) b_).setActive(a_draw);
            }
        }
    }

    @Override
    public final String getName3() {
        // A sprite without a decor tile has no name.
        if (null == decor) {
            return null;
        }
        return decor.getName3();
    }

    @Override
    public final Tile getTile() {
        return decor;
    }

    @Override
    public void onPreRender(PropertyWriter b_) {
        // keep the behavior serializable
        super.onPreRender(b_);
        // Only behaviors with flag 1 write state, and they all write into the same writer. For
        // example, two flagged behaviors named A and B give "behaviors" = "A,B". When none is
        // flagged, no "behaviors" key is written.
        int len_ = countBehaviors();
        if (len_ > 0) {
            ObjectBlockList a_ = new ObjectBlockList(len_, 0);
            for (int i_ = 0; i_ < len_; i_++) {
                SaveableObject k_ = getBehavior(i_);
                if (k_.containsAny(1)) {
                    k_.writeState(b_);
                    a_.add(k_.getName());
                }
            }
            if (a_.countUsed() > 0) {
                String v_ = TextUtils.joinList(a_, ',');
                PropertyUtil.setString(b_, "behaviors", v_);
            }
        }
    }

    @Override
    public void onInput(final PropertyReader a_) {
        super.onInput(a_);
        // Creation must happen before the readState loop, so that behaviors created from the list
        // also read their saved values. Behaviors already attached but absent from the list still
        // read state.
        String s_ = PropertyUtil.getString(a_, "behaviors");
        if (null != s_) {
            String[] v_ = TextUtils.split(s_, ',', true);
            int n_ = v_.length;
            for (int i_ = 0; i_ < n_; i_++) {
                String classId_ = v_[i_];
                findBehavior(classId_, true);
            }
        }
        // The count is taken after creation, so it includes the behaviors just added.
        int len_ = countBehaviors();
        for (int i = 0; i < len_; i++) {
            SaveableObject k_ = getBehavior(i);
            k_.readState(a_);
        }
    }

    public final void addBehavior(final SaveableObject a_) {
        addObserver(a_);
    }

    /**
     * Adds the emitter, mirrored if the decor is the flipped variant.
     *
     * @param a_ the emitter.
     */
    public void addFlipped(final ParticleEmitter a_) {
        // The emitter passed in is mirrored in place, so callers that reuse a template must pass a
        // copy, as flipChildren does.
        if ((null != decor)
                && (decor.hasQualifier("FLIPX"))) {
            a_.mirrorX();
        }
        addObserver(a_);
    }

    /**
     * Finds a behavior by its id.
     *
     * @param a_ the id.
     * @param a_recurse if true, a missing behavior is created and added.
     */
    public final SaveableObject findBehavior(final String a_, final boolean a_recurse) {
        // The result is cast to SaveableObject, so a non-behavior child with the same name would
        // cause a ClassCastException. A missing behavior is created by id and appended when
        // a_recurse is true; otherwise null is returned.
        SaveableObject k_ = (SaveableObject) findObserverByName(a_);
        if (k_ == null && a_recurse) {
            k_ = ObjectUtil.createConstraint(a_);
            addBehavior(k_);
        }
        return k_;
    }

    protected DistanceEmitter findFlipMarker() {
        // Returns the first DistanceEmitter in child order, or null when there is none.
        final int len_ = getObserverCount();
        for (int i = 0; i < len_; i++) {
            BaseSprite b_ = getObserver(i);
            if (b_ instanceof DistanceEmitter) {
                return (DistanceEmitter) b_;
            }
        }
        return null;
    }

    public final PathWalker getWorld2() {
        return world;
    }

    /**
     * The index counts only behaviors. With children [emitter, A, emitter, B], getBehavior(1)
     * returns B. An index at or beyond countBehaviors() gives null.
     */
    public final SaveableObject getBehavior(final int a_) {
        SaveableObject l_ = null;
        int idx_ = 0;
        final int len_ = getObserverCount();
        for (int i = 0; i < len_; i++) {
            BaseSprite b_ = getObserver(i);
            if (b_ instanceof SaveableObject) {
                if (a_ == idx_) {
                    l_ = (SaveableObject) b_;
                    break;
                }
                idx_++;
            }
        }
        return l_;
    }

    /**
     * Same indexing as getBehavior, but it counts only ParticleEmitter children.
     */
    public final ParticleEmitter getSprite(final int a_) {
        ParticleEmitter e_ = null;
        int idx_ = 0;
        final int len_ = getObserverCount();
        for (int i = 0; i < len_; i++) {
            BaseSprite b_ = getObserver(i);
            if (b_ instanceof ParticleEmitter) {
                if (idx_ == a_) {
                    e_ = (ParticleEmitter) b_;
                    break;
                }
                idx_++;
            }
        }
        return e_;
    }

    /**
     * Pairs with getBehavior: indices 0 to count-1 are all non-null.
     */
    public final int countBehaviors() {
        int idx_ = 0;
        final int len_ = getObserverCount();
        for (int i = 0; i < len_; i++) {
            if (getObserver(i) instanceof SaveableObject) {
                idx_++;
            }
        }
        return idx_;
    }

    @Override
    public void setTile(final Tile a_) {
        // A tile that is not a DecorTile causes a ClassCastException here; null clears the decor.
        decor = (DecorTile) a_;
    }

    public final DecorTile getDecorInfo() {
        return decor;
    }

    public final ViewNode getSpriteInfo() {
        return spriteInfo;
    }
}
