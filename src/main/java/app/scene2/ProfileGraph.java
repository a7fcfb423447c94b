/*
 * Scene node that lays out a row of lane sprites in slot 0 and matching labels in slot 1. It also
 * places one marker per sampled profile in slot 3, along the lane of that profile's highest level.
 * setup must run first: it stores the level set, the samples and the source graph, and builds the
 * children. combineBounds measures the source graph's lanes and sets spacing and scale through
 * setOffsets. onBoundsChanged then places the lanes, labels and markers from those values.
 */
package app.scene2;

import ads.auction.AbstractLevelScene;
import ads.item.GridFrame;
import ads.item.TrackGroup;
import ads.loader.UiScene;
import ads.request.BaseValue;
import ads.request.GridIndexer;
import ads.request.LevelSetManager;
import ads.request.ShapeId;
import ads.sort.ValueHolder;
import ads.util.ObjectBlockList;
import app.account.AccountProfile;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.transform.Transform;

public class ProfileGraph extends SceneNode {
	
	/**
	 * Level set from setup. It supplies the fallback profile level and, for each row, the level
	 * set used to place markers.
	 */
	private LevelSetManager track;
	/**
	 * Number of playable sets, which is also the number of sprites in slots 0 and 1.
	 */
	private int count;
	private ObjectBlockList samples;
	/**
	 * Width of the source's first lane, which is the target width for this node's first lane
	 * sprite.
	 */
	private float startX;
	/**
	 * Horizontal distance between the left edges of the source's first two lanes.
	 */
	private float spacing;
	/**
	 * Uniform scale that makes this node's first lane sprite as wide as startX.
	 */
	private float scale;
	/**
	 * Fraction for lerpY that gives the lane row's y within the current bounds.
	 */
	private float offsetY;
	/**
	 * Graph whose lane children are measured so this node's layout matches them.
	 */
	private SceneNode source;
	
	public ProfileGraph(final SceneLayerBase p_scene, final int p_width, final int p_height) {
		super (p_scene, p_width, p_height);
		setAt(2, 4);
		initCapacity (4, false);
	}

	private final SceneNode getLaneSprite (final int index) {
		return childAt(0).childAt(index);
	}

	/**
	 * Fills p_bounds with lane sprite index's own bounds after its local transform, which puts
	 * them in the lane group's space.
	 */
	private final void copyLanePose (final int index, final BoundingBox2 p_bounds) {
		SceneNode mapItem = childAt(0).childAt(index);
		BoundingBox modelBounds = mapItem.getBoundsNode ();
		p_bounds.setFromBounds (modelBounds);
		p_bounds.transform(mapItem.getLocalTransform ());
	}
	

	/**
	 * Fills p_target with the bounds of child index of p_source, expressed in p_source's space. It
	 * borrows scratch transform 1 from this node's local transform and releases it before
	 * returning.
	 */
	private void appendLaneBounds(SceneNode p_source, int index, BoundingBox p_target) {
		Transform herParent = getLocalTransform ();
		Transform neededTransm = herParent.obtainScratch(1);
		SceneNode laneSprite = p_source.getChild (index);
		p_target.copyFrom (laneSprite.getBoundsNode ());
		laneSprite.computeTransformTo(p_source, neededTransm);
		p_target.transform (neededTransm);
		herParent.releaseScratch (1);
	}
	
	/**
	 * Registers track groups 609, 610 and 611 with the scene, which are the object ids setup
	 * instantiates. Each group is built from a grid frame together with its copy scaled down by
	 * p_substance.
	 */
	public static void addHudTiles (AbstractLevelScene scene, String prefix, int p_substance) {
				GridFrame rowTileGridHud = new GridFrame(835f, 1565f, 85f, 85f, 4, 2, 36);
				GridFrame rowTileGridHud2 = rowTileGridHud.scaleDown(p_substance);
				
				GridFrame rowTileGridHud3 = new GridFrame(1270f, 1820f, 85f, 100f, 1, 1, 36);
				GridFrame rowTileGridHud35 = rowTileGridHud3.scaleDown(p_substance);
				GridFrame rowTileGridHud4 = new GridFrame(400f, 1565f, 435f, 55f, 1, 8, 36);
				GridFrame rowTileGridHud5 = rowTileGridHud4.scaleDown(p_substance);
				
				scene.addLayerIfAbsent(new TrackGroup(609, 0, prefix, rowTileGridHud2, rowTileGridHud));
				scene.addLayerIfAbsent(new TrackGroup(610, 0, prefix, rowTileGridHud35, rowTileGridHud3));
				scene.addLayerIfAbsent(new TrackGroup(611, 0, prefix, rowTileGridHud5, rowTileGridHud4));
				
	}

	/**
	 * Needs setup to have run and the source to have at least two lanes. The first lane's width
	 * and the gap between the first two left edges become startX and spacing. The result spans
	 * from the first lane's left edge to the last lane's right edge, with a height of one sixth of
	 * the first lane's height. For example, a lane 60 high gives padding 10, and the node is
	 * lifted to the source's top plus 3.
	 */
	@Override
	protected BoundingBox combineBounds(final BoundingBox p_bounds2, final BoundingBox intoTarget) {
		SceneNode source = this.source;
		
		BoundingBox leftSprite = BoundingBox.obtainPooled ();
		BoundingBox nextSprite = BoundingBox.obtainPooled ();
		BoundingBox item3 = BoundingBox.obtainPooled ();
		
		appendLaneBounds (source, 0, leftSprite);
		appendLaneBounds (source, 1, nextSprite);
		appendLaneBounds (source, getCount() - 1, item3);
		
		float paddingAbsXY = leftSprite.getSizeY()/6;
		setOffsets (leftSprite.getSizeX (), (nextSprite.minX - leftSprite.minX));
		intoTarget.setFromRect2D (leftSprite.minX, 0, item3.maxX, paddingAbsXY);
		
		BoundingBox.resizePool (3);
		
		getTransformSynced ().setTranslation (0, source.getBoundsNode ().maxY + paddingAbsXY*.3f, 0);

		return intoTarget;
	}

	/**
	 * Creates the marker node for one profile as object 601, variant 0.
	 */
	protected SceneNode buildSampleSprite(AccountProfile profile) {
		SceneNode profileNode = (SceneNode)getGameContext().newObjectWith(601, 0, ValueHolder.of (profile));
		return profileNode;
	}

	public final int getCount() {
		return count;
	}

	public void setup(final LevelSetManager levelSetDef, final ObjectBlockList samples, final SceneNode graphMain) {
		track = levelSetDef;
		this.samples = samples;
		this.source = graphMain;
		
		UiScene scene = (UiScene)getGameContext();
		int n = levelSetDef.getPlayableSetCount();
		SceneNode labels2 = scene.createGroup (n);
		SceneNode labels1 = scene.createGroup (n);
		SceneNode labels3 = scene.createGroup (n);
		
		BoundingBox bounds = new BoundingBox();
		bounds.setEmpty2D();
		
		// Each playable set gets one node each of types 611, 609 and 610. Each node is reset
		// before its bounds are merged into the shared box.
		for (int i=0; i < n; ++i) {
			ValueHolder p_valueObj = ValueHolder.of(i);
			SceneNode label2 = (SceneNode)scene.newObjectWithData(611, p_valueObj);
			SceneNode label1 = (SceneNode)scene.newObjectWithData(609, p_valueObj);
			final int frame = 610;
			SceneNode label3 = (SceneNode)scene.newObject (frame);
			
			label2.reset ();
			label1.reset ();
			label3.reset ();
			
			bounds.extendTo(label2.getBoundsNode ());
			bounds.extendTo(label1.getBoundsNode ());
			bounds.extendTo(label3.getBoundsNode ());
			
			labels2.addChild2(label2);
			labels1.addChild2(label1);
			labels3.addChild2(label3);
		}
		
		// Only the 611 and 609 groups are attached, in slots 0 and 1. The 610 nodes only widen the
		// measured bounds.
		setChildAt(0, labels2);
		setChildAt(1, labels1);
		this.count = n;
		// Stored as a fraction so that onBoundsChanged can place the row inside any bounds through
		// lerpY.
		offsetY = bounds.normalizedY(0);

		ObjectBlockList items = samples;
		final int count = items.size();
		// With no samples, slot 3 is left unset and the marker loop in onBoundsChanged runs zero
		// times.
		if (count > 0) {
			SceneNode markers = scene.createGroup (count);
			for (int i=0; i<count; ++i)
				markers.addChild2 (buildSampleSprite ((AccountProfile)items.get (i)));
			setChildAt(3, markers);
		}
	}

	/**
	 * The first lane sprite is reset before it is measured. For example, startX 120 with an
	 * unscaled sprite 80 wide gives a scale of 1.5.
	 */
	public void setOffsets(float p_offsetMax, float p_spacing) {
		startX = p_offsetMax;
		spacing = p_spacing;

		SceneNode item = getLaneSprite(0);
		item.reset();
		float unscaledTopWidth = item.getBoundsNode().getSizeX();
		scale = startX/unscaledTopWidth;
	}

	/**
	 * Relies on spacing and scale from setOffsets, so combineBounds must have run before this.
	 */
	@Override
	protected void onBoundsChanged(final BoundingBox bounds) {
		int count = getCount();
		float scale = this.scale;
		float x = 0;
		float y = bounds.lerpY(offsetY);
		for (int i=0; i<count; ++i) {
			SceneNode item = getLaneSprite(i);
			SceneNode item1 = childAt(1).childAt(i);
			// Lane i starts at minX + i * spacing. Subtracting scale * minX moves the sprite so
			// that its scaled left edge lands on x, and labels use 90% of that correction.
			x = bounds.minX + i*spacing;
			item.getTransformSynced().setUniformScale(scale);
			item.getTransformSynced().setTranslation(x - scale*item.getBoundsNode().minX, y, 0);
			
			item1.getTransformSynced().setUniformScale(scale);
			item1.getTransformSynced().setTranslation(x - scale*item1.getBoundsNode().minX*.9f, y, 0);
		}
		
		GridIndexer factory = LevelSetManager.getLevelSetFactory();
		int n = samples.size();
		BoundingBox2 itemBounds = BoundingBox2.obtain ();
		for (int i=0; i<n; ++i) {
			AccountProfile item = (AccountProfile)samples.get (i);
			BaseValue spriteId = item.getHighestLevel ();
			// A highest level that is a ShapeId gives its value. Any other value falls back to the
			// level set's profile id at grid position 0, 0.
			int levelId = (spriteId instanceof ShapeId) ? ((ShapeId)spriteId).getValue () : factory.toIndex (track.getProfileId (), 0, 0);
			int row = factory.getY (levelId);
			// fX is the level's column divided by the row set's index minus one. For example,
			// column 2 in a set with index 5 gives 0.5, so the marker sits at .25 + .5 * .65 =
			// .575 across the lane.
			float fX = factory.getX (levelId)/(track.getLevelSet(row).getIndex() - 1f);
			// Marker i in slot 3 belongs to sample i, in the order setup built them.
			Transform transm = childAt(3).childAt(i).getTransformSynced();
			copyLanePose (row, itemBounds);
			transm.setTranslation (itemBounds.lerpX (.25f + fX*.65f), itemBounds.getCenterY (), 0);
		}
		
		BoundingBox2.clearPool ();
	}
}
