/*
 * Builds the UI layers of a level scene from several texture atlases and turns object ids into
 * widgets. onSetup runs the builder methods. They register TrackGroups keyed by int id pairs such
 * as 508/27 and keep a few ImageFragment placements in fields. createObject later fetches some of
 * those layers through pickLayerHit and reads attributes written by configureAttributes, while
 * onInputEvent hands the stored placements to purchase entries. A Sink child passes offered list
 * widgets with the 508/27 or 508/84 ids to handleSceneClick, which spawns a particle emitter. The
 * hand-rank array for target 613 is built once and cached in locations.
 */
package app.scene3;

import app.geom3d.BoundingBox;
import app.level.BaseLevel;
import app.effects.FlockAgent;
import app.effects.SparkSprite;
import app.scene.BarGroup;
import app.scene.SlotPairGroup;
import app.scene.ContainerScene;
import app.scene.LayoutPanel;
import app.scene.PendingLink;
import app.scene.SceneBase;
import app.scene.ScoreDisplayGroup;
import app.scene.StoryScene;
import app.scene2.BonusIndicator;
import app.scene2.PanelWidget;
import app.scene2.ProfileGraph;
import app.scene2.ResultPanel;
import app.scene2.ScaledSprite;
import app.scene2.TextLayouts;
import app.scene2.SceneOverlay;
import app.scene2.TutorialScene;
import app.scene2.VehicleRig;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.store.PurchaseManager;
import app.ui.ViewContext;
import app.store.StoreCatalog;
import app.property.PropertyBag;
import ads.auction.CounterWidget;
import ads.auction.PlayfieldController;
import ads.auction.SpawnMenuButton;
import ads.auction.TextSceneRoot;
import ads.collections.PairSupport;
import ads.config.AppEngine;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import ads.item.StyledTrackGroup;
import ads.item.TrackGroup;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.UiScene;
import ads.sort.ObjectFactory;
import ads.sort.Sink;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import game.cards.CardGroupState;
import game.cards.HandRank;
import game.launcher.GeometryUtil;
import game.launcher.ScriptedLevel;
import game.launcher.WorldScene;
import particles.ParticleEmitter;
import text.layout.BitmapGlyph;
import text.layout.FontCache;
import text.layout.FontFactory;
import text.layout.FontGlyph;
import text.layout.TextLayout;

import com.nornetor.jmes.math.vec.VecF3D;

public class LevelScene extends TutorialScene {
	
	/**
	 * Cut from the UIElements_6 atlas in buildUiElements6 with no scale applied, then passed to
	 * addSkeletonKeyIcons by onInputEvent together with mBackgroundStoreTextureName.
	 */
	private ImageFragment skeletonKeyPlacement;
	
    /**
     * Set last in buildUiElements6 at scale 0.9; onInputEvent pairs it with the
     * trajectory_extension product.
     */
    private ImageFragment trajectoryExtensionPlacement;
	
	/**
	 * onInputEvent adds the lives_add and lives_refill products only while this is non-null.
	 */
	private String mLivesTextureName;
	
	/**
	 * Uses fragment index 23 of the UIElements_3 grid, the same index as layer 508/83, but at 1.25
	 * instead of 0.5.
	 */
	private ImageFragment mLivesPlacement;
	
	/**
	 * Checked for null in onInputEvent before the level_skip product is added.
	 */
	private String mLevelSkipTextureName;
	
	/**
	 * Same fragment index 16 as layers 508/136 and 508/56, here scaled to 1.25.
	 */
	private ImageFragment mLevelSkipPlacement;
	
	/**
	 * Lazily filled by the 613 case of createObject and never reassigned once non-null. If the
	 * level geometry or the level-set indices are null it stays null, so every later 613 request
	 * tries again. Requests that carry a FlockAgent work on a copy, so this shared array is never
	 * written after it is built.
	 */
	private HandRank locations[];
	
	/**
	 * A non-null value enables the currency block in onInputEvent. It is also the texture given
	 * for the trajectory extension and skeleton key entries, whose placements are cut from this
	 * same UIElements_6 atlas.
	 */
	private String mBackgroundStoreTextureName;
	
    /**
     * Fragment 0 of the streak-active grid at scale 1.5; the cooldown layer in buildUiElements6
     * uses the same fragment at 0.7.
     */
    private ImageFragment mBackgroundStorePlacement;
    
    /**
     * Created with the instance and passed, with 1024 and 3, to addTutorialSlides when the root
     * loads.
     */
    private GridFrame sceneBounds =
        new GridFrame(0.0F, 0.0F, 1024.0F, 340.0F, 1, 3, 36);

    /**
     * Added as a child in the constructor so that offered objects reach offer; it reacts only to
     * ListItemWidget instances.
     */
    class SceneInputHandler extends Sink {

    	@Override
    	public int offer(final Object obj) {
    		if (obj instanceof ListItemWidget) {
    			ListItemWidget w = (ListItemWidget)obj;
    			// 508/27 and 508/84 are the two arrow layers built from arrowFrame0 in
    			// buildUiElements3, so only those widgets trigger a click effect; every other
    			// widget passes through untouched.
    			if (PairSupport.spanMatches(w, 508, 27)
    					|| PairSupport.spanMatches(w, 508, 84)) {
    				handleSceneClick(w);
    			}
    		}
    		
    		// Returns 0 for every offer, handled or not.
    		return 0;
    	}
    }
    
    public LevelScene(final AppEngine h) {
    	
    	super(h);
    	// The handler must be attached before any widget can be offered to it, which is why it is
    	// added right after super.
    	addChild(new SceneInputHandler());
    	// CounterWidget.setLimit is a class-level call, made with a limit of 1 each time a
    	// LevelScene is constructed.
    	CounterWidget.setLimit(1);
    }

    /**
     * Frames the group with applyPlacementScale, then registers it through registerLayer and
     * returns that call's result. addFramedOverlayTrackGroup differs only in going through
     * addLayerIfAbsent.
     */
    private int addFramedTrackGroup(final ImageFragment f, final TrackGroup buf) {
    	
    	final TrackGroup p = applyPlacementScale(f, buf);
    	
    	return registerLayer(p);
    }
    
    /**
     * Builds a three-piece horizontal strip from one atlas row at y 510, 120 high: a 65-wide left
     * piece, a 4-wide middle piece and a 65-wide right piece. Each piece gets the same frameScale.
     * The group starts with range 524/1; callers that need another value call setRange again
     * afterwards.
     */
    private StyledTrackGroup createFrameSequence(
            final int imgID, final String t, final int col, 
            final int ids[], final float frameScale) {
    	
        // Each column step moves the strip 180 units right. For example col 2 gives x = 360, so
        // the pieces start at 1460, 1548 and 1575.
        final float x = col * 180.0F;

        GridFrame frame = new GridFrame(x + 1100.0F, 510.0F, 65.0F, 120.0F,
            1, 1, 36);
        // scaleDown(imgID) is taken per piece, with imgID being the atlas size passed by the
        // caller (2048 in every call here).
        GridFrame scale = frame.scaleDown(imgID);
        
        GridFrame frame1 = new GridFrame(x + 1188.0F, 510.0F, 4.0F, 120.0F,
            1, 1, 36);
        GridFrame scale1 = frame1.scaleDown(imgID);
        
        GridFrame frame2 = new GridFrame(x + 1215.0F, 510.0F, 65.0F, 120.0F,
            1, 1, 36);
        GridFrame scale2 = frame2.scaleDown(imgID);
        
        final ImageFragment[] parts = new ImageFragment[] {
        	new ImageFragment(scale, frame).setScale(frameScale),
            new ImageFragment(scale1, frame1).setScale(frameScale),
            new ImageFragment(scale2, frame2).setScale(frameScale)};
        // All ids in the array share the same three parts; setCenterOrigin is applied before the
        // range is set.
        final StyledTrackGroup fs = new StyledTrackGroup(ids, t, parts).setCenterOrigin();
        fs.setRange(524, 1);
        
        return fs;
    }

    private int findInsertIndex(
    	final HandRank rankSet[], final HandRank p) {
    	
    	// Example with entry indices [1, 2, 2, 2, 3] and p of index 2. At i = 1 the next entry
    	// still has index 2, so i = 1 is returned only if p.compareTo(rankSet[2]) is exactly 1.
    	// Otherwise the loop moves on, and at i = 3 the next index is 3, so 3 is returned. The
    	// matches must be contiguous for this to land inside the group.
    	final int r = p.getIndex();
    	final int max = rankSet.length;
    	
    	// Last slot of the matching index group, or the slot before the first entry that ranks below p.
        for (int i = 0; i < max; i++) {
        	
            final HandRank rank1 = rankSet[i];
            if (r == rank1.getIndex()) {
            	
                // A match on the final element returns it directly, which also keeps rankSet[i +
                // 1] from reading past the end.
                if (i == max - 1) {
                    return i;
                }
                
                final HandRank rank2 = rankSet[i + 1];
                // Only a compareTo result of exactly 1 counts. Any other positive value is treated
                // like 0 or a negative result, and the search continues.
                if (r != rank2.getIndex()
                		|| p.compareTo(rank2) == 1) {
                	
                    return i;
                }
            }
        }

        // -1 when no entry has p's index, including an empty array; the 613 case then keeps the
        // unmodified cached set.
        return -1;
    }

    private final int addFramedOverlayTrackGroup(final ImageFragment f, final TrackGroup buf) {
    	
    	// Same framing as addFramedTrackGroup; only the registration call differs.
    	return addLayerIfAbsent(applyPlacementScale(f, buf));
    }

    // Puts a copy of the frame behind the group's own image, scaled to it, and keeps the image as an extra part.
    private TrackGroup applyPlacementScale(final ImageFragment f, final TrackGroup buf) {
    	
    	// Part 0 must exist before this call, since its scale is read and the slot is then
    	// overwritten.
    	final ImageFragment own = buf.getFirstPart();
    	final ImageFragment background = (ImageFragment)f.copy();
    	// The background is sized relative to the group's own image and then enlarged by 7
    	// percent. For example, with an own scale of 0.85 and a copy scale of 1.0, the copy
    	// becomes 0.85 / 1.0 * 1.07 = 0.9095.
    	background.setScale(own.getScale() / background.getScale() * 1.07F);
    	// Replacing slot 0 first and then appending moves the original image from index 0 to the
    	// last index; code that reads getFirstPart afterwards gets the background.
    	buf.replacePart(0, background);
    	buf.addPart(own);
    	return buf;
    }
    
    @Override
    protected void onRootLoaded(final WorldScene root) {
    
    	super.onRootLoaded(root);
        // Runs after the parent's root handling, so the slides are added to a root the superclass
        // has already processed.
        addTutorialSlides(root, sceneBounds, 1024, 3);
    }
    
    @Override
    protected void layoutTextBlocks(
    		final BitmapGlyph f, final BitmapGlyph titleFont) {
        super.layoutTextBlocks(f, titleFont);
        // Looked up before the side buttons and bonus frame are added, and used only for the text
        // style bound to callback 30.
        FontGlyph bg = getFactory().findGlyph("P2DLTextDark");
        
        LockedLevelSetView.addSideButtons(this, f, titleFont);

        BonusSlotView.addBonusFrame(this, f, titleFont);

        // The style is created with the P2DLTextDark glyph. This class's createTextStyle override
        // gives that font name a tab count of 1 and a fixed channel colour.
        bindRenderCallback(30, createTextStyle(bg, 1));
    }
    
    @Override
    protected void addTitleAndText(final RasterImage emotion) {
    
    	super.addTitleAndText(emotion);
        // Registers a regular label glyph for P2DLTextDark built from the given image, after the
        // parent has added its own title and text.
        getFactory().addGlyph(
        	TextLayouts.createRegularLabel(
        		getFactory(), "P2DLTextDark", emotion));
    }
    
    @Override
    protected void onWidgetAdded(final GameScene w) {
    
    	super.onWidgetAdded(w);
        // A fresh result list is allocated on each call, so no query results carry over between
        // added widgets.
        ObjectBlockList list = new ObjectBlockList(8, 16);
        
        // Collects nodes of w that match 508 with the second id -2; the sprite is created only
        // when this finds at least one.
        SceneNodes.queryAt(w, 508, -2, list);

        if (list.size() > 0) {
            // Sprite id 20017 is the same id that handleSceneClick passes to its PendingLink. Its
            // scale divides getScale(1) by getUiScale; for example 2.0 / 1.25 gives 1.6.
            SparkSprite selectionSprite = 
                (SparkSprite)createScaledSprite(20017, 0, getScale(1) / getUiScale()); 
            
            SceneNode g = createGroup(1);
            selectionSprite.setAt(2, 2064);
            selectionSprite.setLayerFlags(256);
            g.addChild(selectionSprite);

            ((ContainerScene)w).getOverlayLayer().addChild(g);
        }
    }

    public void handleSceneClick(final SceneNode n) {
    	
        ParticleEmitter sparkEmitter;
        // The node's state is reset before anything else, so it is cleared even when no emitter is
        // attached.
        n.reset();
        
        BoundingBox b = n.getBoundsNode();
        BaseLevel g = (BaseLevel)getGameModel();
        sparkEmitter = new ParticleEmitter();
        // The game model must be a BaseLevel; the speed grows with the square of its base size, so
        // a base size of 2 gives 2 * 2 * 10 = 40.
        float maxExtent = g.getBaseSize();
        float localSpeed = maxExtent * maxExtent * 10.0F;
        
        // The link is attached only when the world accepts the emitter. A refused spawn, or a
        // node not laid out yet (no bounds), leaves the node with just its state cleared.
        VecF3D center = new VecF3D();
        if (b != null) {
            b.getCenter(center);
        }
        if (b != null && g.spawnEmitter(sparkEmitter, localSpeed, center)) {
            // The emitter scale is multiplied by the node's width over 81 and divided by
            // getScale(1). A width of 162 with getScale(1) = 2 leaves it unchanged: 162 / 81 / 2 =
            // 1.
            sparkEmitter.setScale(sparkEmitter.getScale() * n.getBoundsNode().getSizeX() / 81.0F / getScale(1));
            
            // The node observes the link rather than owning the emitter directly; 20017 matches
            // the sprite id used in onWidgetAdded.
            n.addObserver(new PendingLink(sparkEmitter, 20017, 0));
        }
    }

    @Override
    protected void onSetup() {

    	// onInputEvent reads the store, lives, level-skip, trajectory and skeleton-key
    	// placements set by buildUiElements6 and buildUiElements3. Until these builders have run,
    	// those fields are null.
    	super.onSetup();
        // Besides the fields read later, these builders register the layers that createObject
        // fetches with pickLayerHit. The pairs 503/3, 503/8, 503/9, 614/0, 615/0 and 615/1 all
        // come from buildUiElements5 and buildUiElements6, so createObject for those ids must not
        // run before onSetup.
        buildUiElements6();
        buildUiElements3();
        buildUiElements5();
        buildGameUi();
        buildLevelFailedUi();
    }
	
	@Override
	protected Object createObject(final int targetIndex, 
			final int schemaIndex, final Object itemState) {
		
		// Stays null only on the 613 path when no hand-rank set is available; every other case
		// assigns a widget or the superclass result.
		Object result = null;
		switch (targetIndex) {
		
		case 539:
			
			result = new MeterScene(
				this, targetIndex, schemaIndex, (ItemRef)itemState);
			break;
			
		case 540:
			
			result = new HandRankInfoScreen(
				this, targetIndex, schemaIndex, (ItemRef)itemState);
			break;
		
		case 22:
            
			result = new SceneOverlay(
    			this, targetIndex, schemaIndex, (ItemRef)itemState, getStore());
            
            break;
            
        case 512:
            
            if (schemaIndex == 5) {
            
            	// The int is read from index 0 of itemState, with the itemFrameFlags attribute
            	// passed as the third argument. Target 512 with schema 5 is also the pair that
            	// cases 543, 544 and 553 set as primary ids.
            	LayoutPanel group = new LayoutPanel(this, targetIndex, schemaIndex, 
            		ObjectFactory.readIntAt(itemState, 0, getAttributes().getInt("itemFrameFlags")));
            	result = group;
            	group.applyOffsets(true, 
            		new VecF3D(0.5f, 1.0f, 0.0f), null, 
            		new VecF3D(0.5f, 0.5f, 0.0f), null);
                // Bit 2097152 is set after the offsets, on the same panel object returned as
                // result.
                group.set(2097152);
            } else {
            	result = 
            		super.createObject(targetIndex, schemaIndex, itemState);
            }
            break;
            
        case 521:
        {
        	TimedScene panel = new TimedScene(this, targetIndex, schemaIndex, 
                (ItemRef)itemState);
        	result = panel;
        	// The timed panel is created and then assigned a false value at slot 8 before it is
        	// returned.
        	panel.assign(8, false);
        }
            break;
            
        case 503:
        	
        	// Each 503 branch fetches the layer registered for the same pair and takes its first
        	// typed value and first part. They differ in the extra parts passed and in the
        	// horizontal bounds.
        	if (schemaIndex == 3) {
        		final TrackGroup b1 = 
                    pickLayerHit(targetIndex, schemaIndex);
        		CardRow w = 
                	new CardRow(this, targetIndex, schemaIndex, 
        				b1.firstTypedValue(), b1.getFirstPart(), null, null);
        		result = w;
                w.setBounds(0.0f, 0.0f, 1.0f, 1.0f);
        		
        	} else if (schemaIndex == 8) {
            
        		final TrackGroup b1 = 
                    pickLayerHit(targetIndex, schemaIndex);
        		// The 503/8 layer from buildUiElements5 has three parts, with parts 1 and 2 both
        		// being the shared tmp fragment. The size check treats any size above 1 as having
        		// a part 2 as well.
        		CardRow w = 
                	new CardRow(this, targetIndex, schemaIndex, 
        				b1.firstTypedValue(), b1.getFirstPart(), 
        				b1.getSize() > 1 ? b1.getPart(1) : null, 
        				b1.getSize() > 1 ? b1.getPart(2) : null);
        		result = w;
        		
                final PropertyBag attr = getAttributes();
                // Bounds 0.225 to 0.775 come from configureAttributes, a centred band 0.55 wide.
                w.setBounds(
                		attr.getFloat("underlayCenterThroughMinX"), 
                		0.0f, 
                		attr.getFloat("underlayCenterThroughMaxX"), 
                		1.0f);
        		
            } else if (schemaIndex == 9) {
                
            	final TrackGroup b1 = 
                    pickLayerHit(targetIndex, schemaIndex);
            	// Schema 9 passes null for the middle part and part 1, the tmp fragment of the
            	// 503/9 layer, as the last one.
            	CardRow w = 
            		new CardRow(this, targetIndex, schemaIndex, b1.firstTypedValue(), b1.getFirstPart(), 
            			null, b1.getSize() > 1 ? b1.getPart(1) : null);
            
            	w.setBounds(0.0f, 0.0f, 
            			getAttributes().getFloat("underlayLeftThroughX"), 1.0f);
            	
            	result = w;
            } else {
            	result = 
            		super.createObject(targetIndex, schemaIndex, itemState);
            }
            break;
            
        case 524:
        	
        	// Schemas 3, 5, 6 and 7 get dedicated views; any other 524 schema falls back to the
        	// superclass.
        	if (schemaIndex == 3) {
        		// The coin balance (508/75) is an image and a count label, as every 524 slot layout.
        		result = new SlotPairGroup(this, targetIndex, schemaIndex);
        	} else if (schemaIndex == 5) {
        		result = new BonusSlotView(this, targetIndex, schemaIndex);
        	} else if (schemaIndex == 6) {
        		result = new LockedLevelSetView(this, targetIndex, schemaIndex);
        	} else if (schemaIndex == 7) {
        		result = new TunedLevelView(this, targetIndex, schemaIndex);
        	} else {
        		result = 
        			super.createObject(targetIndex, schemaIndex, itemState);
        	}
        	break;
        	
        case 528: {
        	
        	HighlightScene scene = 
        		new HighlightScene(this, targetIndex, schemaIndex, (ItemRef)itemState);
        	result = scene;
        	// configureAttributes sets this flag to true, so the scene starts highlighted unless
        	// the attribute bag is changed after that.
        	scene.setHighlighted(getAttributes().getBoolean("HANDRANK_INFO_PAGE_ENABLED"));
        }
        	break;
            
        case 544: {
        	
        	// The superclass result must be a ContainerScene for this cast; its primary ids are
        	// pointed at the 512/5 LayoutPanel pair.
        	ContainerScene w1 = 
        		(ContainerScene)super.createObject(targetIndex, schemaIndex, itemState);
        	
        	result = w1;
            w1.setPrimaryIds(512, 5);
        }
        	break;
        
        case 542: {
        	
        	BonusScene w2 = 
        		new BonusScene(this, targetIndex, schemaIndex, (ItemRef)itemState);
        	result = w2;
        	// Ticking is turned off right after construction, before the scene is returned.
        	w2.setTicking(false);
        }
        	break;
        	
        case 543: {
        	
        	PanelWidget w1 = 
        		(PanelWidget)super.createObject(targetIndex, schemaIndex, itemState);

        	result = w1;
            w1.setPrimaryIds(512, 5);
            // Flag 262144 (set for a single-level set) makes the grid start or close itself on
            // open; here the grid always stays.
            w1.assignAt(3, 262144, false);
        }
        	break;
        	
        case 553: {
        	
        	// Same primary-id setup as cases 543 and 544, on a superclass-built StoryScene.
        	StoryScene story = 
        		(StoryScene)super.createObject(targetIndex, schemaIndex, itemState);
        	
        	result = story;
        	story.setPrimaryIds(512, 5);
        }
        	break;
        	
        case 560:
        	
        	result = new ChoiceScene(
        		this, targetIndex, schemaIndex, (ItemRef)itemState);
        	break;
        	
        case 577:
        	
        	// Unlike most cases, itemState is cast to ViewContext here, so a 577 request must
        	// carry one.
        	result = new EventScene(
        		this, targetIndex, schemaIndex, (ViewContext)itemState);
        	break;
        
        case 534:
            
        	// The four ShopCatalog keys are passed in a fixed order: thruster, bomb, homer, card.
        	result = new TextSceneRoot(
        		this, targetIndex, schemaIndex, (ItemRef)itemState, 
                new String[] {ShopCatalog.thrusterItemKey, 
                			ShopCatalog.bombItemKey, 
                			ShopCatalog.homerItemKey, 
                			ShopCatalog.cardItemKey});
            break;
            
        case 603:
        	
        	// Built from the scene alone; schemaIndex and itemState are not passed on.
        	result = new PlayfieldController(this);
        	break;
        	
        case 612:
        	
        	result = new CounterOverlay(
        		this, targetIndex, schemaIndex, (ItemRef)itemState);
        	break;
            
        case 613:
            
            if (locations == null) {
            	
            	ScriptedLevel lvl = (ScriptedLevel)getSceneHost();
                CardGroupState rawlevelSet = GeometryUtil.getGeometry(lvl);
                
                if (rawlevelSet != null) {
                	
                    // processHandRecords returns null when getLevelSetIndices does, so the cache
                    // can stay null after this call.
                    locations = processHandRecords(rawlevelSet);
                }
            }
            // With no hand-rank set, the 613 request yields null rather than a widget.
            result = null;
        	HandRank[] pendingSet = locations;
            
            if (pendingSet != null) {
                
            	final int max = pendingSet.length;
            	boolean animated = false;
            	int insertIndex = -1;
                
                if (itemState instanceof FlockAgent) {
                	
                    final HandRank copy[] = 
                        new HandRank[max];

                    // The copy keeps the cached array unchanged, because only the copy is written
                    // below.
                    System.arraycopy(pendingSet, 0, copy, 0, max);

                    final HandRank p = 
                    	((FlockAgent)itemState).getFilter();
                    insertIndex = findInsertIndex(copy, p);
                    if (insertIndex >= 0) {
                        // The matching entry is overwritten in place, not shifted, so the set
                        // keeps its length. For example, with five entries and an insert index of
                        // 3, the copy's entry 3 becomes p and the other four are the cached ones.
                        copy[insertIndex] = p;
                        pendingSet = copy;
                        animated = true;
                    }
                }
                // animated is true, and insertIndex points at p, only for a FlockAgent request
                // whose filter index matches a cached entry.
                // Any other request gets the shared cache with an index of -1.
                final Hittable hittable = new Hittable(
                	this, targetIndex, schemaIndex, animated);
                result = hittable;
                // Receives either the shared cache with -1 or the edited copy with the index of p.
                hittable.setRanks(pendingSet, insertIndex);
            }
            
            break;
            
        case 614: {
        	
        	// Part 0 of the 614/0 layer is the tab fragment registered in buildUiElements6 at 0.8;
        	// it is passed as the last argument with a null before it.
        	final TrackGroup tabGroup = pickLayerHit(targetIndex, schemaIndex);
        	result = new RoundCounterBadge(this, targetIndex, schemaIndex, 
        		tabGroup.firstTypedValue(), null, tabGroup.getPart(0));
        }
        	break;
        	
        case 615: {
        	
        	// Schema 1 uses getScale(1), any other schema uses getUiScale, and the buffer is four
        	// times that value. For example a UI scale of 1.5 gives 6.0. The 615/0 and 615/1
        	// layers are the ones from buildUiElements5.
        	final float scale = schemaIndex == 1 ? getScale(1) : getUiScale();
        	result = new CountdownBadge(this, targetIndex, schemaIndex, getContext().getInputSystem(), 
        		newBufferFor(pickLayerHit(targetIndex, schemaIndex), scale * 4.0F));
        }
        	break;
			
        case 587:
        case 588:
        {
        	VehicleRig a = (VehicleRig)super.createObject(targetIndex, schemaIndex, itemState);
        	result = a;
            // Both 587 and 588 tolerate a null superclass result; only a non-null rig gets the 0.2
            // fade time and is made non-interactive.
            if (a != null) {
            	a.setFadeTime(0.2f);
            	a.setInteractive(false);
            }
        }
            break;
            
        case 591:
        {
        	SpawnMenuButton shape = new SpawnMenuButton(this, targetIndex, schemaIndex, (ItemRef)itemState);
        	result = shape;
            // The button gets style 17 right after construction.
            shape.setStyle(17);
        }
            break;
			
        case 593:
            // Built directly with three false flags instead of going through the superclass.
            result = new ScaledSprite(this, targetIndex, schemaIndex, false, false, false);
            break;
            
        case 594:
        {
        	BarGroup g = (BarGroup)super.createObject(targetIndex, schemaIndex, itemState);
        	result = g;
        	// The 594/0 layer registered in buildUiElements6 has two fragments, both at scale 1.8.
        	g.setActiveMask(4);
        }
        	break;
        	
        case 595:
        {
        	app.scene2.SceneBase w = (app.scene2.SceneBase)super.createObject(targetIndex, schemaIndex, itemState);
        	result = w;
            FontCache fc = getFactory();
            // Both sizes use the 1.28 factor: 144 * 1.28 = 184.32 for the minimum label and 96 *
            // 1.28 = 122.88 for the title-font maximum label.
            TextLayout textLayout1 = createTextStyle(fc.findGlyph("P2DLTextDefault"), -4, 144.0f * 1.28f);
            TextLayout textLayout2 = createTextStyle(fc.findGlyph("P2DLTitle"), -4, 96.0f * 1.28f);
            
            // Both layouts are loaded before being attached to the labels.
            textLayout1.ensureLoaded();
            textLayout2.ensureLoaded();
            w.getMinLabel().attach(textLayout1);
            w.getMaxLabel().attach(textLayout2);
        }
        	break;
        	
        case 596: {
        	
        	app.scene2.SceneBase w = (app.scene2.SceneBase)super.createObject(targetIndex, schemaIndex, itemState);
        	result = w;
            // One layout at 48 * 1.28 = 61.44 is shared by both labels.
            TextLayout text = createTextStyle(getFactory().findGlyph("P2DLTextDefault"), -4, 48.0f * 1.28f);
            text.ensureLoaded();
            w.getMinLabel().attach(text);
            w.getMaxLabel().attach(text);

            // 360 / 1125 works out to 0.32, so the range is 0.32 to 0.62.
            w.setRange(360.0f / 1125.0f, 0.62f);
        }
        	break;
            
        case 597:
        {
        	ScoreDisplayGroup g = (ScoreDisplayGroup)super.createObject(targetIndex, schemaIndex, itemState);
        	result = g;
            // The angle constant equals -pi/10.
            g.getValueView().getTransformSynced().setRotation(1, -0.31415927f, 0.0f, 0.0f, 1.0f);
        }
        	break;
    		
    	default:
    		// Any target not listed, and any schema the listed cases do not handle, gets the
    		// superclass object unchanged.
    		result = 
       			super.createObject(targetIndex, schemaIndex, itemState);
    	}
		
		return result;
	}
	
    protected ImageFragment createScaledPlacement(
            final GridFrame imgFrame, final int imgID, 
            final float alphaScale, final int z) {
    	// The frame is scaled by imgID and the fragment uses the same (scaled, frame, 0, 1) form
    	// as the builder methods. Only imgFrame, imgID and alphaScale affect the result.
    	GridFrame scaledFrame = imgFrame.scaleDown(imgID);
        
        return new ImageFragment(scaledFrame, imgFrame, 0, 1).setScale(alphaScale);
    }

    protected ImageFragment createSimplePlacement(
            final GridFrame frame, final int imgID, final float alphaScale) {
    
    	// Unlike createScaledPlacement, the frame is not scaled down; frame and imgID go straight
    	// to the ImageFragment constructor.
    	return new ImageFragment(frame, imgID).setScale(alphaScale);
    }

	protected final HandRank[] 
	processHandRecords(final CardGroupState rawLevel) {
		
		// On this class getLevelSetIndices throws, so this method only returns through a subclass
		// override; a null from that override makes the 613 case retry later.
		final int indices[][] = getLevelSetIndices();
		if (indices == null) {
			return null;
		}
		// The geometry and the index table are passed together to GeometryUtil, and its result
		// becomes the cached hand-rank set.
		return GeometryUtil.createBuffers(
			rawLevel, indices);
	}
	
	// Not supported here; subclasses provide the indices.
    protected int[][] getLevelSetIndices() {
		// throw null raises NullPointerException, so a subclass that does not override this fails
		// on the first 613 request that finds level geometry.
		throw null;
	}

    @Override
	public TextLayout createTextStyle(
            final FontGlyph f, final int maxGlyphs, 
            final float pixelsPerWorldUnit, final int hAlign) {

        TextLayout eng = super.createTextStyle(f, maxGlyphs, pixelsPerWorldUnit, hAlign);
        
        // Only bitmap glyphs are adjusted; any other glyph type gets the superclass layout
        // unchanged.
        if (f instanceof BitmapGlyph) {
        
        	final String name = f.getFontName();
            // P2DLTextDark gets one tab and a fixed colour on channel 0 instead of being wrapped.
            if (name.equals("P2DLTextDark")) {
            	
            	eng.setTabCount(1);
            	eng.setChannel(0, -16695269);
            } else if (!name.equals(getFactory().getFontName())) {
                eng = FontFactory.ensureWrapped(
                		eng, 0.04f, 0.04f, -16777216);
            }
        }

        return eng;
    }
    
    @Override
    protected void configureAttributes(
    	final PropertyBag attr) {
    	
        super.configureAttributes(attr);

        // Both list edge gaps are set to 0 after the superclass defaults, so they replace whatever
        // super wrote.
        UiScene.putStyleNumber(attr, "listEdgeGapIdealMin", 1, 0.0f);
        UiScene.putStyleNumber(attr, "listEdgeGapIdealMax", 1, 0.0f);
        
        // Read by the 503/8 case of createObject as the left and right bounds.
        attr.setFloat("underlayCenterThroughMinX", 0.225f);
        attr.setFloat("underlayCenterThroughMaxX", 0.775f);
        
        // In each overlay box the first and fourth values add up to 1, so the boxes are centred on
        // 0.5 along that axis: 0.7 wide for medium, 0.9 for large and 0.83 for coverage.
        putStyleBox(
        	attr, "sceneOverlayBBoxMedium",
        	new BoundingBox(0.15f, 0.125f, 0, 0.85f, 0.925f, 1));
        putStyleBox(attr, "sceneOverlayBBoxLarge",
        	new BoundingBox(0.05f, 0.125f, 0, 0.95f, 0.95f, 1));

        putStyleBox(
        	attr, "sceneOverlayBBoxCoverage",
        	new BoundingBox(0.085f, 0.150f, 0, 0.915f, 0.850f, 1));
        
        attr.setBoolean("sceneBackgroundFullCoverageDefault", true);
        
        // Read by createObject when it builds the 528 HighlightScene.
        attr.setBoolean("HANDRANK_INFO_PAGE_ENABLED", true);
    }

    protected void addSkeletonKeyIcons(final PurchaseManager mgr, final String tex, final ImageFragment pl) {
    
    	// Both skeleton key products and the level-set entries share the same texture and
    	// placement.
    	final StoreCatalog prod = mgr.getProducts();
    	addEntry(prod.getProduct("skeleton_key_levelset"), tex, pl);
    	
        addEntry(prod.getProduct("skeleton_key_master"), tex, pl);

        // The two zeros are passed straight through to addLevelsetEntries.
        addLevelsetEntries(mgr, tex, pl, 0, 0);
    }
    
    protected void buildLevelFailedUi() {

    	// The texture name is localized before use, like the other builders' layer textures.
    	final String texName = localize("UI/LevelFailed");
        
    	final GridFrame frame = new GridFrame(0.0F, 0.0F, 700.0F, 430.0F,
                2, 2, 36);
        final GridFrame scaledFrame = frame.scaleDown(2048);
        
        // Registers 606/0 from a 700 by 430 frame with a 2 by 2 grid, scaled down by 2048.
        registerLayer(new TrackGroup(
    		606, 0, texName, scaledFrame, frame));
    }
    
    protected void buildGameUi() {

    	final String texName = localize("UI/UIElementsGame_2");
    	// The bonus card is added from the 1024-sized UIElementsGame_2 atlas before layer 607/0.
    	BonusIndicator.addBonusCard(
        	this, texName, 1024);
    	
        GridFrame f = new GridFrame(
        	330.0F, 520.0F, 150.0F, 264.0F, 1, 1, 36);
        
        GridFrame scaledFrame = f.scaleDown(1024);
        
        // Layer 607/0 is a single 150 by 264 fragment at (330, 520), scaled by 1024 and left at
        // scale 1.0.
        registerLayer(new TrackGroup(
        	607, 0, 
        	texName, 
        	new ImageFragment(
        		scaledFrame, f, 0, 1
        	).setScale(1.0f)));
    }
    
    protected void buildUiElements3() {

    	final String texName = localize("UI/UIElements_3");
        
    	// The 250 by 250 frame with 8 by 4 divisions is reused for almost every icon below; only
    	// the fragment index, scale and registration call change.
    	final GridFrame frame = new GridFrame(0.0F, 0.0F, 250.0F, 250.0F, 8, 4, 36);
        final GridFrame scaledFrame = frame.scaleDown(2048);
        
        // Shared slot background placed behind the framed icons.
        final ImageFragment f = new ImageFragment(
        		scaledFrame, frame, 31, 1);
        
        // Framed icons go through addFramedTrackGroup, so each one gets a copy of f, fragment 31,
        // behind it.
        addFramedTrackGroup(f, new TrackGroup(
                508, 65, texName, 
                new ImageFragment(scaledFrame, frame, 18, 1)));
        
        registerLayer(new TrackGroup(
                508, 36, 
                texName, scaledFrame, frame, 28));
        
        addFramedTrackGroup(f, new TrackGroup(
                508, 25, texName, 
                scaledFrame, frame, 1));
        addFramedTrackGroup(f, new TrackGroup(
                508, 26, texName, 
                scaledFrame, frame, 0));
        
        // Unframed icons such as 508/3, 508/5 and 508/22 are registered without the f background.
        addLayerIfAbsent(new TrackGroup(
                508, 3, texName, 
                new ImageFragment(scaledFrame, frame, 27, 1)));
        
        addLayerIfAbsent(new TrackGroup(
                508, 5, texName, 
                new ImageFragment(scaledFrame, frame, 4, 1)));
        
        // 508/22 reuses fragment 4 from 508/5, shrunk to 0.65.
        addLayerIfAbsent(new TrackGroup(
                508, 22, texName, 
                new ImageFragment(scaledFrame, frame, 4, 1).setScale(0.65f)));
        
        addFramedOverlayTrackGroup(f, new TrackGroup(
                508, 71, texName, 
                scaledFrame, frame, 21, 1));
        
        addFramedOverlayTrackGroup(f, new TrackGroup(
                508, 70, texName, 
                scaledFrame, frame, 20, 2));
        
        addFramedOverlayTrackGroup(f, new TrackGroup(
                508, 74, texName, 
                scaledFrame, frame, 22, 1));
        
        addFramedTrackGroup(f, new TrackGroup(
                508, 28, texName, 
                new ImageFragment(scaledFrame, frame, 7, 1).setScale(0.85f)));
        
        addFramedTrackGroup(f, new TrackGroup(
                508, 30, texName, 
                new ImageFragment(scaledFrame, frame, 6, 1).setScale(0.85f)));
        
        addFramedTrackGroup(f, new TrackGroup(
                508, 32, texName, 
                scaledFrame, frame, 15));
        
        addFramedTrackGroup(f, new TrackGroup(
                508, 34, texName, 
                scaledFrame, frame, 5));
        
        addFramedTrackGroup(f, new TrackGroup(
                508, 35, texName, 
                scaledFrame, frame, 10));
        
        addFramedOverlayTrackGroup(f, new TrackGroup(
                508, 69, texName, 
                scaledFrame, frame, 12));
        
        addFramedOverlayTrackGroup(f, new TrackGroup(
                508, 67, texName, 
                scaledFrame, frame, 13));
        
        // nineSlice is shared by 508/79 and the four-pair group below; lowerSlice by 508/68 and
        // 508/66.
        final BoundingBox nineSlice = new BoundingBox(0.125f, 0.075f, .875f, .925f);
        final BoundingBox lowerSlice = new BoundingBox(0, 0.625f, 1, 0.825f);
        addFramedTrackGroup(f, 
        	new StyledTrackGroup(
	            508, 79, texName, 
	            new ImageFragment(scaledFrame, frame, 29, 1)
	        	.setScale(0.85f))
	        .setOrigin(nineSlice));

        // Pairs 508/14, 508/82, 508/13 and 508/0 share one framed image, fragment 30, on track
        // index 27.
        addFramedOverlayTrackGroup(f, 
        	new StyledTrackGroup(
		        new int[] {508, 14, 508, 82, 508, 13, 508, 0}, texName,
		        new ImageFragment(scaledFrame, frame, 30, 1))
	        .setOrigin(nineSlice)
	        .withTrackIndex(27));
     
        addFramedOverlayTrackGroup(f, 
        	new StyledTrackGroup(
                508, 68, texName, 
                new ImageFragment(scaledFrame, frame, 14, 1))
        	.setOrigin(lowerSlice)
        	.withTrackIndex(26));
        
        addFramedOverlayTrackGroup(f, 
        	new StyledTrackGroup(
                508, 66, texName, 
                new ImageFragment(scaledFrame, frame, 14, 1)
                .setScale(0.85f))
        	.setOrigin(lowerSlice)
        	.withTrackIndex(26));
        
        // 508/19, 508/20 and 508/21 share fragment 8; 508/46 uses the same fragment at 0.65.
        addFramedTrackGroup(f, 
        	new TrackGroup(
	        	new int[] {508, 19, 508, 20, 508, 21}, texName, 
	            new ImageFragment(scaledFrame, frame, 8, 2)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 46, texName, 
	            new ImageFragment(scaledFrame, frame, 8, 2)
	        	.setScale(0.65f)));

        // Layer 599/0 uses fragment 0 unframed; 508/41 below frames the same fragment at 0.9.
        registerLayer(new TrackGroup(
            599, 0, texName, 
            new ImageFragment(scaledFrame, frame, 0, 1)));

        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 41, texName, 
	            new ImageFragment(scaledFrame, frame, 0, 1)
	        	.setScale(0.9f)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 42, texName, 
	            new ImageFragment(scaledFrame, frame, 3, 1)
	        	.setScale(0.9f)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 43, texName, 
	            new ImageFragment(scaledFrame, frame, 2, 1)
	        	.setScale(0.65f)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 44, texName, 
	            new ImageFragment(scaledFrame, frame, 6, 1)
	        	.setScale(0.65f)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 45, texName, 
	            new ImageFragment(scaledFrame, frame, 19, 1)
	        	.setScale(0.65f)));        

        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 51, texName, 
	            new ImageFragment(scaledFrame, frame, 3, 1)
	        	.setScale(0.85f)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 52, texName, 
	            new ImageFragment(scaledFrame, frame, 2, 1)
	        	.setScale(0.85f)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 53, texName, 
	            new ImageFragment(scaledFrame, frame, 16, 1)
	        	.setScale(0.85f)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 54, texName, 
	            new ImageFragment(scaledFrame, frame, 3, 1)
	        	.setScale(0.85f)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 55, texName, 
	            new ImageFragment(scaledFrame, frame, 2, 1)
	        	.setScale(0.85f)));

        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 7, texName, 
	            new ImageFragment(scaledFrame, frame, 1, 1)
	        	.setScale(0.85f)));

        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 58, texName, 
	            new ImageFragment(scaledFrame, frame, 6, 1)
	        	.setScale(0.85f)));

        registerLayer(new TrackGroup(
    		508, 24, texName, 
            new ImageFragment(
        		scaledFrame, frame, 15, 1).setScale(0.5f)));
        
        addFramedTrackGroup(f, 
    		new TrackGroup(
	            508, 59, texName, 
	            new ImageFragment(
        		scaledFrame, frame, 26, 1)
	        	.setScale(0.85f)));
        
        // One 460 by 460 arrow region serves both arrows: 508/27 at 1.1 and 508/84 at 0.7, each
        // with selectIndex(1). These are the ids SceneInputHandler reacts to.
        final GridFrame arrowFrame0 = new GridFrame(1520.0F, 1020.0F, 460.0F, 460.0F,
            1, 1, 36);
        
        addFramedTrackGroup(
            	f,
                new TrackGroup(
                    508, 27, texName, 
                    createScaledPlacement(
                    	arrowFrame0, 2048, 1.1f, 27))
                .selectIndex(1));
        addFramedTrackGroup(
            	f,
                new TrackGroup(
                    508, 84, texName, 
                    createScaledPlacement(
                    	arrowFrame0, 2048, 0.7f, 84))
                .selectIndex(1));
        
        
        registerLayer(new TrackGroup(
            508, 135, texName, 
            scaledFrame, frame, 17, 1));

        registerLayer(new TrackGroup(
                508, 136, texName, 
                scaledFrame, frame, 16, 1));
        
        registerLayer(new TrackGroup(
            508, 56, texName, 
            scaledFrame, frame, 16, 1));
        
        registerLayer(new TrackGroup(
    		508, 11, texName, 
            new ImageFragment(
            	scaledFrame, frame, 25, 1).setScale(0.6f)));
        
        // 508/83 is configured with range 524/4 before registration, as the strip groups in
        // buildUiElements6 are.
        TrackGroup tg = new TrackGroup(
        		508, 83, texName, 
        		new ImageFragment(scaledFrame, frame, 23, 1).setScale(0.5f));
        tg.setRange(524, 4);
        registerLayer(tg);
        
        final GridFrame highlightFrame = 
        	new GridFrame(-40.0F, 1010.0F, 1140.0F, 480.0F,
                1, 1, 36);
        
        // The highlight frame starts at x -40 and is not scaled down by createSimplePlacement.
        registerLayer(new TrackGroup(
    		510, 2, texName, 
            createSimplePlacement(
            	highlightFrame, 2048, 1.2f)));
        
        // Read by onInputEvent for the lives and level-skip icons, both at 1.25x.
        mLivesTextureName = "UI/UIElements_3";
        mLivesPlacement = 
            new ImageFragment(scaledFrame, frame, 23, 1).setScale(1.25f);

        mLevelSkipTextureName = "UI/UIElements_3";
        mLevelSkipPlacement = 
            new ImageFragment(scaledFrame, frame, 16, 1)
        		.setScale(1.25f);
    }
    
    protected void buildUiElements5() {

    	final String texName = localize("UI/UIElements_5");
        
        // This first frame's scaleDown result is not kept; the layers below use frame0 and frame1.
        GridFrame frame = new GridFrame(
            0.0F, 0.0F, 930.0F, 1445.0F, 1, 1, 36);
        frame.scaleDown(2048);
        
        GridFrame frame0 = new GridFrame(
                930.0F, 0.0F, 930.0F, 1445.0F, 1, 1, 36);
        GridFrame scale0 = frame0.scaleDown(2048);
        
        GridFrame frame1 = new GridFrame(
                985.0F, 120.0F, 765.0F, 1010.0F, 1, 1, 36);
        GridFrame scale1 = frame1.scaleDown(2048);
        
        // 503/2 and 503/4 share one image with flags 1; 503/3 uses a narrower region of the same
        // atlas.
        registerLayer(new TrackGroup(
                new int[] {503, 2, 503, 4},
                texName,
                new ImageFragment(
                    scale0, frame0, 0, 1)
                .setFlags(1)));
        
        registerLayer(new TrackGroup(
                new int[] {503, 3},
                texName,
                new ImageFragment(
                    scale1, frame1, 0, 1)
                .setFlags(1)));
        
        // frame0 and frame1 are reassigned here, so the layers after this point use the new
        // regions.
        frame0 = new GridFrame(
                27.0F, 120.0F, 873.0F, 1205.0F, 1, 1, 36);
        scale0 = frame0.scaleDown(2048);
        
        frame1 = new GridFrame(
                620.0F, 120.0F, 280.0F, 1205.0F, 1, 1, 36);
        scale1 = frame1.scaleDown(2048);
        
        GridFrame frame2 = new GridFrame(
                1870.0F, 120.0F, 20.0F, 20.0F, 1, 1, 36);
        GridFrame scale2 = frame2.scaleDown(2048);
        
        // The 20 by 20 tmp fragment at 1.5 appears twice in 503/8 and once in 503/9; the CardRow
        // cases in createObject read those extra parts.
        ImageFragment tmp = new ImageFragment(scale2, frame2).setScale(1.5f);
        registerLayer(new TrackGroup(
            new int[] {503, 8},
            new String[] {texName},
            new ImageFragment[] {
                new ImageFragment(scale0, frame0),
                tmp,
                tmp}));
        
        registerLayer(new TrackGroup(
                new int[] {503, 9},
                new String[] {texName},
                new ImageFragment[] {
                    new ImageFragment(scale1, frame1),
                    tmp}));

        // One 400 by 403 region feeds both 615 layers: schema 0 at 0.25 and schema 1 at 0.18.
        frame0 = new GridFrame(
            0.0F, 1645.0F, 400.0F, 403.0F, 5, 1, 36);
        scale0 = frame0.scaleDown(2048);
        
        registerLayer(new TrackGroup(
        	615, 0, texName, 
            new ImageFragment(
            	scale0, frame0).setScale(0.25f)));
        
        registerLayer(new TrackGroup(
            615, 1, texName, 
            new ImageFragment(
            	scale0, frame0).setScale(0.18f)));
    }

    protected void buildUiElements6() {

    	final String texName = localize("UI/UIElements_6");
    	
    	// The bonus layer and level-set frames are added first, from the same 2048 atlas.
    	BonusSlotView.addBonusLayer(this, texName, 2048);

        LockedLevelSetView.addLevelSetFrames(
            this, texName, 2048);
        
		final GridFrame streakActiveFrame = 
            new GridFrame(270.0F, 950.0F, 205.0F, 205.0F, 4, 2,
            36);
        final GridFrame scaledStreakActiveFrame = 
            streakActiveFrame.scaleDown(2048);
        
		final GridFrame streakValueFrame = 
            new GridFrame(270.0F, 510.0F, 415.0F, 440.0F, 415.0F, 440.0F,
            			477.0F, 790.0F, 2, 1, 2, 0, 1, 1.060241F);
        final GridFrame scaledStreakValueFrame = 
            streakValueFrame.scaleDown(2048);

        // Column 0 strip shared by eight id pairs; it keeps the default range 524/1 from
        // createFrameSequence.
        registerLayer(
        	createFrameSequence(
			    2048, texName, 0, 
			    new int[] {
					508, 60, 508, 64, 508, 61, 508, 62, 508, 63, 
			    	508, 57, 508, 80, 508, 81},
			    1.0f));
		
        // Column 2 puts this strip 360 units to the right. Three streak-active fragments are
        // appended, and its range becomes 524/3.
        StyledTrackGroup cooldownPlacement = 
            createFrameSequence(
		       2048, texName, 2, 
		       new int[] {508, 75},
		       1.0f);
        cooldownPlacement.addParts(
			new ImageFragment[] {
				new ImageFragment(scaledStreakActiveFrame, streakActiveFrame,
			        0, 1).setScale(0.7f),
			    new ImageFragment(scaledStreakActiveFrame, streakActiveFrame,
			        1, 1).setScale(0.45f),
			    new ImageFragment(scaledStreakActiveFrame, streakActiveFrame,
			        3, 1).setScale(0.45f),
			});
        cooldownPlacement.setRange(524, 3);
        registerLayer(cooldownPlacement);

        final GridFrame counterFrame = new GridFrame(
            1850.0F, 230.0F, 135.0F, 230.0F, 1, 1, 
            36);
        final GridFrame scaledCounterFrame = counterFrame.scaleDown(2048);

        // The column 0 strip for 508/23 gets the active, value and counter fragments, and its
        // range becomes 524/2.
        StyledTrackGroup streakPlacement =
        	createFrameSequence(
        		2048,
                texName, 0, new int[] { 
		            508, 23 
        	    }, 1.0f);
        streakPlacement.addParts(
                new ImageFragment[] {
                    new ImageFragment(scaledStreakActiveFrame, streakActiveFrame)
                    	.setScale(0.57f),
                    new ImageFragment(scaledStreakValueFrame, streakValueFrame)
                    	.setScale(0.225f),
                    new ImageFragment(scaledCounterFrame, counterFrame, 0, 1)
                        .setScale(0.5f),
                });
        streakPlacement.setRange(524, 2);
        registerLayer(streakPlacement);

        final GridFrame badgeFrame = new GridFrame(
            0.0F, 1050.0F, 270.0F, 270.0F, 1, 1, 
            36);
        final GridFrame scaledBadgeFrame = badgeFrame.scaleDown(2048);
        
        // 604/0 is the 270 by 270 badge at 0.16.
        registerLayer(new TrackGroup(
    		604, 0, texName, 
            new ImageFragment(
        		scaledBadgeFrame, 
        		badgeFrame).setScale(0.16f)));
        
        ProfileGraph.addHudTiles(
        	this, texName, 2048);
        
        ResultPanel.addResultCard(this, texName,
			2048);
        
        final GridFrame iconStripFrame = new GridFrame(
            0.0F, 510.0F, 270.0F, 270.0F, 1, 4, 
            36);
        final GridFrame scaledIconStripFrame = iconStripFrame.scaleDown(2048);
        
        final GridFrame scoreFrame = new GridFrame(
            1780.0F, 1435.0F, 265.0F, 265.0F, 1, 1, 
            36);
        final GridFrame scaledScoreFrame = scoreFrame.scaleDown(2048);
        
        // 594/0 combines two icon strip fragments at 1.8; 598/0 below uses fragment 2 of the same
        // strip at 0.25.
        registerLayer(new TrackGroup(
        	594, 0, texName, 
        	new ImageFragment[] {
        		new ImageFragment(scaledIconStripFrame, iconStripFrame, 3, 1)
        			.setScale(1.8f),
        		new ImageFragment(scaledIconStripFrame, iconStripFrame, 0, 3)
        			.setScale(1.8f)}));
        
        registerLayer(new TrackGroup(
        	597, 0, texName, 
            new ImageFragment(
            	scaledScoreFrame, scoreFrame, 0, 1)
            .setScale(1.1f)));
        
        registerLayer(new TrackGroup(
            598, 0, texName,
            new ImageFragment(
            	scaledIconStripFrame, iconStripFrame, 2, 1)
            .setScale(0.25f)));
        
        final GridFrame tabFrame = new GridFrame(
            1760.0F, 1700.0F, 270.0F, 75.0F, 1, 3, 
            36);
        final GridFrame scaledTabFrame = tabFrame.scaleDown(2048);
        
        registerLayer(new TrackGroup(
    		614, 0, texName, 
            new ImageFragment[] {
            	new ImageFragment(
            		scaledTabFrame, tabFrame)
            	.setScale(0.8f)}));
        
		GridFrame trajectoryFrame = 
            new GridFrame(0.0F, 0.0F, 370.0F, 510.0F, 4, 1,
            36);
        GridFrame scaledTrajectoryFrame = 
            trajectoryFrame.scaleDown(2048);

        final GridFrame vehicleLabelFrame = 
            new GridFrame(1100.0F, 630.0F, 400.0F, 150.0F, 1, 1, 
            36);
        final GridFrame scaledVehicleLabelFrame = vehicleLabelFrame.scaleDown(2048);
        
        // 587/0, 588/0 and 503/7 share a trajectory image at 2.0 and a vehicle label at 0.6.
        registerLayer(new TrackGroup(
    			new int[] {587, 0, 588, 0, 503, 7}, 
                texName, 
                new ImageFragment[] {
            	new ImageFragment(scaledTrajectoryFrame, trajectoryFrame).setScale(2.0f),
            	new ImageFragment(scaledVehicleLabelFrame, vehicleLabelFrame).setScale(0.6f)}));
        
        // Both offsets are set through class-level VehicleRig calls, each time this builder runs.
        VehicleRig.setLeftOffset(Float.NEGATIVE_INFINITY);
        VehicleRig.setRightOffset(0.35f);

        // A non-null texture name here is what enables the background block in
        // onInputEvent.
        mBackgroundStoreTextureName = "UI/UIElements_6";
        mBackgroundStorePlacement = 
            new ImageFragment(
        		scaledStreakActiveFrame, streakActiveFrame, 0, 1)
            .setScale(1.5f);
        
        final GridFrame nexusFrame = 
			new GridFrame(1850.0F, 460.0F, 198.0F, 340.0F, 1, 1,
			    36);
        final GridFrame scaledNexusFrame = nexusFrame.scaleDown(2048);
        
        // Used at its constructed scale; unlike the other stored placements, no setScale is
        // applied.
        skeletonKeyPlacement = 
            new ImageFragment(scaledNexusFrame, nexusFrame, 0, 1);

		final GridFrame trajectoryExtensionFrame = 
			new GridFrame(680.0F, 1360.0F, 410.0F, 360.0F, 1, 1,
			    36);
		final GridFrame scaledTrajectoryExtensionFrame = 
			trajectoryExtensionFrame.scaleDown(2048);
		trajectoryExtensionPlacement = 
	        new ImageFragment(scaledTrajectoryExtensionFrame, 
	    		trajectoryExtensionFrame, 0, 1)
			.setScale(0.9f);
    }

    @Override
	protected void attachSceneLayout(final SceneBase element, final SceneNode n) {
		
		// The three values match the 508 ids 19, 46 and 70, whose images in buildUiElements3 were
		// built with 2 as the last fragment argument; only those get index hint 1 before the
		// superclass lays them out.
		final int parentIndex = element.second();
		if (parentIndex == 19
				|| parentIndex == 46
				|| parentIndex == 70) {
			
			element.setIndexHint(1);
		}

		super.attachSceneLayout(element, n);
	}
	
    @Override
	public void onInputEvent(final PurchaseManager mgr) {
    	
    	super.onInputEvent(mgr);
    	
    	// The currency entries are built only when buildUiElements6 has set the background texture
    	// name.
    	if (mBackgroundStoreTextureName != null) {
        
    		final GridFrame frame = 
                new GridFrame(0.0F, 0.0F, 425.0F, 425.0F, 2, 2, 
                		36);
        	final GridFrame scaledFrame = frame.scaleDown(1024);
            ImageFragment ff = 
            	new ImageFragment(scaledFrame, frame)
            		.setScale(0.9f);
            // Slot 0 holds the background placement and slots 1 to count the subfragments. For
            // example a count of 4 gives arrays of 5.
            final int count = ff.getCount();
            final int cnt = count + 1;
            String[] textures = new String[cnt];
            ImageFragment[] parts = ff.subFragments();
            ImageFragment[] resources = new ImageFragment[cnt];
            textures[0] = mBackgroundStoreTextureName;
            resources[0] = mBackgroundStorePlacement;
            // The slots after 0 get the Purchases_0 texture so that each matches a subfragment
            // from the same atlas.
            ArrayOps.fillObjects(textures, "UI/Purchases_0", 1, count);
            
            // Needs subFragments to return at least count entries, or arraycopy throws.
            System.arraycopy(parts, 0, resources, 1, count);
            addCurrencyEntries(mgr, textures, resources);
    	}

        // Added outside the null check, using the background texture name together with the
        // trajectory placement.
        addEntry(mgr.getProducts().getProduct("trajectory_extension"),
        	mBackgroundStoreTextureName, trajectoryExtensionPlacement);
        
        final StoreCatalog prod = mgr.getProducts();
		final ObjectBlockList list =
			new ObjectBlockList(4, 8);
		
		// The skeleton key entries use the same UIElements_6 texture name as the trajectory entry.
		addSkeletonKeyIcons(
			mgr, mBackgroundStoreTextureName, skeletonKeyPlacement);
		
		// The one list is cleared before each product group, so lives and level-skip entries never
		// mix.
		if (mLivesTextureName != null) {
			list.clear();
			list.add(prod.getProduct("lives_add"));
			list.add(prod.getProduct("lives_refill"));
			
			addEntries(list, mLivesTextureName, mLivesPlacement);
		}
		
		if (mLevelSkipTextureName != null) {
			list.clear();
			list.add(prod.getProduct("level_skip"));
			
			addEntries(list, mLevelSkipTextureName, mLevelSkipPlacement);
		}
	}
}
