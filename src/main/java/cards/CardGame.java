package cards;

import anim.Animations;

import assets.NameMapper;
import assets.ShapeKeys;

import atlas.AtlasLoader;

import colors.Rgba;

import config.Settings;

import core.AppContext;

import game.BaseGame;
import game.BuildingBlock;
import game.LayeredObject;
import game.ObjectSetup;
import game.PrimaryLevelBuilder;
import game.ProjectileView;
import game.SecondaryLevelBuilder;
import game.SpringObject;

import gfx.Renderer;

import ids.TypeNames;
import ids.TypeVariantList;

import play.CardObject;
import play.JointedObject;
import play.LevelBuilder;
import play.LevelDefinition;
import play.Match;
import play.ObjectType;
import play.ShapeSource;
import play.SoundEvents;
import play.SplitterProjectile;
import play.StickyBomb;
import play.TimedBomb;

import ads.request.Sprite;
import render.TextureRegion;

import session.CardSet;

import shapes.Block;
import shapes.BodyDef;
import shapes.Effect;
import shapes.GlowEffect;
import app.geom3d.Shape;
import game.launcher.ShapeGroup;
import shapes.ShapeLibrary;
import shapes.TintedEffect;

import text.Names;

import view.View;

import world.BodyTemplate;
import world.Material;
import world.PhysicsWorld;
import world.World;

/**
 * Card variant of the game. It registers names, object types, materials, atlases and hints, and
 * builds the objects and views for each type id.
 */
public abstract class CardGame extends BaseGame {

    /**
     * Plank shape used by prepare when the level's friction is exactly zero.
     */
    private static final String   ICE_PLANK_SHAPE         = ShapeKeys.withMaterial("PLANK2_0", "ICE");
    private static final String[] WORLD_STYLE_QUALIFIERS  = {"WS0", "WS1", "WS2", "WS3"};
    private static final String[] PLANT_STYLE_QUALIFIERS  = {"PS0", "PS1", "PS2", "PS3"};
    /**
     * -1 means the crack texture is not loaded yet. loadResources loads it once and keeps the id
     * for later calls.
     */
    private int                   crackTextureId          = -1;

    public CardGame(AppContext context) {
        super(context);
        // loadAtlases reads block materials back under this same key, so the key strings must stay
        // equal.
        getShapeLibrary().putStringList("MATERIALS_BLOCK", ObjectSetup.BLOCK_MATERIALS);
    }

    /**
     * Builds the projectile's shape source from the named library shape. It returns the type so
     * callers can adjust scale or damage.
     */
    private ObjectType registerAmmo(int type, int variant, int category, int layer, int flags, float angle,
                                    String shapeName, SoundEvents sounds) {
        return defineProjectileType(type, variant, category, layer, flags, angle,
                new ShapeSource(type, variant, getShapeLibrary().getShape(shapeName)), sounds);
    }

    /**
     * Returns the class's own array, so a caller that writes into it changes the World_Style atlas
     * qualifiers too.
     */
    public static String[] getWorldStyleQualifiers() {
        return WORLD_STYLE_QUALIFIERS;
    }

    @Override
    protected void configureNames(NameMapper mapper) {
        super.configureNames(mapper);

        String[] prefixes = {"Box@", "GroundSurfaceExtra_0@", "Sprite-Sheet-Basics-2-1@", "Cards-3@", "Planks-2-2@",
                "Planks-2-3@", "Planks-2-4@", "Planks-2-6@", "Mounds-4@", "Trees-and-Bushes-all@",
                "Trees-and-Bushes-1@"};
        // The bound 11 must equal the number of prefixes. A larger bound throws
        // ArrayIndexOutOfBoundsException, and a smaller one leaves the last prefixes unmapped.
        // Each prefix is replaced by an empty string.
        for (int i = 0; i < 11; i++) {
            mapper.addReplacement(prefixes[i], "");
        }
    }

    @Override
    protected void registerTypeNames(TypeNames names) {
        super.registerTypeNames(names);

        // Projectile view names are indexed by variant. Type 20039 is the view type that
        // createView builds for ammo.
        names.setVariantNames(20039, CardObjectSetup.PROJECTILE_VIEW_NAMES);
        names.setSubvariantNames(20030, 0, CardObjectSetup.BOUNCER_NAMES);
        names.setSubvariantNames(20005, 0, CardObjectSetup.SUIT_NAMES);
    }

    @Override
    protected void registerObjectTypes() {
        super.registerObjectTypes();
        // Base types are registered before the card, ammo and coin types below.
        registerBaseObjectTypes();

        ShapeLibrary shapes    = getShapeLibrary();
        CardSet      cardSet   = Match.getCardSet();
        int          cardCount = cardSet.cardCount();
        Shape        cardBack  = shapes.getShape("CARDBACK_RED");

        SoundEvents cardSounds = new SoundEvents();
        cardSounds.hurtSound         = 27;
        cardSounds.criticalHurtSound = 28;
        cardSounds.deathSound        = 29;
        cardSounds.launchSound       = 30;
        // One card type per card in the set, all with the same card back shape and sound set.
        // Sound ids 27, 28 and 30 match the sounds CardSounds registers for type 20036.
        for (int i = 0; i < cardCount; i++) {
            int variant = CardObject.variantOf(cardSet.cardAt(i));
            ((ObjectType) defineObjectType(20036, variant, 589505315, 0, 4100, 67305472, "CARD",
                    new ShapeSource(20036, variant, cardBack), cardSounds)).durability = 1E06F;
        }

        // All ammo shares one sound set that has only launch sound 30.
        SoundEvents ammoSounds = new SoundEvents();
        ammoSounds.launchSound = 30;
        // 1.5707964 is π/2, a quarter turn.
        registerAmmo(20022, 0, 589505315, 10, 4096, 1.5707964F, "AMMO_BASIC", ammoSounds);
        // Only timed bomb variant 0 is shrunk. Variant 2 instead gets a larger blast radius in
        // createObject.
        registerAmmo(20025, 0, 589505315, 10, 65536, 0.0F, "BOMB_TIMED", ammoSounds).setScale(0.66F);
        registerAmmo(20025, 2, 589505315, 10, 65538, 0.0F, "BOMB_TIMED", ammoSounds);
        ObjectType stickyBomb = registerAmmo(20026, 0, 589505315, 10, 4096, 0.0F, "STICKY_BOMB", ammoSounds);
        // Variant 0 also gets a spin of -6π in createObject.
        stickyBomb.setScale(1.2F);
        stickyBomb.damage = 2.6999998F;
        registerAmmo(20026, 1, 589505315, 10, 57346, 0.0F, "STICKY_BOMB", ammoSounds);
        registerAmmo(20026, 2, 589505315, 10, 40960, 0.0F, "STICKY_BOMB_MOMENTUM", ammoSounds);
        // Both splitter variants deal 0.9 damage. createObject turns on splitting for every
        // splitter.
        registerAmmo(20024, 0, 589505315, 10, 40962, 0.0F, "SPLITTER", ammoSounds).damage = 0.9F;
        registerAmmo(20024, 1, 589505315, 10, 40962, 0.0F, "SPLITTER", ammoSounds).damage = 0.9F;
        registerAmmo(20027, 0, 589505315, 10, 4096, 0.0F, "CRUSHER", ammoSounds).damage = 5.3999996F;
        registerAmmo(20028, 0, 589505315, 10, 4096, 0.0F, "BOOMERANG", ammoSounds);
        registerAmmo(20032, 0, 589505315, 10, 4096, 1E06F, "BUILDING_BLOCK", ammoSounds).damage = 27.0F;
        registerAmmo(20023, 0, 589505315, 10, 4098, 1.5707964F, "SURGER", ammoSounds);
        registerAmmo(20029, 0, 589505315, 10, 40962, 1.5707964F, "HOMER", ammoSounds);

        defineStaticType(20042, 0, 0, 0, 0, "COIN_0");
        // Collision group 0 is set on the spring and on every coin type.
        defineStaticType(20030, 0, 0, 64, 196608, "SPRING_0").collisionGroup = 0;

        int coinCount = cardSet.coinCount();
        // One coin type per coin in the set, each using shape "COIN_" plus its index. Every coin
        // after the first also gets option 1 set to 65536.
        for (int i = 0; i < coinCount; i++) {
            ObjectType coinType = (ObjectType) defineObjectType(20005, i, 589505315, 0, 0, 196608, "STANDARD",
                    new ShapeSource(20005, i, shapes.getShape("COIN_" + i)), null);
            coinType.collisionGroup = 0;
            coinType.setScale(0.58536583F);
            if (i > 0) {
                coinType.setOption(1, 65536);
            }
        }

        // Both level builders add their own types after this class's types.
        PrimaryLevelBuilder.registerTypes(this);
        SecondaryLevelBuilder.registerTypes(this);
    }

    /**
     * Dispatches on type id. Types without a case fall through to the base factory.
     */
    @Override
    protected Object createObject(int type, int variant, Object template) {
        if (type == 2008 || type == 2009) {
            Block   block    = (Block) super.createObject(type, variant, template);
            String  material = block.getMaterial().getName();
            boolean item;
            if ("SPIKES".equals(material)) {
                item = true;
            } else {
                // && binds tighter than ||, so in this branch a CUP_2 shape counts as an item
                // whatever its material. SPIKES blocks are always items.
                String shapeName = block.getShapeName();
                // items made of these materials get item physics
                item = "METAL".equals(material)
                        ? shapeName.startsWith("WEAPON_") || shapeName.startsWith("HELMET_")
                        || shapeName.startsWith("SHIELD_") || shapeName.startsWith("CUP_2")
                        || shapeName.startsWith("MACE_")
                        : "WOODLIGHT".equals(material) && shapeName.startsWith("SHIELD_")
                        || "GLASS".equals(material) && shapeName.startsWith("BOTTLE_")
                        || shapeName.startsWith("CUP_2");
            }
            if (item) {
                applyItemPhysics(block, template, true);
            }
            return block;
        }

        switch (type) {
            case 20021: {
                // The shape group needs at least parts 0 and 1.
                ShapeGroup    parts  = getObjectType(type, variant).getShapes();
                JointedObject object = new JointedObject(this, (BodyDef) template, 0.8F, -0.25F, -0.9F, -0.175F,
                        0.5F, 0.5F, 1.4F, parts.getPart(0), parts.getPart(1));
                object.setDamping(0.1F);
                return object;
            }
            case 20030: {
                BodyDef bodyDef = (BodyDef) template;
                View    view    = createView(type, variant, bodyDef);
                // The spring's top is a separate sprite from the body's view.
                Sprite  top     = createSprite(getShapeLibrary().getShape("SPRING_TOP_1"));
                return new SpringObject(this, type, variant, bodyDef, view, top);
            }
            case 20036: {
                CardObject card = (CardObject) super.createObject(type, variant, template);
                // The card value is applied only after the base factory has built the card.
                applyCardValue(card, card.getDefinition().getValue());
                return card;
            }
            case 20023: {
                BodyDef bodyDef = (BodyDef) template;
                return new SurgerProjectile(this, type, variant, bodyDef, createView(type, variant, bodyDef));
            }
            case 20024: {
                SplitterProjectile splitter = (SplitterProjectile) super.createObject(type, variant, template);
                splitter.enableSplitting();
                return splitter;
            }
            case 20025: {
                TimedBomb bomb = (TimedBomb) super.createObject(type, variant, template);
                if (variant == 2) {
                    // Variant 2 bombs get a 10% wider blast, so a radius of 4.0 becomes 4.4.
                    bomb.setBlastRadius(bomb.getBlastRadius() * 1.1F);
                }
                return bomb;
            }
            case 20026: {
                StickyBomb stickyBomb = (StickyBomb) super.createObject(type, variant, template);
                if (variant == 0) {
                    // -18.849556 is -6π.
                    stickyBomb.setSpin(-18.849556F);
                }
                return stickyBomb;
            }
            case 20038:
                // createView creates this card view for type 20036.
                return new CardView(this, type, variant, (BodyDef) template);
            case 20039: {
                BodyDef bodyDef = (BodyDef) template;
                // bodyDef.type must already hold an ObjectType, as createView sets it. The view
                // must be a Sprite, or the cast throws.
                View    view    = createTypeView((ObjectType) bodyDef.type, bodyDef);
                return new ProjectileView(this, type, variant, (Sprite) view);
            }
            case 20040: {
                BodyDef bodyDef = (BodyDef) template;
                // The template's shape is replaced before the sprite is made from it. Balloon and
                // building-block objects ignore their registered shapes.
                bodyDef.setShape(getShapeLibrary().getShape("BALLOON_CIRCLE"));
                Sprite sprite = createSprite(bodyDef.getShape());
                return new BalloonObject(this, variant, bodyDef, sprite);
            }
            case 20041: {
                BodyDef bodyDef = (BodyDef) template;
                bodyDef.setShape(getShapeLibrary().getShape("BUILDING_BLOCK"));
                Sprite sprite = createSprite(bodyDef.getShape());
                return new BuildingBlock(this, type, variant, bodyDef, sprite);
            }
            case 20042: {
                Shape coin = getObjectType(type, variant).getShapes().first();
                return new CoinObject(this, type, variant, createRenderable(coin),
                        new TextureRegion[]{coin.getTexture()}, coin.getBounds().horizontal().length() / 2.0F);
            }
            case 20043: {
                ShapeGroup parts = getObjectType(type, variant).getShapes();
                // Needs a base shape plus parts 0 to 2.
                return new LayeredObject(this, type, variant, createRenderable(parts.getBase()),
                        parts.getPart(0).getTexture(), parts.getPart(1).getTexture(), parts.getPart(2).getTexture(),
                        2.0F, 2.0F);
            }
            case 20044: {
                ShapeGroup parts  = getObjectType(type, variant).getShapes();
                Effect     effect = new GlowEffect(this, type, variant, createRenderable(parts.getBase()),
                        parts.first().getTexture(), 10.0F);
                // Glow effects draw on layer 16 and tinted effects on layer 32.
                effect.setLayer(16);
                return effect;
            }
            case 20045: {
                ShapeGroup   parts  = getObjectType(type, variant).getShapes();
                TintedEffect effect = new TintedEffect(this, type, variant, createRenderable(parts.getBase()),
                        parts.first().getTexture(), 10.0F);
                effect.setLayer(32);
                // Blue tint at 75% opacity.
                effect.setColor(new Rgba(0.0F, 0.3F, 1.0F, 0.75F));
                return effect;
            }
            default:
                return super.createObject(type, variant, template);
        }
    }

    @Override
    public void prepare(Renderer renderer) {
        super.prepare(renderer);

        // Only an exact zero friction switches the plank shape. If the ice plank shape is missing,
        // the plank stays unchanged.
        if (getFriction() == 0.0F) {
            Shape icePlank = getShapeLibrary().getShape(ICE_PLANK_SHAPE);
            if (icePlank != null) {
                setPlankShape(icePlank);
            }
        }
    }

    @Override
    protected void configureQualifiers(Settings settings) {
        super.configureQualifiers(settings);

        settings.putStringList("GROUND_SHAPE_QUALIFIERS",
                new String[]{"Gnd-StoneFloor1", "Gnd-BrickRed", "Gnd-StoneGray", "Gnd-Chess", "Gnd-Cliff",
                "Gnd-Foliage", "Gnd-IceWall1", "Gnd-IceWall2", "Gnd-Lava1", "Gnd-Lava2", "Gnd-Mud", "Gnd-StoneCobble",
                "Gnd-StoneFloor2", "Gnd-StoneWall1", "Gnd-StoneWall2", "Gnd-StoneWall3", "Gnd-StoneWall4",
                "Gnd-BrickRed2", "Gnd-Cliff2", "Gnd-Cobble", "Gnd-Dungeon", "Gnd-Metalabs", "Gnd-Metalrec",
                "Gnd-Oldroad", "Gnd-Pebble", "Gnd-Plank", "Gnd-Sheet"});
        settings.putStringList("GROUND_SURFACE_SHAPE_QUALIFIERS",
                new String[]{"GndSurf-Green", "GndSurf-Brown", "GndSurf-BlueLight", "GndSurf-Purple",
                "GndSurf-GreenDark", "GndSurf-Rock", "GndSurf-Dirt", "GndSurf-Ice1", "GndSurf-Ice2"});
        settings.putStringList("HILL_SHAPE_QUALIFIERS", new String[]{"BGS0", "BGS1", "BGS2", "BGS3"});
        settings.putStringList("PLANT_SHAPE_QUALIFIERS", PLANT_STYLE_QUALIFIERS);
        settings.putStringList("SKY_SHAPE_QUALIFIERS", Names.range("Sky-", 1, 10));
        settings.putStringList("SKY_FOREGROUND_SHAPE_QUALIFIERS", new String[]{"SKE0", "SKE1"});
    }

    @Override
    protected final LevelBuilder createPrimaryBuilder(LevelDefinition level) {
        return new PrimaryLevelBuilder(this, level, getQuality());
    }

    @Override
    protected final LevelBuilder createSecondaryBuilder(LevelDefinition level) {
        return new SecondaryLevelBuilder(this, level, getQuality());
    }

    @Override
    protected void registerHints() {
        // Several types have a default hint and a setMode(1) hint that differ in the fourth
        // argument. The mode-1 ammo hints also set counts.
        super.registerHints();

        addHint(createHint(20025, 2, 1953378356, 1952722996));
        addHint(createHint(20032, 0, 1953378609, 1952723249));
        addHint(createHint(20029, 0, 1953378608, 1952723248));
        addHint(createHint(20023, 0, 1953378353, 1952722993));
        addHint(createHint(20037, 1, 1953772849, 1952724273)).setCategory(3).setKey("controlsZoom");
        addHint(createHint(20037, 5, 1953772849, 1952724273));
        addHint(createHint(20037, 1, 1953772849, 1952658737)).setCategory(3).setMode(1).setKey("controlsZoom");
        addHint(createHint(20037, 2, 1953772850, 1952658738)).setCategory(3).setMode(1).setKey("controlsScroll");
        addHint(createHint(20037, 5, 1953772849, 1952724273));
        addHint(createHint(20036, -2, 1953378352, 1952722992)).setCategory(4);
        addHint(createHint(20037, 0, 1953772848, 1952724272)).setCategory(3).setKey("ammoMultiple");
        addHint(createHint(20037, 4, 1953773360, 1952724784)).setCategory(3).setKey("groupElements");
        addHint(createHint(20023, 0, 1953378353, 1952657457).setCount(3)).setMode(1);
        addHint(createHint(20025, 2, 1953378356, 1952657460).setCount(0)).setMode(1);
        addHint(createHint(20029, 0, 1953378608, 1952657712).setCount(2)).setMode(1);
        addHint(createHint(20037, 0, 1953772848, 1952658736).setCount(10)).setCategory(3).setMode(1)
                .setKey("ammoMultiple");
    }

    @Override
    public World createWorld(int index) {
        PhysicsWorld world = new CardWorld(index);
        // Profile world options are applied after CardWorld is built, so they take effect over its
        // own setup.
        world.applyOptions(Match.getProfile().getWorldOptions());
        return world;
    }

    @Override
    public void loadResources(Renderer renderer, TypeVariantList types) {
        super.loadResources(renderer, types);

        if (crackTextureId == -1) {
            crackTextureId = renderer.loadTexture(resolveAsset("Game/Cracks"), 2, 1);
        }
    }

    /**
     * Materials are derived from base materials, so STONE and METAL must already be registered by
     * super.
     */
    @Override
    protected void registerMaterials() {
        super.registerMaterials();

        // CARD is stone blended 25% toward metal.
        Material card = getMaterial("STONE").derive("CARD");
        card.blendWith(getMaterial("METAL"), 0.25F);
        addMaterial(card);

        Material woodMetal = getMaterial("METAL").derive("WOODMETAL");
        // WOODMETAL copies METAL's properties but takes WOODLIGHT as its parent name.
        woodMetal.setParentName("WOODLIGHT");
        addMaterial(woodMetal);

        // createObject treats every SPIKES block as an item.
        Material spikes = getMaterial("STONE").derive("SPIKES");
        spikes.friction  = 0.0F;
        spikes.strength  = 1E08F;
        spikes.density   = 20.0F;
        spikes.soundName = "ICE";
        addMaterial(spikes);
    }

    @Override
    protected void loadAtlases(AtlasLoader loader) {
        super.loadAtlases(loader);

        String[] groundQualifiers = getGroundQualifiers();
        // Ground atlases use a scale of 0.024414062, twice the 0.012207031 used by the other
        // atlases.
        loader.loadAtlas("Game/GroundMounds", groundQualifiers, 0.024414062F, 14, 5);
        loader.loadAtlas("Game/GroundMoundsMany", groundQualifiers, 0.024414062F, 14, 5);
        loader.loadAtlas("Game/Ground-1", groundQualifiers, 0.024414062F, 14, 5);
        loader.loadAtlas("Game/Mounds-4", groundQualifiers, 0.024414062F, 14, 5);
        loader.loadAtlas("Game/GroundSurface-1", getSurfaceQualifiers(), 0.024414062F, 14, 2048);

        // One block atlas entry per material from the list set in the constructor.
        String[] blockMaterials = loader.getStringList("MATERIALS_BLOCK");
        loader.loadAtlas("Game/Blocks-1", blockMaterials, 0.012207031F, 10, 262148);
        loader.loadAtlas("Game/Blocks-2", blockMaterials, 0.012207031F, 10, 262148);

        loader.loadPlainAtlas("Game/Character", 0.012207031F, 11, 0);
        loader.loadPlainAtlas("Game/Contraptions", 0.012207031F, 11, 0);
        loader.loadPlainAtlas("Game/Items", 0.012207031F, 11, 0);
        loader.loadPlainAtlas("Game/Effects", 0.012207031F, 11, 0);
        loader.loadPlainAtlas("Game/Lightning", 0.012207031F, 11, 0);
        loader.loadPlainAtlas("Game/Cards", 0.012207031F, 11, 0);
        loader.loadPlainAtlas("Game/Siege", 0.012207031F, 10, 0);
        loader.loadPlainAtlas("UI/UIElements_6", 0.012207031F, 11, 0);
        loader.loadAtlas("Game/World_Style", WORLD_STYLE_QUALIFIERS, 0.012207031F, 10, 0);

        // one decoration atlas per plant style
        for (int i = 0; i < PLANT_STYLE_QUALIFIERS.length; i++) {
            // Decoration atlas i gets only plant qualifier i. Four qualifiers give
            // World_Decorations_0 to World_Decorations_3.
            loader.loadAtlas("Game/World_Decorations_" + i, new String[]{PLANT_STYLE_QUALIFIERS[i]}, 0.012207031F,
                    10, 0);
        }

        PrimaryLevelBuilder.loadAtlases(this, 0.012207031F, getQuality());
    }

    @Override
    protected View createView(int type, int variant, BodyTemplate template) {
        View view;
        if (type == 20022 || type == 20025 || type == 20028 || type == 20032 || type == 20027 || type == 20029
                || type == 20024 || type == 20026 || type == 20023) {
            ObjectType objectType = getObjectType(type, variant);
            BodyDef    bodyDef    = (BodyDef) template.copy();
            bodyDef.type = objectType;
            view = (View) createDefaultInstance(20039, bodyDef);
            template.setShape(bodyDef.getOutline());
            ((BodyDef) template).setOffset(bodyDef.getOffset());
        } else if (type == 20036) {
            ObjectType objectType = getObjectType(type, variant);
            BodyDef    bodyDef    = (BodyDef) template.copy();
            bodyDef.type = objectType;
            view = (View) createInstance(20038, variant, bodyDef);
            template.setShape(bodyDef.getOutline());
        } else {
            view = super.createView(type, variant, template);
            if (view instanceof Sprite) {
                Sprite sprite = (Sprite) view;
                // animated coins loop through their frames
                if (sprite.getFrameCount() > 1 && (type == 20005 || type == 2010)) {
                    view.setAnimator(Animations.withDelay(10));
                    sprite.setFrameSequence(Animations.loopFrames(589505315, sprite.getFrameCount(), 500, 1));
                }
            }
        }
        return view;
    }
}
