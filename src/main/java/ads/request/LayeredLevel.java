/*
 * Level that turns its scene nodes into a LevelData model and back. onInit fills properties,
 * buildNode converts the fixed sub-nodes of each child node into SceneEntity trees through
 * buildShapes, and the model is stored in the map loader under this level's name together with the
 * base value, thresholds, values and properties. restoreFrom reads those same fields back through
 * loadFrom, and applyLayers rebuilds scene nodes from the model's entities via addLayers and
 * createLayer. It also keeps an overlay pair set that is merged into createImage, and two lists of
 * tutorial names, one per registry kind.
 */
package ads.request;

import ads.collections.IntPairSet;
import ads.collections.PairList;
import ads.collections.TableCodeFormatter;
import ads.util.ObjectBlockList;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.level2.LevelData;
import app.level2.ShapeStoreParser;
import app.property.PropertyBag;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.scene5.SpriteDrawProps;
import app.transform.DefaultStyle;
import com.nornetor.jmes.math.physics.PhysicsBody;
import tileset.Dragger2;
import tile.Named;
import tile.TileRegistry;

public abstract class LayeredLevel extends GradedLevel {

    private String[] primaryTutorials;
    private String[] secondaryTutorials;
    private IntPairSet overlay;
    private boolean hasPrimaryOverride;
    private boolean hasSecondaryOverride;

    public LayeredLevel(int type, FormatPart stringTable) {
        super(type, stringTable);
    }

    /**
     * The overlay and both tutorial arrays are shared with the source by reference.
     */
    public LayeredLevel(LayeredLevel other) {
        super(other);
        this.overlay = other.overlay;
        this.primaryTutorials = other.primaryTutorials;
        this.secondaryTutorials = other.secondaryTutorials;
        this.hasPrimaryOverride = other.hasPrimaryOverride;
        this.hasSecondaryOverride = other.hasSecondaryOverride;
    }

    /**
     * Draws the level image from the source's auxiliary pairs, collects shape names for its
     * entries and asks the registry to resolve them into block3, which starts out with the
     * fallback names. Nothing changes when the image or the name list is empty, or when block3
     * stays empty. A Dragger2 registry writes the primary list and any other registry writes the
     * secondary one.
     */
    private void applyTutorials(ShapeMapLayer source, Quota budget, TileRegistry registry, String[] fallback) {
        IntPairSet pairSet = createImage(source.getAuxiliary(), budget);
        if (pairSet == null || pairSet.size() <= 0) {
            return;
        }
        int capacity = pairSet.getBlockCount();
        ObjectBlockList block1 = new ObjectBlockList(capacity, capacity);
        source.collectShapeNames(pairSet, block1);
        int size = block1.size();
        if (size <= 0) {
            return;
        }
        ObjectBlockList block2 = new ObjectBlockList(size, size);
        ObjectBlockList block3 = new ObjectBlockList(size, size);
        if (fallback != null) {
            block3.addAll(fallback);
        }
        registry.collectTileNames(block1, block2, block3);
        if (block3.size() > 0) {
            if (registry instanceof Dragger2) {
                setPrimaryTutorials(block3);
            } else {
                setSecondaryTutorials(block3);
            }
        }
    }

    /**
     * Null gives null, so passing a null list clears the stored names.
     */
    private static String[] toStringArray(ObjectBlockList list) {
        if (list == null) {
            return null;
        }
        String[] result = new String[list.size()];
        list.copyTo(result);
        return result;
    }

    /**
     * Thresholds taken from the model are replaced by freshly created ones when the level is
     * graded and the data was not a full load; flag 64 is set only after loading.
     */
    public final void restoreFrom(LevelData levelData, MapLoaderBase mapLoader) {
        loadFrom(levelData, mapLoader);
        if (isGraded() && !levelData.isFullLoad()) {
            loadThresholds();
        }
        set(64);
    }

    @Override
    protected void drawBase(IntPairSet image, PairList pairs, Quota quota) {
        super.drawBase(image, pairs, quota);
        if (this.overlay != null) {
            image.addAllIfAbsent(this.overlay);
        }
    }

    protected void addChildren(MapLoaderBase mapLoader, ObjectBlockList children) {
        // Default — subclasses override
    }

    /**
     * createLayer builds the node and the loader attaches it under parent.
     */
    protected void addLayer(GameLevel loader, SceneNode parent, scene.SceneEntity source) {
        SceneNode layer = this.createLayer(loader, parent, source);
        loader.attachChildTo(parent, layer);
    }

    /**
     * Nothing happens when the model has no entity with this name or that entity has no children;
     * otherwise each child entity becomes a layer under the scene node of the same name.
     */
    protected void addLayers(LevelData levelData, GameLevel loader, String nodeName) {
        scene.SceneEntity source = levelData.findEntity(nodeName);
        if (source == null) {
            return;
        }
        int childCount = source.getChildCount();
        if (childCount > 0) {
            SceneNode parent = SceneNodes.findFirstByName(loader, nodeName);
            for (int i = 0; i < childCount; i++) {
                this.addLayer(loader, parent, source.getChild(i));
            }
        }
    }

    /**
     * Codes come from the map loader's frame config: the type name gives typeCode, and the
     * sub-type name is parsed against it. A transform is built only when the entity has one, at
     * the loader's default depth and scale 1; otherwise createLayerBody gets null. The entity's
     * editable state becomes flag 65536 on the node, the same flag buildShapes reads back.
     */
    protected SceneNode createLayer(GameLevel loader, SceneNode parent,
            scene.SceneEntity source) {
        MapLoaderBase mapLoader = (MapLoaderBase) loader.getGameContext();
        TableCodeFormatter formatter = mapLoader.getFrameConfig();
        int typeCode = formatter.codeOf(source.typeName);
        int subCode = formatter.parseValue(typeCode, source.subTypeName);
        scene.Transform srcTransform = source.getTransform();
        app.transform.Transform transform = null;
        if (srcTransform != null) {
            transform = DefaultStyle.ofKind(mapLoader.getDefaultDepth());
            applyScale(transform, srcTransform, 1.0F);
        }
        SpriteDrawProps props = this.createLayerBody(loader, parent, source, transform);
        if (props != null) {
            props.setMaterial(source);
        }
        SceneNode result = mapLoader.resolveSpriteWith(typeCode, subCode, props);
        String name = source.stringId;
        if (name != null) {
            result.setName(name);
        }
        result.assign(65536, source.isEditable());
        return result;
    }

    protected LayerState createLayerBody(GameLevel loader, SceneNode parent,
            scene.SceneEntity source, app.transform.Transform transform) {
        return new LayerState(transform, source.getBoundingBox());
    }

    /**
     * Only child nodes that have children and yield at least one fixed shape become parent
     * entities, with no transform or bounds of their own. Entities from addChildren are passed as
     * null when there are none. The base value, thresholds and values written here are the fields
     * loadFrom reads back.
     */
    protected LevelData buildNode(GameLevel loader) {
        MapLoaderBase mapLoader = (MapLoaderBase) loader.getGameContext();
        TableCodeFormatter formatter = mapLoader.getFrameConfig();
        // Null in the base class, which leaves the node list null.
        ObjectBlockList children = createChildList(loader);

        ObjectBlockList nodeList = null;
        if (children != null) {
            int count = children.size();
            nodeList = new ObjectBlockList(count);
            for (int i = 0; i < count; i++) {
                SceneNode child = (SceneNode) children.get(i);
                if (child.getChildrenCount() > 0) {
                    scene.SceneEntity[] shapes = buildShapes(mapLoader, child.getChildren());
                    if (shapes != null) {
                        int typeId = child.first();
                        int subTypeId = child.second();
                        scene.Transform ctrlTransform = null;
                        BoundingBox bounds = null;
                        scene.SceneEntity parentNode =
                                new scene.SceneEntity(formatter, typeId, subTypeId,
                                        child.getName(), ctrlTransform, bounds);
                        parentNode.addChildren(shapes);
                        nodeList.add(parentNode);
                    }
                }
            }
        }

        ObjectBlockList tutorialList = new ObjectBlockList(16);
        addChildren(mapLoader, tutorialList);
        ObjectBlockList entities = tutorialList.size() == 0 ? null : tutorialList;
        PropertyBag propsCopy = new PropertyBag(getProperties());

        LevelData result = mapLoader.createModel(entities, nodeList, propsCopy);
        result.setGameWorldSubType(getBaseValue());
        result.setScoreGrades(getThresholds());
        result.setExitLevelIDs(getValues());
        return result;
    }

    /**
     * Turns each non-null fixed node into a SceneEntity with a copy of its local transform. Bounds
     * are kept only for locked nodes, a Named node adds its getName3 value as the "shapeID"
     * property, and flag 65536 becomes the editable state. Returns null when no node qualifies,
     * which makes buildNode skip that child.
     */
    protected scene.SceneEntity[] buildShapes(MapLoaderBase mapLoader, ObjectBlockList sceneNodes) {
        TableCodeFormatter formatter = mapLoader.getFrameConfig();
        int count = sceneNodes.size();
        ObjectBlockList block = new ObjectBlockList(count);

        for (int i = 0; i < count; i++) {
            SceneNode node = (SceneNode) sceneNodes.get(i);
            if (node != null) {
                int typeId = node.first();
                int subTypeId = node.second();
                if (node.isFixed()) {
                    app.transform.Transform srcTransform = node.getLocalTransform();
                    scene.Transform localTransform = scene.Transform.from(
                            (app.transform.Transform) srcTransform.copy());
                    BoundingBox bbox = null;
                    if (node.isLocked()) {
                        bbox = node.getBoundsNode();
                    }
                    String nameId = null;
                    if (node instanceof Named) {
                        Named named = (Named) node;
                        nameId = named.getName3();
                    }
                    scene.SceneEntity shapeNode = new scene.SceneEntity(formatter, typeId,
                            subTypeId, node.getName(), localTransform, bbox);
                    if (nameId != null) {
                        shapeNode.putProperty("shapeID", nameId);
                    }
                    shapeNode.setEditable(node.containsAll(65536));
                    PhysicsBody body = node.getBody();
                    if (body != null) {
                        attachPhysics(mapLoader, shapeNode, body);
                    }
                    // Lets the node add its own data to the entity before the entity is collected.
                    node.onPreRender(shapeNode);
                    block.add(shapeNode);
                }
            }
        }

        count = block.size();
        if (count == 0) {
            return null;
        }
        scene.SceneEntity[] result = new scene.SceneEntity[count];
        block.copyTo(result);
        return result;
    }

    protected void attachPhysics(MapLoaderBase mapLoader, scene.SceneEntity target,
            PhysicsBody body) {
        // Default — no physics creation
    }

    /**
     * initProperties must run before buildNode, because buildNode gives the model a PropertyBag
     * built from the current properties.
     */
    @Override
    public void onInit(GameLevel loader) {
        PropertyBag props = getProperties();
        initProperties(props, loader);
        MapLoaderBase mapLoader = (MapLoaderBase) loader.getGameContext();
        LevelData levelData = buildNode(loader);
        String key = mapLoader.levelNameFor(getId(), true);
        mapLoader.storeLevelModel(key, levelData);
    }

    public String[] getPrimaryTutorials() {
        return this.primaryTutorials;
    }

    /**
     * Without the override flag the stored names come back unchanged; with it they are recomputed
     * from the ground model, starting from the current primary names.
     */
    public final String[] resolvePrimary(ShapeMapLayer source, Quota budget) {
        String[] result = getPrimaryTutorials();
        if (this.hasPrimaryOverride) {
            applyTutorials(source, budget, source.getGroundModel(), getPrimaryTutorials());
            result = getPrimaryTutorials();
        }
        return result;
    }

    public final String[] getSecondaryTutorials() {
        return this.secondaryTutorials;
    }

    /**
     * Works like resolvePrimary, but with the sky model and the secondary names.
     */
    public final String[] resolveSecondary(ShapeMapLayer source, Quota budget) {
        String[] result = getSecondaryTutorials();
        if (this.hasSecondaryOverride) {
            applyTutorials(source, budget, source.getSkyModel(), result);
            result = getSecondaryTutorials();
        }
        return result;
    }

    /**
     * Adds layers for every node of createChildList, looked up by name; the returned box is null.
     */
    public BoundingBox applyLayers(GameLevel loader, LevelData levelData, Quota budget) {
        if (levelData != null) {
            ObjectBlockList childNodes = createChildList(loader);
            int count = childNodes.size();
            for (int i = 0; i < count; i++) {
                SceneNode node = (SceneNode) childNodes.get(i);
                this.addLayers(levelData, loader, node.getName());
            }
        }
        return null;
    }

    /**
     * Mirrors buildNode: the sub-type, score grades and exit ids map back to the base value,
     * thresholds and values. Tutorial names are replaced only when the data is a ShapeStoreParser,
     * the primary names from its 2D store and the secondary names from its 3D store.
     */
    protected void loadFrom(LevelData source, MapLoaderBase mapLoader) {
        setBaseValue(source.getGameWorldSubType());
        setThresholds(source.getScoreGrades());
        setValues(source.getExitLevelIDs());
        source.copyPropertiesTo(getProperties());
        setOverlay(source.getTypes());
        if (source instanceof ShapeStoreParser) {
            ShapeStoreParser parser = (ShapeStoreParser) source;
            setPrimaryTutorials(parser.getImageFileNames(parser.getStore2D()));
            setSecondaryTutorials(parser.getImageFileNames(parser.getStore3D()));
        }
    }

    protected final void setPrimaryTutorials(ObjectBlockList list) {
        this.primaryTutorials = toStringArray(list);
    }

    protected final void setSecondaryTutorials(ObjectBlockList list) {
        this.secondaryTutorials = toStringArray(list);
    }

    /**
     * The source transform is applied first; an extra uniform scale is added only when scale
     * differs from 1.
     */
    protected void applyScale(app.transform.Transform dest,
            scene.Transform source, float scale) {
        source.applyTo(dest);
        if (scale != 1.0F) {
            dest.scaleBy(0, scale, scale, scale);
        }
    }

    protected void setOverlay(IntPairSet values) {
        this.overlay = values;
    }
}
