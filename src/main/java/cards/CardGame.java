package cards;

import ads.collections.IntPairSet;
import ads.collections.TableCodeFormatter;
import ads.config.AppEngine;
import ads.item.FrameSprite;
import ads.item.ImageFragment;
import ads.request.GameLevel2;
import ads.request.ShapedNode;
import ads.request.SlotArray;
import ads.request.Sprite;

import app.anim.CurveFactory;
import app.cards.CardView;
import app.cards.ParticleEmitter;
import app.cards.ReducedCardView;
import app.cards.ScaledCardView;
import app.cards.SpriteBody;
import app.effects.CloneableSprite;
import app.effects.BulletActor;
import app.effects.DecorAttachment;
import app.effects.DecorSet;
import app.effects.DecorTile;
import app.effects.PhysicsActor;
import app.effects.ViewNode;
import app.effects.FlameSprite;
import app.effects.ShootingActor;
import app.layout.ColorUtil;
import app.level.BaseLevel;
import app.level.FgPopInEffect;
import app.level.LevelHelpers;
import app.level.WaveLayer;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.scene5.SceneNode;

import assets.ShapeKeys;

import game.PrimaryLevelBuilder;
import game.ProjectileView;
import game.SpringObject;
import game.cards.CardSpec;
import game.launcher.ArenaBase;
import game.launcher.ClipPickup;
import game.launcher.Pod;
import game.launcher.Grid3D;
import game.launcher.LevelInfo;
import game.launcher.SplitMissile;
import game.launcher.ScalableBody;
import game.launcher.ScriptedLevel;
import game.launcher.SpinningSprite;
import game.launcher.TrackedTurret;

import strutil.TextUtils;

import tile.TileRegistry;

import tileset.Dragger2;

/**
 * Card variant of the game. It registers names, object types, materials, atlases and hints, and
 * builds the objects and views for each type id.
 */
public abstract class CardGame extends BaseLevel {

    /**
     * Plank shape used by onBankChanged when the plank's friction is exactly zero.
     */
    private static final String   ICE_PLANK_SHAPE         = ShapeKeys.withMaterial("PLANK2_0", "ICE");
    private static final String[] WORLD_STYLE_QUALIFIERS  = {"WS0", "WS1", "WS2", "WS3"};
    private static final String[] PLANT_STYLE_QUALIFIERS  = {"PS0", "PS1", "PS2", "PS3"};
    /**
     * -1 means the crack texture is not loaded yet. prepare loads it once and keeps the id for
     * later calls.
     */
    private int                   crackTextureId          = -1;

    public CardGame(AppEngine context) {
        super(context);
        // onGroundModel reads block materials back under this same key, so the key strings must
        // stay equal.
        getSceneView().putQualifierSet("MATERIALS_BLOCK", LevelHelpers.MATERIALS_BLOCK);
    }

    /**
     * Builds the projectile's shape group from the named library shape. It returns the type so
     * callers can adjust scale or damage.
     */
    private ScalableBody registerAmmo(int type, int variant, int category, int layer, int flags, float angle,
                                      String shapeName, Grid3D sounds) {
        return createAmmo(type, variant, category, layer, flags, angle,
                shapesOf(type, variant, getSceneView().getDecorByName(shapeName)), sounds);
    }

    /**
     * The one-shape group that newShapeQualifier makes for a type and variant.
     */
    private DecorSet shapesOf(int type, int variant, DecorTile shape) {
        return (DecorSet) createShapeQualifier(type, variant, shape);
    }

    /**
     * The shape group registered for a type and variant.
     */
    private DecorSet getShapes(int type, int variant) {
        return (DecorSet) getEntityAt(type, variant).getShape();
    }

    /**
     * Returns the class's own array, so a caller that writes into it changes the World_Style atlas
     * qualifiers too.
     */
    public static String[] getWorldStyleQualifiers() {
        return WORLD_STYLE_QUALIFIERS;
    }

    @Override
    protected void setupLayers(TileRegistry mapper) {
        super.setupLayers(mapper);

        String[] prefixes = {"Box@", "GroundSurfaceExtra_0@", "Sprite-Sheet-Basics-2-1@", "Cards-3@", "Planks-2-2@",
                "Planks-2-3@", "Planks-2-4@", "Planks-2-6@", "Mounds-4@", "Trees-and-Bushes-all@",
                "Trees-and-Bushes-1@"};
        // The bound 11 must equal the number of prefixes. A larger bound throws
        // ArrayIndexOutOfBoundsException, and a smaller one leaves the last prefixes unmapped.
        // Each prefix is replaced by an empty string.
        for (int i = 0; i < 11; i++) {
            mapper.addAlias(prefixes[i], "");
        }
    }

    @Override
    protected void configureDefaults(TableCodeFormatter names) {
        super.configureDefaults(names);

        // Type names from 20039 on, one per entry: 20040 is BALLOON and 20041 SPRING. Null
        // entries leave their type unnamed.
        names.defineRange(20039, CardObjectSetup.PROJECTILE_VIEW_NAMES);
        names.defineTable(20030, 0, CardObjectSetup.BOUNCER_NAMES);
        names.defineTable(20005, 0, CardObjectSetup.SUIT_NAMES);
    }

    @Override
    protected void onSetup() {
        super.onSetup();
        // Base types are registered before the card, ammo and coin types below.
        addLightning();

        CardSpec cardSet   = ScriptedLevel.getPrimaryCache();
        int      cardCount = cardSet.getCardTotal();
        DecorTile cardBack = getSceneView().getDecorByName("CARDBACK_RED");

        // Hurt on a collision (27), critical hurt on a hard hit from above (28), death (29) and
        // launch (30).
        Grid3D cardSounds = new Grid3D(30, 27, 29, -1, 28);
        // One card type per card in the set, all with the same card back shape and sound set.
        // Sound ids 27, 28 and 30 match the sounds CardSounds registers for type 20036. A card's
        // variant is its index in the set, the code RankLookup gives its name.
        for (int variant = 0; variant < cardCount; variant++) {
            ((ScalableBody) createTile(20036, variant, 589505315, 0, 4100, 67305472, "CARD",
                    shapesOf(20036, variant, cardBack), cardSounds)).range = 1E06F;
        }

        // All ammo shares one sound set that has only launch sound 30.
        Grid3D ammoSounds = new Grid3D(30, -1, -1, -1, -1);
        // 1.5707964 is π/2, a quarter turn.
        registerAmmo(20022, 0, 589505315, 10, 4096, 1.5707964F, "AMMO_BASIC", ammoSounds);
        // Only timed bomb variant 0 is shrunk. Variant 2 instead gets a larger blast radius in
        // createObject.
        registerAmmo(20025, 0, 589505315, 10, 65536, 0.0F, "BOMB_TIMED", ammoSounds).scale = 0.66F;
        registerAmmo(20025, 2, 589505315, 10, 65538, 0.0F, "BOMB_TIMED", ammoSounds);
        ScalableBody stickyBomb = registerAmmo(20026, 0, 589505315, 10, 4096, 0.0F, "STICKY_BOMB", ammoSounds);
        // Variant 0 also gets a spin of -6π in createObject.
        stickyBomb.scale = 1.2F;
        stickyBomb.sizeFactor = 2.6999998F;
        registerAmmo(20026, 1, 589505315, 10, 57346, 0.0F, "STICKY_BOMB", ammoSounds);
        registerAmmo(20026, 2, 589505315, 10, 40960, 0.0F, "STICKY_BOMB_MOMENTUM", ammoSounds);
        // Both splitter variants deal 0.9 damage. createObject turns on splitting for every
        // splitter.
        registerAmmo(20024, 0, 589505315, 10, 40962, 0.0F, "SPLITTER", ammoSounds).sizeFactor = 0.9F;
        registerAmmo(20024, 1, 589505315, 10, 40962, 0.0F, "SPLITTER", ammoSounds).sizeFactor = 0.9F;
        registerAmmo(20027, 0, 589505315, 10, 4096, 0.0F, "CRUSHER", ammoSounds).sizeFactor = 5.3999996F;
        registerAmmo(20028, 0, 589505315, 10, 4096, 0.0F, "BOOMERANG", ammoSounds);
        registerAmmo(20032, 0, 589505315, 10, 4096, 1E06F, "BUILDING_BLOCK", ammoSounds).sizeFactor = 27.0F;
        registerAmmo(20023, 0, 589505315, 10, 4098, 1.5707964F, "SURGER", ammoSounds);
        registerAmmo(20029, 0, 589505315, 10, 40962, 1.5707964F, "HOMER", ammoSounds);

        createLabeledGameEntity(20042, 0, 0, 0, 0, "COIN_0");
        // Body kind 0, a static body, is set on the spring and on every coin type.
        createLabeledGameEntity(20030, 0, 0, 64, 196608, "SPRING_0").stepCount = 0;

        int coinCount = cardSet.getFirstGroupCount();
        // One coin type per suit of the set, each using shape "COIN_" plus its index. Every coin
        // after the first also gets option 1 set to 65536.
        for (int i = 0; i < coinCount; i++) {
            ViewNode coinType = (ViewNode) createTile(20005, i, 589505315, 0, 0, 196608, "STANDARD",
                    shapesOf(20005, i, getSceneView().getDecorByName("COIN_" + i)), null);
            coinType.stepCount = 0;
            coinType.scale = 0.58536583F;
            if (i > 0) {
                coinType.setAt(1, 65536);
            }
        }

        // Both level builders add their own types after this class's types.
        PrimaryLevelBuilder.registerTypes(this);
        FgPopInEffect.registerLevel(this);
    }

    /**
     * Dispatches on type id. Types without a case fall through to the base factory.
     */
    @Override
    protected Object createObject(int type, int variant, Object template) {
        if (type == 2008 || type == 2009) {
            PhysicsActor block    = (PhysicsActor) super.createObject(type, variant, template);
            String       material = block.getConfig().getName();
            boolean item;
            if ("SPIKES".equals(material)) {
                item = true;
            } else {
                // && binds tighter than ||, so in this branch a CUP_2 shape counts as an item
                // whatever its material. SPIKES blocks are always items.
                String shapeName = block.getName3();
                // items made of these materials get the sparkle emitter
                item = "METAL".equals(material)
                        ? shapeName.startsWith("WEAPON_") || shapeName.startsWith("HELMET_")
                        || shapeName.startsWith("SHIELD_") || shapeName.startsWith("CUP_2")
                        || shapeName.startsWith("MACE_")
                        : "WOODLIGHT".equals(material) && shapeName.startsWith("SHIELD_")
                        || "GLASS".equals(material) && shapeName.startsWith("BOTTLE_")
                        || shapeName.startsWith("CUP_2");
            }
            if (item) {
                addSurfaceEffect(block, template, true);
            }
            return block;
        }

        switch (type) {
            case 20021: {
                // The shape group needs at least parts 0 and 1.
                DecorSet      parts  = getShapes(type, variant);
                TrackedTurret object = new TrackedTurret(this, (DecorAttachment) template, 0.8F, -0.25F, -0.9F,
                        -0.175F, 0.5F, 0.5F, 1.4F, parts.getDecorAt(0), parts.getDecorAt(1));
                object.setMinRadius(0.1F);
                return object;
            }
            case 20030: {
                DecorAttachment bodyDef = (DecorAttachment) template;
                SceneNode       view    = createEntityRenderer(type, variant, bodyDef);
                // The spring's top is a separate sprite from the body's view.
                FrameSprite     top     = createDrawable(getSceneView().getDecorByName("SPRING_TOP_1"));
                return new SpringObject(this, type, variant, bodyDef, view, top);
            }
            case 20036: {
                // The base factory builds the card, which takes its value (its group) from its
                // variant as it is made. A card of a level's world then gets its zap emitter
                // (observer 0, shaped after its decor), which the weapon slots switch on while the
                // card is in a hand. Cards shown outside a built world (the menus) get none.
                ClipPickup card = (ClipPickup) super.createObject(type, variant, template);
                if (((game.launcher.TowerBase) getCurrentLevel()).getActorGroup() != null) {
                    app.geom3d.BoundingBox2 box = ((DecorAttachment) template).getDecorBase().getDecorData().getBaseBounds();
                    spawnFlame(card, new app.geom3d.BoundingBox(box.minX, box.minY, box.maxX, box.maxY));
                }
                return card;
            }
            case 20023: {
                DecorAttachment bodyDef = (DecorAttachment) template;
                return new ReducedCardView(this, type, variant, bodyDef, createEntityRenderer(type, variant, bodyDef));
            }
            case 20024: {
                SplitMissile splitter = (SplitMissile) super.createObject(type, variant, template);
                splitter.enableSplitting();
                return splitter;
            }
            case 20025: {
                Pod bomb = (Pod) super.createObject(type, variant, template);
                if (variant == 2) {
                    // Variant 2 bombs get a 10% wider blast, so a radius of 4.0 becomes 4.4.
                    bomb.setSpeed(bomb.getSpeed() * 1.1F);
                }
                return bomb;
            }
            case 20026: {
                SpinningSprite stickyBomb = (SpinningSprite) super.createObject(type, variant, template);
                if (variant == 0) {
                    // -18.849556 is -6π.
                    stickyBomb.setAngle(-18.849556F);
                }
                return stickyBomb;
            }
            case 20038:
                // createEntityRenderer creates this card view for type 20036.
                return new CardView(this, type, variant, (DecorAttachment) template);
            case 20039: {
                DecorAttachment bodyDef = (DecorAttachment) template;
                // bodyDef.payload must already hold the type's tile, as createEntityRenderer sets
                // it. The view must be a FrameSprite, or the cast throws.
                SceneNode view = resolveShapeFirst((ScalableBody) bodyDef.payload, bodyDef);
                return new ProjectileView(this, type, variant, (FrameSprite) view);
            }
            case 20040: {
                DecorAttachment bodyDef = (DecorAttachment) template;
                // The template's shape is replaced before the sprite is made from it. Balloon and
                // building-block objects ignore their registered shapes.
                bodyDef.setShape(getSceneView().getDecorByName("BALLOON_CIRCLE"));
                FrameSprite sprite = createDrawable(bodyDef.getDecorBase());
                return new SpriteBody(this, variant, bodyDef, sprite);
            }
            case 20041: {
                DecorAttachment bodyDef = (DecorAttachment) template;
                bodyDef.setShape(getSceneView().getDecorByName("BUILDING_BLOCK"));
                FrameSprite sprite = createDrawable(bodyDef.getDecorBase());
                return new CloneableSprite(this, type, variant, bodyDef, sprite);
            }
            case 20042: {
                DecorTile coin = getShapes(type, variant).getDecor();
                return new ParticleEmitter(this, type, variant, getPaint(coin),
                        new ImageFragment[]{coin.getFragment()}, coin.getDecorData().getBaseMatrix().getWidth() / 2.0F);
            }
            case 20043: {
                DecorSet parts = getShapes(type, variant);
                // Needs parts 0 to 2; the base is part 0, whose image draws all three.
                return new WaveLayer(this, type, variant, getPaint(parts.getDecor()),
                        parts.getDecorAt(0).getFragment(), parts.getDecorAt(1).getFragment(),
                        parts.getDecorAt(2).getFragment(), 2.0F, 2.0F);
            }
            case 20044: {
                DecorSet      parts  = getShapes(type, variant);
                ShootingActor effect = new FlameSprite(this, type, variant, getPaint(parts.getDecor()),
                        parts.getDecor().getFragment(), 10.0F);
                // Glow effects draw on layer 16 and tinted effects on layer 32.
                effect.setLayerFlags(16);
                return effect;
            }
            case 20045: {
                DecorSet    parts  = getShapes(type, variant);
                BulletActor effect = new BulletActor(this, type, variant, getPaint(parts.getDecor()),
                        parts.getDecor().getFragment(), 10.0F);
                effect.setLayerFlags(32);
                // Blue tint at 75% opacity.
                effect.setChannel(0, ColorUtil.packFloatArgb(0.0F, 0.3F, 1.0F, 0.75F));
                return effect;
            }
            default:
                return super.createObject(type, variant, template);
        }
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
        super.onBankChanged(bank);

        // Only an exact zero friction of the plank switches the plank shape. If the ice plank
        // shape is missing, the plank stays unchanged.
        DecorTile plank = getSceneView().getDecorByName("PLANK2_0");
        if (plank != null && plank.getDecorData().cell(0).getFriction() == 0.0F) {
            DecorTile icePlank = getSceneView().getDecorByName(ICE_PLANK_SHAPE);
            if (icePlank != null) {
                updateScale(icePlank);
            }
        }
    }

    @Override
    protected void configureAttributes(PropertyBag settings) {
        super.configureAttributes(settings);

        settings.put("GROUND_SHAPE_QUALIFIERS",
                new String[]{"Gnd-StoneFloor1", "Gnd-BrickRed", "Gnd-StoneGray", "Gnd-Chess", "Gnd-Cliff",
                "Gnd-Foliage", "Gnd-IceWall1", "Gnd-IceWall2", "Gnd-Lava1", "Gnd-Lava2", "Gnd-Mud", "Gnd-StoneCobble",
                "Gnd-StoneFloor2", "Gnd-StoneWall1", "Gnd-StoneWall2", "Gnd-StoneWall3", "Gnd-StoneWall4",
                "Gnd-BrickRed2", "Gnd-Cliff2", "Gnd-Cobble", "Gnd-Dungeon", "Gnd-Metalabs", "Gnd-Metalrec",
                "Gnd-Oldroad", "Gnd-Pebble", "Gnd-Plank", "Gnd-Sheet"});
        settings.put("GROUND_SURFACE_SHAPE_QUALIFIERS",
                new String[]{"GndSurf-Green", "GndSurf-Brown", "GndSurf-BlueLight", "GndSurf-Purple",
                "GndSurf-GreenDark", "GndSurf-Rock", "GndSurf-Dirt", "GndSurf-Ice1", "GndSurf-Ice2"});
        settings.put("HILL_SHAPE_QUALIFIERS", new String[]{"BGS0", "BGS1", "BGS2", "BGS3"});
        settings.put("PLANT_SHAPE_QUALIFIERS", PLANT_STYLE_QUALIFIERS);
        settings.put("SKY_SHAPE_QUALIFIERS", TextUtils.numberedStrings("Sky-", 1, 10));
        settings.put("SKY_FOREGROUND_SHAPE_QUALIFIERS", new String[]{"SKE0", "SKE1"});
    }

    @Override
    protected final LevelInfo createBackLayer(ArenaBase level) {
        return new PrimaryLevelBuilder(this, level, getDetailLevel());
    }

    @Override
    protected final LevelInfo createFrontLayer(ArenaBase level) {
        return new FgPopInEffect(this, level, getDetailLevel());
    }

    @Override
    protected void onPrepare() {
        // Several types have a default hint and a mode-1 hint that differ in the fourth argument.
        // The mode-1 ammo hints also set counts.
        super.onPrepare();

        registerTutorial(buildEntities(20025, 2, 1953378356, 1952722996));
        registerTutorial(buildEntities(20032, 0, 1953378609, 1952723249));
        registerTutorial(buildEntities(20029, 0, 1953378608, 1952723248));
        registerTutorial(buildEntities(20023, 0, 1953378353, 1952722993));
        registerTutorial(buildEntities(20037, 1, 1953772849, 1952724273)).setColumns(3).setName("controlsZoom");
        registerTutorial(buildEntities(20037, 5, 1953772849, 1952724273));
        registerTutorial(buildEntities(20037, 1, 1953772849, 1952658737)).setColumns(3).setSelectedIndex(1)
                .setName("controlsZoom");
        registerTutorial(buildEntities(20037, 2, 1953772850, 1952658738)).setColumns(3).setSelectedIndex(1)
                .setName("controlsScroll");
        registerTutorial(buildEntities(20037, 5, 1953772849, 1952658737)).setSelectedIndex(1);
        registerTutorial(buildEntities(20036, -2, 1953378352, 1952722992)).setColumns(4);
        registerTutorial(buildEntities(20037, 0, 1953772848, 1952724272)).setColumns(3).setName("ammoMultiple");
        registerTutorial(buildEntities(20037, 4, 1953773360, 1952724784)).setColumns(3).setName("groupElements");
        registerTutorial(withCount(buildEntities(20023, 0, 1953378353, 1952657457), 3)).setSelectedIndex(1);
        registerTutorial(withCount(buildEntities(20025, 2, 1953378356, 1952657460), 0)).setSelectedIndex(1);
        registerTutorial(withCount(buildEntities(20029, 0, 1953378608, 1952657712), 2)).setSelectedIndex(1);
        registerTutorial(withCount(buildEntities(20037, 0, 1953772848, 1952658736), 10)).setColumns(3)
                .setSelectedIndex(1).setName("ammoMultiple");
    }

    /**
     * Sets the hint's count and returns the hint, so it can be registered in the same line.
     */
    private static SlotArray withCount(SlotArray hint, int count) {
        hint.setSize(count);
        return hint;
    }

    @Override
    public GameLevel2 createShape(int index) {
        ScaledCardView world = new ScaledCardView(index);
        // The unlock bonus is applied after the world is built, so it takes effect over its own
        // setup.
        LevelHelpers.applyBonus(world);
        return world;
    }

    @Override
    public void prepare(ResourceBank renderer, IntPairSet types) {
        super.prepare(renderer, types);

        if (crackTextureId == -1) {
            crackTextureId = renderer.requestIndex(localize("Game/Cracks"), 2, 1);
        }
    }

    /**
     * Materials are derived from base materials, so STONE and METAL must already be registered by
     * super.
     */
    @Override
    protected void onInit() {
        super.onInit();

        // CARD is stone blended 25% toward metal.
        Sprite card = findTileByName("STONE").copyUntagged("CARD");
        card.interpolate(findTileByName("METAL"), 0.25F);
        trackTile(card);

        Sprite woodMetal = findTileByName("METAL").copyUntagged("WOODMETAL");
        // WOODMETAL copies METAL's properties but takes WOODLIGHT as its sound name.
        woodMetal.label = "WOODLIGHT";
        trackTile(woodMetal);

        // createObject treats every SPIKES block as an item. The origin holds strength,
        // density and power, in that order; spikes take no damage.
        Sprite spikes = findTileByName("STONE").copyUntagged("SPIKES");
        spikes.originZ = 0.0F;
        spikes.originX = 1E08F;
        spikes.originY = 20.0F;
        spikes.label   = "ICE";
        trackTile(spikes);
    }

    @Override
    protected void onGroundModel(Dragger2 loader) {
        super.onGroundModel(loader);

        String[] groundQualifiers = getGroundQualifiers();
        // Ground atlases use a scale of 0.024414062, twice the 0.012207031 used by the other
        // atlases.
        loader.createTileWithTags("Game/GroundMounds", groundQualifiers, 0.024414062F, 14, 5);
        loader.createTileWithTags("Game/GroundMoundsMany", groundQualifiers, 0.024414062F, 14, 5);
        loader.createTileWithTags("Game/Ground-1", groundQualifiers, 0.024414062F, 14, 5);
        loader.createTileWithTags("Game/Mounds-4", groundQualifiers, 0.024414062F, 14, 5);
        loader.createTileWithTags("Game/GroundSurface-1", getGroundSurfaceShapeQualifiers(), 0.024414062F, 14, 2048);

        // One block atlas entry per material from the list set in the constructor.
        String[] blockMaterials = loader.qualifierSet("MATERIALS_BLOCK");
        loader.createTileWithTags("Game/Blocks-1", blockMaterials, 0.012207031F, 10, 262148);
        loader.createTileWithTags("Game/Blocks-2", blockMaterials, 0.012207031F, 10, 262148);

        loader.createTile("Game/Character", 0.012207031F, 11, 0);
        loader.createTile("Game/Contraptions", 0.012207031F, 11, 0);
        loader.createTile("Game/Items", 0.012207031F, 11, 0);
        loader.createTile("Game/Effects", 0.012207031F, 11, 0);
        loader.createTile("Game/Lightning", 0.012207031F, 11, 0);
        loader.createTile("Game/Cards", 0.012207031F, 11, 0);
        loader.createTile("Game/Siege", 0.012207031F, 10, 0);
        loader.createTile("UI/UIElements_6", 0.012207031F, 11, 0);
        loader.createTileWithTags("Game/World_Style", WORLD_STYLE_QUALIFIERS, 0.012207031F, 10, 0);

        // one decoration atlas per plant style
        for (int i = 0; i < PLANT_STYLE_QUALIFIERS.length; i++) {
            // Decoration atlas i gets only plant qualifier i. Four qualifiers give
            // World_Decorations_0 to World_Decorations_3.
            loader.createTileWithTags("Game/World_Decorations_" + i, new String[]{PLANT_STYLE_QUALIFIERS[i]},
                    0.012207031F, 10, 0);
        }

        PrimaryLevelBuilder.loadAtlases(this, 0.012207031F, getDetailLevel());
    }

    @Override
    protected SceneNode createEntityRenderer(int type, int variant, ShapedNode template) {
        SceneNode view;
        if (type == 20022 || type == 20025 || type == 20028 || type == 20032 || type == 20027 || type == 20029
                || type == 20024 || type == 20026 || type == 20023) {
            ScalableBody    objectType = getTile(type, variant);
            DecorAttachment bodyDef    = (DecorAttachment) template.copy();
            bodyDef.payload = objectType;
            view = (SceneNode) newObjectWithData(20039, bodyDef);
            template.setShape(bodyDef.getShape2());
            ((DecorAttachment) template).setDecorDef(bodyDef.getDecorDef());
        } else if (type == 20036) {
            ScalableBody    objectType = getTile(type, variant);
            DecorAttachment bodyDef    = (DecorAttachment) template.copy();
            bodyDef.payload = objectType;
            view = (SceneNode) newObjectWith(20038, variant, bodyDef);
            template.setShape(bodyDef.getShape2());
        } else {
            view = super.createEntityRenderer(type, variant, template);
            if (view instanceof FrameSprite) {
                FrameSprite sprite = (FrameSprite) view;
                // animated coins loop through their frames
                if (sprite.getCount() > 1 && (type == 20005 || type == 2010)) {
                    view.setBehavior(CurveFactory.createCurveSet(10));
                    sprite.applyKeyframe(CurveFactory.createLine(589505315, sprite.getCount(), 500, 1));
                }
            }
        }
        return view;
    }
}
