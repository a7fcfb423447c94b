/*
 * Builds an arena's ground, sky and physics data while a level loads, and maintains its ammo-bonus
 * properties. applyLayers drives the load: createBounds takes the level extent, the sky node may
 * be swapped for an image layer, and then either new ground sprites are added or existing wide
 * ground surfaces are pinned. A ground effect is placed last. createLayerBody and attachPhysics
 * pass a tile's non-default physics body type through the "physicsBodyType" property, so a type
 * written by attachPhysics is read back into the attachment's layer field. Every property read
 * here relies on setDefaults having stored its keys first.
 */
package game.launcher;

import app.effects.AbstractPrimitive;
import app.effects.BehaviorSprite;

import app.effects.Camera;
import app.effects.DecorAttachment;
import app.effects.DecorFactory;
import app.effects.DecorTile;
import app.effects.RopeBody;
import app.effects.ViewNode;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.math.MathUtil;
import app.property.PropertyBag;
import app.resid.NamedLookup;
import app.scene5.PropertyNames;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.Transform;
import ads.collections.IntPairSet;
import ads.item.RasterImage;
import ads.request.MapLoaderBase;
import ads.request.GameLevel;
import ads.request.GameLevel2;
import ads.request.LayerState;
import app.level2.LevelData;
import ads.request.Quota;
import ads.util.ObjectBlockList;
import com.nornetor.jmes.math.physics.PhysicsBody;
import tile.TileNames;

public abstract class ArenaBase extends AbstractPrimitive
{
   public ArenaBase(int id) {
      super(id);
   }

   public ArenaBase(ArenaBase base) {
      super(base);
   }

   /**
    * Height is width divided by 4/3, a fifth of it is surface and the rest is collision; for width
    * 4 that gives height 3, surface 0.6 and collision 2.4. The box therefore spans -2..2
    * horizontally and -0.6..2.88 vertically, and the limit is 42% of the collision height, 1.008.
    */
   public static RailConstraint createGroundBody(float width) {
      float height = width / 1.3333334f;
      float surfaceHeight = 0.2f * height;
      float collisionHeight = height - surfaceHeight;

      BoundingBox2 boundingBox = new BoundingBox2(-width / 2.0f, 0.0f - surfaceHeight, width / 2.0f, 0.0f + 1.2f * collisionHeight);
      RailConstraint physicsShape = new RailConstraint(boundingBox, width, 0.17f * width);
      physicsShape.setOffsetY(0.0f);
      physicsShape.setOffsetX(boundingBox.lerpY(0.42f));
      physicsShape.setLimit(MathUtil.lerp(0.0f, collisionHeight, 0.42f));
      return physicsShape;
   }

   /**
    * Called when the level already holds a ground shape; the first such match is flagged and its
    * transform reset rather than a new ground being added.
    */
   private void hideGroundSurfaces(TowerBase towerBase, BoundingBox shapeBounds, ObjectBlockList actorList) {
      SceneNode behaviorActor = (SceneNode)actorList.firstElement();
      behaviorActor.set(64 << 10);

      Transform transform = behaviorActor.getTransformSynced();
      transform.reset();

      // This pair matches the one addGroundShapes uses to resolve the ground image, so surfaces
      // created that way are found here.
      IntPairSet pairs = new IntPairSet(new int[]{ 2010, 0 });
      ObjectBlockList matchedList = new ObjectBlockList(1, 4);

      int count = towerBase.evaluateConditions(7, pairs, matchedList);
      for (int i=0; i<count; i++) {
         BehaviorSprite matched = (BehaviorSprite) matchedList.get(i);

         String name = matched.getName3();
         // only ground surfaces as wide as the level bounds
         if ("GNDSURF_0".equals(name) && matched.getBoundsNode().getSizeX() == shapeBounds.getSizeX()) {
            matched.set(64 << 10);
            transform = matched.getTransformSynced();
            // Zeroing axis 0 pins the surface to the origin on that axis.
            transform.setTranslationAxis(0, 0.0F);
         }
      }
   }

   /**
    * Float.MAX_VALUE is treated as a marker and copied unscaled, so an open side stays open
    * instead of becoming a different finite number. A null source gives null.
    */
   private BoundingBox2 scaleBounds(BoundingBox source, float scale) {
      if (source == null)
         return null;

      BoundingBox2 dest = new BoundingBox2();
      dest.minX = source.minX == Float.MAX_VALUE ? Float.MAX_VALUE : source.minX * scale;
      dest.minY = source.minY == Float.MAX_VALUE ? Float.MAX_VALUE : source.minY * scale;
      dest.maxX = source.maxX == Float.MAX_VALUE ? Float.MAX_VALUE : source.maxX * scale;
      dest.maxY = source.maxY == Float.MAX_VALUE ? Float.MAX_VALUE : source.maxY * scale;
      return dest;
   }

   /**
    * Uses only the rail offset and overflow of the shape, so the tower's physics shape must
    * already be a RailConstraint.
    */
   protected void addGroundShapes(TowerBase towerRef, BoundingBox boundingBox)
   {
      Camera railShape = (RailConstraint)towerRef.getPhysicsShape();
      float railPartsY         = railShape.getOffsetY();

      DecorFactory decorFactory = towerRef.getBattle().getSceneView();
      PropertyBag propertyBag = getProperties();
      // The default qualifiers come from setDefaults; both decor lookups depend on those keys
      // being present.
      String qualifier = propertyBag.getString("groundShapeQualifierDefault");
      qualifier = TileNames.addSuffix("Box", qualifier);
      String materialVariant = TileNames.addSuffix("GNDSURF_0", propertyBag.getString("groundSurfaceShapeQualifierDefault"));
      DecorTile groundPhysicsDecor = decorFactory.getDecorByName(qualifier);
      DecorTile groundImageDecor = decorFactory.getDecorByName(materialVariant);

      // ground body reaches down from the rail offset by the overflow
      BoundingBox2 bounds = new BoundingBox2();
      bounds.setBounds(boundingBox.minX, railPartsY - railShape.getOverflow(),
                      boundingBox.maxX, railPartsY);

      // The image strip is as tall as the surface decor's clip height and ends at the rail offset,
      // so it lies exactly beneath the surface line.
      BoundingBox2 imageBounds = new BoundingBox2();
      imageBounds.setBounds(boundingBox.minX, railPartsY - groundImageDecor.getDecorData().getClipBounds().getHeight(),
                            boundingBox.maxX, railPartsY);

      DecorAttachment physicsDecorAttachment = new DecorAttachment(groundPhysicsDecor, null, bounds, null);
      DecorAttachment materialDecorAttachment = new DecorAttachment(groundImageDecor, null, imageBounds, null);

      Missile groundShape   = (Missile) (towerRef.getBattle()).resolveSpriteWith(2008, 2, physicsDecorAttachment);
      BehaviorSprite groundImage = (BehaviorSprite) (towerRef.getBattle()).resolveSpriteWith(2010, 0, materialDecorAttachment);

      groundShape.set(64 << 10);
      groundImage.set(64 << 10);

      // The physics ground joins the actor group, while the visible surface goes under child 7,
      // the same child that hideGroundSurfaces searches.
      towerRef.addActor(towerRef.getActorGroup(), groundShape);
      towerRef.addActor(towerRef.childAt(7), groundImage);
   }

   @Override
   protected void initProperties(PropertyBag propertyBag, GameLevel gameLevel)
   {
      super.initProperties(propertyBag, gameLevel);
      TowerBase towerBase  = (TowerBase)gameLevel;
      // A tower with no first launcher would fail here; a null launch-type set just counts as zero
      // types.
      IntPairSet launchTypes = towerBase.getFirstLauncher().getLaunchTypes();
      int numLaunchTypes;
      if (launchTypes != null) {
         // count on a compacted copy so the launcher's own set stays untouched
         IntPairSet launchTypesCopy = (IntPairSet) launchTypes.copy();
         launchTypesCopy.compact();
         numLaunchTypes = launchTypesCopy.getBlockCount();
      }
      else {
         numLaunchTypes = 0;
      }

      propertyBag.setInt("ammoNumTypes", numLaunchTypes);
   }

   protected void placeGroundEffect(TowerBase towerBase, float x, float y) {
      AmmoLauncher effect = (AmmoLauncher) towerBase.getWorld3().resolveFirst(20020);
      effect.getTransformSynced().setTranslation(x, y, towerBase.getOffset());
      towerBase.addActor(towerBase.getActorGroup(), effect);
   }

   public abstract Camera getGroundShape();

   @Override
   protected ObjectBlockList createChildList(GameLevel gameLevel)
   {
      // Named nodes from the actor group are collected first, then those from the level's own
      // children. Unmarked entries are dropped after both passes.
      ObjectBlockList childList =  new ObjectBlockList(16);
      TowerBase towerBase  = (TowerBase)gameLevel;
      NamedLookup.collectAllNamed(towerBase.getActorGroup().getChildren(), childList);
      NamedLookup.collectAllNamed(gameLevel.getChildren(), childList);
      GameLevel2.removeUnmarked(childList);
      return childList;
   }

   protected BoundingBox createBounds(TowerBase towerBase) {
      BoundingBox bounds = new BoundingBox();
      BoundingBox2 shapeBounds = towerBase.getPhysicsColor();
      Camera shape = towerBase.getPhysicsShape();
      // The third axis runs from the shape's vertical span, converted to screen Y, down to 0; X
      // and Y are copied from the physics bounds unchanged.
      float top =  shape.toScreenY(shape.getVerticalSpan());
      bounds.set(shapeBounds.minX, shapeBounds.minY, top,
                  shapeBounds.maxX, shapeBounds.maxY, 0.0F);
      return bounds;
   }

   /**
    * Ammo below the minimum earns nothing, and ammo above the maximum is clamped. Between the two,
    * the bonus rises linearly from valueMin to valueMax: with min 2, max 6, values 1 and 5, and 4
    * ammo, the result is 1 + 4·2/4 = 3. A count of 10 clamps to 6 and gives 5.
    */
   public final float ammoRemainingBonus(int ammoRemaining)
   {
      PropertyBag propertyBag = getProperties();
      int rangeMin = propertyBag.getInt("ammoRemainingBonusNumMin");
      int rangeMax = propertyBag.getInt("ammoRemainingBonusNumMax");

      if (ammoRemaining < rangeMin)
         return 0.0f;

      if (ammoRemaining > rangeMax)
         ammoRemaining = rangeMax;

      float valueMax = propertyBag.getFloat("ammoRemainingBonusValueMax");
      // When min equals max the slope would divide by zero, so an ammo count that reaches the
      // single threshold gets valueMax directly.
      if (rangeMin != rangeMax) {
         float valueMin = propertyBag.getFloat("ammoRemainingBonusValueMin");
         return valueMin + (valueMax - valueMin) * (ammoRemaining - rangeMin) / (rangeMax - rangeMin);
      }
      if (ammoRemaining == rangeMin)
         return valueMax;

      return 0.0f;
   }

   /**
    * These four keys are the only inputs ammoRemainingBonus reads.
    */
   public void setAmmoRemainingBonus(int numMin, int numMax, float valueMin, float valueMax)
   {
      PropertyBag propertyBag = getProperties();
      propertyBag.setInt("ammoRemainingBonusNumMin", numMin);
      propertyBag.setInt("ammoRemainingBonusNumMax", numMax);
      propertyBag.setFloat("ammoRemainingBonusValueMin", valueMin);
      propertyBag.setFloat("ammoRemainingBonusValueMax", valueMax);
   }

   @Override
   protected void setDefaults(PropertyBag propertyBag)
   {
      super.setDefaults(propertyBag);
      // The registry must be a WorldScene. The first entry of each qualifier array is the default,
      // and those three arrays must be non-empty.
      WorldScene worldScene = (WorldScene)getRegistry();
      propertyBag.put("groundShapeQualifierDefault", worldScene.getGroundQualifiers()[0]);
      propertyBag.put("groundSurfaceShapeQualifierDefault", worldScene.getGroundSurfaceShapeQualifiers()[0]);
      propertyBag.put("hillShapeQualifier", worldScene.getHillShapeQualifiers()[0]);
      String[] qualifiers = worldScene.getSkyForegroundShapeQualifiers();
      // Only the sky foreground list may be null, in which case its key is left unset.
      if (qualifiers != null) {
         propertyBag.put("skyForegroundShapeQualifier", qualifiers[0]);
      }
      // Zero bounds mean only zero ammo qualifies, and it earns valueMax, which is 0.
      setAmmoRemainingBonus(0, 0, 0.0f, 0.0f);
      propertyBag.setInt("ammoNumTypes", 0);
   }

   @Override
   protected LayerState createLayerBody(GameLevel gameLevel, SceneNode layerNode, scene.SceneEntity functionNode, Transform parentTransform)
   {
      WorldScene worldSpace = (WorldScene)gameLevel.getOwner();
      // A scale of 1.0 copies the node's bounds into a fresh BoundingBox2 without changing the
      // extent.
      BoundingBox2 shapeBounds = scaleBounds(functionNode.getBoundingBox(), 1.0f);
      String qualifier = functionNode.getShapeId();
      DecorTile decorTile = null;
      if (qualifier != null)
         decorTile = worldSpace.getSceneView().getDecorByName(qualifier);

      String materialVariant = functionNode.getStringProperty("material");
      // An explicit "material" property wins. Otherwise the tile name of the decor is used, and
      // with no decor the material stays null.
      if (materialVariant == null && decorTile != null) {
         materialVariant = worldSpace.getTileName(decorTile, null);
      }

      DecorAttachment decorAttachment = new DecorAttachment(decorTile, materialVariant, shapeBounds, parentTransform);
      String physicsBodyType = functionNode.getStringProperty("physicsBodyType");
      if (physicsBodyType != null) {
         decorAttachment.layer = PropertyNames.bodyTypeOrdinal(physicsBodyType);   // physics body type is kept in the 'layer' field
      }
      return decorAttachment;
   }

   @Override
   protected void attachPhysics(MapLoaderBase providerRef, scene.SceneEntity functionNode, PhysicsBody physicsBody)
   {
      super.attachPhysics(providerRef, functionNode, physicsBody);
      WorldScene worldScene = (WorldScene)providerRef;
      ViewNode viewNode = worldScene.getTile(functionNode.first(), functionNode.second());
      int bodyType = physicsBody.getDefinition().index;
      // -1 and the tile's own stepCount both leave the property unwritten, so createLayerBody
      // keeps the attachment's default layer.
      if (bodyType == -1 || bodyType == viewNode.stepCount)
         return;  // body type unset or same as the tile's default

      String bodyTypeName = PropertyNames.getBodyTypeName(bodyType);
      functionNode.putProperty("physicsBodyType", bodyTypeName);
   }

   @Override
   public BoundingBox applyLayers(GameLevel gameLevel, LevelData levelData, Quota quota)
   {
      super.applyLayers(gameLevel, levelData, quota);
      TowerBase towerBase  = (TowerBase)gameLevel;
      BoundingBox boundingBox = createBounds(towerBase);

      // The sky is rebuilt only when child 3 contains the flag tested here; the new shape is sized
      // 200 and 400 times the tower size.
      if (gameLevel.containsAnyAt(3, 16384)) {
         // replace the sky background node with a layer built from its image
         SceneNode bgLayerNode = SceneNodes.findFirstByName(gameLevel.childAt(3), "BGSky");
         BehaviorSprite bgImageGroup = (RopeBody)bgLayerNode.childAt(0);
         WorldScene worldSpace = towerBase.getBattle();
         DecorTile decorTile = worldSpace.getSceneView().getDecorByName(bgImageGroup.getName3());
         RasterImage bgImage = worldSpace.findImage(decorTile.getVariantName());

         float delta = towerBase.getSize();
         gameLevel.setChildAt(2, worldSpace.getTrackStage().createShape(0, delta * 200.0f, delta * 400.0f, bgImage, 0.0f));
         // The original sky node stays in the tree but is disabled so that only the rebuilt layer
         // shows.
         bgLayerNode.setEnabled(false);
      }

      IntPairSet matchPairs = new IntPairSet(new int[] {2008, 2});
      ObjectBlockList matchedList =  new ObjectBlockList(1, 4);

      int count = gameLevel.evaluateConditions(6, matchPairs, matchedList);
      // Zero matches means no ground shape came with the level, so one is built. Otherwise the
      // existing shapes are adjusted through hideGroundSurfaces.
      if (count == 0) {
         addGroundShapes(towerBase, boundingBox);
      }
      else {
         hideGroundSurfaces(towerBase, boundingBox, matchedList);
      }

      ObjectBlockList cells = new ObjectBlockList(1, 4);
      // The ground effect is placed only when computeCellSlot returns 0. It sits 15% of the way
      // across the bounds at the rail height, so x is 15 for bounds 0..100.
      if (towerBase.computeCellSlot(cells) == 0) {
         Camera shape = (RailConstraint)towerBase.getPhysicsShape();
         placeGroundEffect(towerBase, boundingBox.lerpX(0.15f), shape.getOffsetY());
      }
      return boundingBox;
   }
}
