/*
 * Builds the terrain level editor: ground, decor, background, physics and tech layer panels, plus
 * the property editors chosen when a single scene node is selected. The constructor creates the
 * contact, path-follow and two attachment-picker editors, and onPrepare adds the particle editor
 * and builds the layers. onPrepare must therefore run before a particle emitter is selected.
 * setEditedScene fills viewBounds and the brush that createIconEntity and getDefaultSpriteFor
 * read. Picking, offset mapping and rotation are adjusted for per-layer depth through the world
 * camera.
 */
package app.particle.editor;

import app.editor.BlockPanel;
import app.editor.PropertyPanel;
import app.editor.ReplacementPanel;
import app.effects.AbstractEntityFactoryScene;
import app.effects.ActorBase;
import app.effects.ActorEntity;
import app.effects.BehaviorSprite;
import app.effects.Connector;
import app.effects.DecorAttachment;
import app.effects.DecorTile;
import app.effects.ItemSet;
import app.effects.LinkedConnector;
import app.effects.MotorHinge;
import app.effects.ParticleEmitter;
import app.effects.PhysicsActor;
import app.effects.RopeBody;
import app.effects.ScrollView;
import app.element.PerspectiveCamera;
import app.format.FormatPart;
import app.format.IntPart;
import app.format.LiteralPart;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Shape;
import app.pair.KeyValueHolder;
import app.scene.MenuScreen;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.scene5.SpriteDrawProps;
import app.transform.Transform;
import app.ui.ListPanel;
import ads.collections.IntPairSet;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.UiScene;
import ads.request.GameLevel2;
import ads.util.ObjectBlockList;
import strutil.TextUtils;
import tile.Tile;
import tile.TileRegistry;
import ui.layout.MarginLayout;

import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;

public abstract class TerrainLevel extends BlockPanel {

  /**
   * Editor for actors whose body definition index is not 2; processSingleNode decides this.
   */
  private final ContactEditor rigidLayer;
  /**
   * Editor for actors whose body definition index is 2.
   */
  private final PathFollowEditor kinematicLayer;
  private final AttachmentPickerEditor wheelLayer;
  private final AttachmentPickerEditor jointLayer;
  /**
   * Not final because it is only created in onPrepare; it stays null until then.
   */
  private ParticleSystemEditor particleEditor;

  private ListPanel ground, frontGround, decorFront, decorBack, backgroundDecor, techLayer;

  private ListItemWidget groundSlot, frontDecorSlot, backDecorSlot;
  private ListItemWidget backgroundSlot, physicsSlot, frontGroundSlot;

  /**
   * Filled from the edited scene's physics shape in setEditedScene and used as the icon and sprite
   * reference size.
   */
  private final BoundingBox2 viewBounds = new BoundingBox2();

  public TerrainLevel(MenuScreen ctx, int featureType, int featureSubType, ItemRef item, KeyValueHolder settings) {
    super(ctx, featureType, featureSubType, item, settings);
    setSelectionEnabled(false);
    // These (583/584/585, item) pairs are the ones EntityFactory.createObject maps to its editor
    // classes.
    rigidLayer = (ContactEditor) createWidget(583, 0, 589505315);
    kinematicLayer = (PathFollowEditor) createWidget(584, 0, 589505315);
    wheelLayer = (AttachmentPickerEditor) createWidget(585, 0, 589505315);
    jointLayer = (AttachmentPickerEditor) createWidget(585, 2, 589505315);
    // Buffer 0 gets the nine (508, item) pairs of layerTags.
    setSlotBuffer(0, layerTags);
  }

  /**
   * Rebuilds both ground panels, excluding every ground qualifier except the level's
   * "groundShapeQualifierDefault" value.
   */
  private void initGroundLayers(GameLevel2 mapController) {
    String groundType = mapController.getProperties().getString("groundShapeQualifierDefault");
    frontGround = createGroundBody(8, 3, "Front Ground", 126, groundType);
    ground = createGroundBody(0, 0, "Ground", 127, groundType);
  }

  @Override
  protected ListPanel createPrimaryLayer() {
    // Physics objects layer filtered by the hidden filter, with a kinematic chooser added like the
    // other physics panels.
    BodyPropertiesEditor result = (BodyPropertiesEditor) createObjectsLayer(getHiddenFilter(), "Physics");
    result.addKinematicChooser();
    return result;
  }

  @Override
  protected int getBaseLevel() {
    return 3;
  }

  @Override
  protected void adjustOffset(SceneNode parent, VecF3D offset, SceneNode bParent, VecF3D output) {
    // map global offset to local using appropriate camera/depth
    ScrollView world = getWorld().getJointBody();
    float z = world.getLocalTransform().getAxis(2);
    world.getCamera().projectToDepth(offset.x, offset.y, z - offset.z, z - parent.getLocalTransform().getAxis(2), output);
    // The result lies in the layer plane, so its depth is dropped.
    output.z = 0f;
  }

  @Override
  protected SceneNode pickChild(SceneNode node, SceneNode parent, SceneNode child) {
    // do not allow picking wrong layers' entities
    String currentLayer = parent.getName();
    boolean currentIsPhysics = child instanceof PhysicsActor;
    boolean currentIsTech = child instanceof RopeBody;
    boolean currentIsDecor = !currentIsPhysics && !currentIsTech;

    // "Physics" accepts only PhysicsActor children, "Tech" accepts only children that are neither
    // PhysicsActor nor RopeBody, and every other layer name accepts only RopeBody.
    boolean accept = "Physics".equals(currentLayer) ? currentIsPhysics : "Tech".equals(currentLayer) ? currentIsDecor : currentIsTech;
    if (!accept) child = null;
    // rescale to the depth of the target layer
    if (child != null && currentIsTech) {
      SceneNode decor = node;
      SceneNode actors = parent;
      if (decor.getLocalTransform().getAxis(2) != actors.getLocalTransform().getAxis(2)) {
        ScrollView world = getWorld().getJointBody();
        PerspectiveCamera cam = world.getCamera();
        float z = world.getLocalTransform().getAxis(2);
        float bZ = decor.getLocalTransform().getAxis(2) - z;
        float aZ = actors.getLocalTransform().getAxis(2) - z;
        // The ratio of the two camera depth scales, for example 0.5 / 1.0 = 0.5, halves the bounds
        // in x and y.
        float ratio = (cam.getDepthScale(bZ) / cam.getDepthScale(aZ));
        BoundingBox shape = new BoundingBox(child.getBoundsNode());
        shape.scale(ratio, ratio, 1f);
        SceneNodes.setFlagsRecursive(child, 2, 1);
        child.setBoundsNode(shape);
        // must transform pivot as well
        Transform t = child.getTransformSynced();
        // The pivot is scaled by the same ratio as the bounds so the body stays aligned with its
        // shape; z is reset to 0.
        t.setTranslation(t.getAxis(0) * ratio, t.getAxis(1) * ratio, 0f);
      }
    }
    return child;
  }

  @Override
  protected boolean acceptsNode(Tile loc) {
    // Tiles carrying flag 16 are left out of layers built by createLayerWithItems, and so are
    // tiles of variants the level has not loaded (as LevelHelpers skips them).
    return !loc.containsAny(16) && loc.getVariant().isEnabledFor(loc);
  }

  @Override
  protected int adjustIndex(Tile loc, int originalIndex) {
    return loc.getName4().equals("Box") ? 1 : originalIndex;
  }

  @Override
  protected void onModeChanged2(int mode) {
    super.onModeChanged2(mode);
    switch (mode) {
      case 1:
        clearNodesOfType(0);
        break;
      case 2:
        clearNodesOfType(1);
        break;
    }
  }

  @Override
  protected boolean applyRotation(SceneNode node, float angle, VecF3D ref) {
    Transform t = node.getTransformSynced();
    // Two temporaries are taken here and released by popTemps(2) below, so the counts must stay
    // equal.
    VecF3D vL = VecF3D.getTemp();
    VecF3D vi = VecF3D.getTemp();
    t.getTranslation(vL);
    vi.x = vL.x - ref.x;
    vi.y = vL.y - ref.y;
    // rotate around the reference point, keeping the previous z
    vi.setRotatedZ(vi, angle);
    t.setTranslation(vi.x + ref.x, vi.y + ref.y, vL.z);
    VecF3D.popTemps(2);
    // Nodes whose first() is not 20000 only get their rotation component changed when transform
    // type bit 4 is set. Nodes whose first() is 20000 only change when they are motor hinges.
    if (node.first() != 20000) {
      if ((t.getType() & 4) != 0) {
        t.setComponent(2, t.getComponent(2) + angle);
      }
    } else if (node instanceof MotorHinge) {
      MotorHinge m = (MotorHinge) node;
      m.shiftAngles(angle);
    }
    return true;
  }

  /**
   * Builds a 2005 object sized to the brush. For example, a brush width of 10 and a viewBounds
   * width of 2 give a uniform scale of 5.
   */
  protected SceneNode createIconEntity(int item, float cell) {
    SceneNode f = (SceneNode) getGameModel().newObjectWith(2005, item, new DecorAttachment(null, viewBounds));
    BoundingBox2 a = (BoundingBox2) getBrush();
    float scale = a.getWidth() / viewBounds.getWidth();
    f.setAt(2, 256);
    f.getTransformSynced().setScale3(scale, scale, scale);
    return wrapNode(f, cell);
  }

  protected final ListPanel createDecorLayer(String name, int index, int mode, String levelKey, int level) {
    return createLayerWithItems(new String[]{name}, index, mode, levelKey, level);
  }

  /**
   * Builds a panel labelled with levelKey and adds one 2010 node per tile in the single-entry
   * range starting at index that acceptsNode lets through.
   */
  protected ListPanel createLayerWithItems(String[] names, int index, int mode, String levelKey, int level) {
    float cell = getBlockDepth();
    ListPanel result = createItem(0, cell, names, new LiteralPart(levelKey), level);
    result.setSavedMode(mode);
    // get decorative tiles
    ObjectBlockList blkSet = getTileSet().queryRange(index, 1);
    int layerCount = blkSet.size();
    for (int i = 0; i < layerCount; i++) {
      // Every tile in this range is expected to be a DecorTile; any other type fails the cast.
      DecorTile loc = (DecorTile) blkSet.get(i);
      if (!acceptsNode(loc)) continue;
      SceneNode npc = createNodeWithFilter(2010, 0, loc, cell, null);
      result.addChild(npc);
    }
    return result;
  }

  /**
   * Physics panel whose tiles match index with bit 0 set, for example 8 becomes 9 and 0 becomes 1.
   * The other ground qualifiers are passed as the exclusion list.
   */
  protected ListPanel createGroundBody(int index, int mode, String levelKey, int level, String groundType) {
    float cell = getBlockHeight();
    BodyPropertiesEditor result = (BodyPropertiesEditor) createItemWithLabel(0, cell, "Physics", new LiteralPart(levelKey), level);
    // all ground qualifiers except the selected one
    String[] bx = TextUtils.removeElement(getGameModel().getGroundQualifiers(), groundType);
    ObjectBlockList tiles = getTileSet().findMatching(index | 1, 0, null, bx, false);
    addObjectsToLayer(result, tiles, mode, cell, null);
    result.addKinematicChooser();
    return result;
  }

  protected abstract ListPanel createTechLayer();

  @Override
  protected void setEditedScene(SceneEntity e) {
    super.setEditedScene(e);
    ActorBase zModel = (ActorBase) e;
    // The brush is a square at the origin with side five times the scene value; for example, a
    // value of 4 gives 20 by 20.
    float bSize = zModel.getValue();
    BoundingBox2 outline = new BoundingBox2();
    bSize *= 5.0F;
    outline.setBounds(0, 0, bSize, bSize);
    setBrush(outline);
    zModel.getPhysicsShape().fillBounds(viewBounds);
  }

  /**
   * Background panel whose label and level both use string code 131, filled from tiles matching
   * 2048 within the given group.
   */
  protected ListPanel createBackgroundDecor(String name, String group) {
    float cell = getBlockHeight();
    ReplacementPanel result = (ReplacementPanel) createItemWithLabel(1, cell, name, new IntPart(getSceneContext().getStringTable(), 131), 131);
    // populate with decor shapes
    ObjectBlockList sp = getTileSet().findMatching(2048, 0, group, null, true);
    result.setColorFilter(new IntPairSet(new int[]{2010, 0}));
    addFilteredNodes(result, sp, 2010, 0, cell, null);
    return result;
  }

  @Override
  protected SceneNode createExtraNode() {
    return getSceneContext().createSprite(3);
  }

  protected final AbstractEntityFactoryScene getLevelModel() {
    return (AbstractEntityFactoryScene) getGameModel();
  }

  @Override
  protected void attachHeader(SceneNode page) {
    super.attachHeader(page);
    frontGroundSlot = createDefaultHandle(126, 51);
    groundSlot = createDefaultHandle(127, 52);
    frontDecorSlot = createDefaultHandle(128, 53);
    backDecorSlot = createDefaultHandle(129, 54);
    backgroundSlot = createDefaultHandle(130, 55);
    physicsSlot = createDefaultHandle(131, Integer.MIN_VALUE);
  }

  protected final ActorBase getWorld() {
    return (ActorBase) getController();
  }

  protected BoundingBox2 getDefaultSpriteFor(DecorTile loc) {
    // Tiles without decor data fall back to the brush; tiles with decor data get null.
    return loc.getDecorData() == null ? (BoundingBox2) getBrush() : null;
  }

  protected final TileRegistry getTileSet() {
    return getGameModel().getShapeSource();
  }

  @Override
  protected SpriteDrawProps createNodeSource(Tile loc, Shape outline) {
    DecorTile tile = (DecorTile) loc;
    BoundingBox2 sz = (BoundingBox2) outline;
    // An explicit outline takes priority over the default sprite size.
    return new DecorAttachment(tile, getLevelModel().getTileName(tile, null), (sz == null ? getDefaultSpriteFor(tile) : sz), null);
  }

  @Override
  protected boolean processSingleNode(SceneNode p) {
    PropertyPanel slot;
    if (p instanceof MotorHinge) {
      wheelLayer.setSelectedObject((Connector) p);
      slot = wheelLayer;
    } else if (p instanceof LinkedConnector) {
      jointLayer.setSelectedObject((Connector) p);
      slot = jointLayer;
    } else if (p instanceof ParticleEmitter) {
      particleEditor.setSelectedObject((ParticleEmitter) p);
      slot = particleEditor;
    } else if (p instanceof ActorEntity) {
      PhysicsBody pBody = p.getBody();
      if (pBody != null) {
        // Body definition index 2 selects the path-follow editor; any other index selects the
        // contact editor.
        if (pBody.getDefinition().index == 2) {
          kinematicLayer.setSelectedObject((PhysicsActor) p);
          slot = kinematicLayer;
        } else {
          rigidLayer.setSelectedObject((PhysicsActor) p);
          slot = rigidLayer;
        }
      } else {
        return super.processSingleNode(p);
      }
    } else return super.processSingleNode(p);
    enterWidgetMode(slot);
    return true;
  }

  @Override
  public void onPrepare() {
    super.onPrepare();
    UiScene uic = getSceneContext();
    MarginLayout helperBar = (MarginLayout) uic.newObject(26);
    helperBar.assign(1, false);
    // Three margins are 25 and the fourth is 200, all multiplied by the average UI scale; for
    // example, a scale of 2 gives 50 and 400.
    helperBar.setMargin4(25 * uic.getAverageScale(), 25 * uic.getAverageScale(), 25 * uic.getAverageScale(), 200 * uic.getAverageScale());
    attachToParent(2, helperBar);
    // Created here rather than in the constructor, so processSingleNode can only route particle
    // emitters after this runs.
    particleEditor = (ParticleSystemEditor) createWidget(586, 0, 589505315);
    ActorBase map = (ActorBase) getEditedScene();
    initGroundLayers(map.getWorld());
    decorFront = createDecorLayer("DecorFront", 2048, 0, "Front Foreground Decor", 128);
    decorBack = createDecorLayer("DecorBack", 1024, 0, "Back Foreground Decor", 129);
    ItemSet rs = map.getRenderer().getWidth();
    // The renderer's hit results become the names of the background decor layer, which is filled
    // from index 61440 and saved in mode 1.
    ObjectBlockList result = new ObjectBlockList(rs.size(), 0);
    rs.collectHits(1, 1, result);
    backgroundDecor = createLayerWithItems(TextUtils.toArray(result), 61440, 1, "Background Decor", 130);
    ((BodyPropertiesEditor) backgroundDecor).addTypeChooser();
    // The tech layer is built last, after all other layers exist.
    techLayer = createTechLayer();
  }

  @Override
  protected boolean handleNodeInput(SceneNode p) {
    if (p instanceof BehaviorSprite) {
      AbstractEntityFactoryScene scene = getLevelModel();
      BehaviorSprite ws = (BehaviorSprite) p;
      DecorTile loc = (DecorTile) scene.getShapeSource().getTile(ws.getName3());
      if (loc != null) {
        DecorAttachment data = (DecorAttachment) p.getUserData();
        if (data != null) {
          data.setShape(loc);
          // replace the node by one built from the new tile
          SceneNode pNext = (SceneNode) scene.newObjectWith(p.first(), p.second(), data);
          // The old node is deselected before the swap, and the new one is prepared before it is
          // activated and given the old transform.
          p.getGroup().deselect();
          p.getParent().replaceChild(p, pNext);
          prepareNode(pNext);
          pNext.getGroup().activate();
          pNext.getTransformSynced().applyTransform(p.getLocalTransform());
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public int lookupNodeType(String name) {
    if (!name.equals("DecorBack") && !name.equals("DecorFront") && !name.equals("Physics") && !name.equals("Tech")) {
      return 1;
    }
    return 0;
  }

  @Override
  protected ListPanel createBottomLayer() {
    BodyPropertiesEditor result = (BodyPropertiesEditor) createBlocksLayer(getTileSet(), "Physics");
    result.addKinematicChooser();
    return result;
  }

  @Override
  protected ListPanel createSizedLayer(TileRegistry reg, IntPairSet filter, String type, String name, int width, FormatPart source, int code) {
    ReplacementPanel result = (ReplacementPanel) super.createSizedLayer(reg, filter, type, name, width, source, code);
    // Panels whose color filter lacks the pair (2008, 2) are tied to the same
    // "groundShapeQualifierDefault" key that initGroundLayers reads.
    if (!result.getColorFilter().contains(2008, 2)) {
      result.setConfigKey("groundShapeQualifierDefault");
    }
    return result;
  }

  @Override
  protected final ListPanel createTopLayer(IntPairSet tags, int code) {
    // Box-type physics layer of width 1, labelled with the given string code.
    return createSizedLayer(getTileSet(), tags, "Box", "Physics", 1, new IntPart(getSceneContext().getStringTable(), code), code);
  }

  @Override
  protected ListPanel createTopSurfaceLayer() {
    // Two (2008, item) pairs, items 1 and 0, which both lack the (2008, 2) pair and so get the
    // ground qualifier key.
    IntPairSet filter = new IntPairSet(new int[]{2008, 1, 2008, 0});
    return createTopLayer(filter, 122);
  }

  @Override
  protected void onModeChanged(int mode, int prev) {
    super.onModeChanged(mode, prev);
    // drop or rebuild the ground layers depending on the previous mode
    switch (prev) {
      case 0:
        frontGround = null;
        ground = null;
        break;
      case 2:
        initGroundLayers(getModelSettings());
        break;
    }
  }
  /**
   * Flat (id, item) pairs handed to slot buffer 0 in the constructor: id 508 with items 126 to 133
   * and then 124.
   */
  private static final IntPairSet layerTags = new IntPairSet(new int[]{508, 126, 508, 127,
      508, 128, 508, 129, 508, 130, 508, 131,
      508, 132, 508, 133, 508, 124
  });
}
