/*
 * Abstract level scene that loads two raster images, builds its bitmap fonts and text styles once
 * the resource bank reports a change, and maps item and sub ids to concrete scene objects. prepare
 * requests the images, and the first onBankChanged after that turns them into title, body and
 * number fonts. onDestroy releases both images. createObject is a factory switch that falls back
 * to the parent for any id or sub id it leaves unbuilt. Store products and tutorial choices become
 * registered layers through the add methods, and configureAttributes sets list, colour and overlay
 * style defaults.
 */
package app.scene2;

import ads.auction.AbstractLevelScene;
import ads.auction.BidItem;
import ads.auction.MenuButton;
import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.UiScene;
import ads.request.Choice;
import ads.sort.ValueHolder;
import ads.util.ObjectBlockList;
import app.account.AccountProfile;
import app.format.IntPart;
import app.format.LiteralPart;
import app.geom3d.BoundingBox;
import app.property.PropertyBag;
import app.resid.ResourceIds;
import app.resource.ResourceBank;
import app.scene.ButtonStyles;
import app.scene.ContainerScene;
import app.scene.LanguageScene;
import app.scene.PurchaseScene;
import app.scene.TimerLabel;
import app.scene5.SceneNode;
import app.store.PurchaseManager;
import app.store.StoreCatalog;
import app.store.StoreProduct;
import game.launcher.DimensionedEntity;
import game.launcher.LaunchCountFilter;
import game.launcher.Level;
import game.launcher.WorldScene;
import brivabex.NumbersSoundBase;
import text.layout.BitmapGlyph;
import text.layout.FontCache;
import text.layout.FontGlyph;
import text.layout.TextLayout;
import ui.layout.ListLayout;

public abstract class TutorialScene extends AbstractLevelScene {
    /**
     * Set after the first font setup in onBankChanged and never cleared in this class, so later
     * bank changes skip that setup.
     */
    private boolean contentLoaded;
    /**
     * Loaded in prepare only while null, and released in onDestroy together with effectsImage.
     */
    private RasterImage mainFont;
    /**
     * Image from which layoutTextBlocks cuts one number font per sound.
     */
    private RasterImage effectsImage;
    private boolean overlayEnabled;
    /**
     * One row of ascending positions, shared by every number font built in layoutTextBlocks.
     */
    private static final float[][] lineOffsets = {{0.0f, 62.0f, 114.0f, 182.0f, 258.0f, 332.0f, 402.0f, 477.0f, 547.0f, 617.0f, 690.0f}};

    public TutorialScene(AppEngine appEngine) {
        super(appEngine);
        ButtonStyles.apply(this);
    }

    /**
     * A null product is skipped, so the loops below need no null check of their own.
     */
    protected void addEntry(StoreProduct storeProduct, String string, ImageFragment imageFragment) {
        if (storeProduct == null) {
            return;
        }
        // The track group takes the product's first and second values, the localized label and the
        // fragment, and is registered as a layer.
        registerLayer(new TrackGroup(storeProduct.first(), storeProduct.second(), localize(string), imageFragment));
    }

    protected TextLabel createOverlayIfActive() {
        TextLabel localTextLabel = null;
        if (isOverlayEnabled()) {
            // Looks up a string by a fixed id and sub index and wraps it as a literal part. The
            // label then attaches that part with text style entry 0.
            LiteralPart string = createLiteral(getStringTable().lookupSecond(1634759785, 2));
            localTextLabel = getText();
            localTextLabel.setAt(3, 16);
            localTextLabel.attach(string, getEntry(0), 36);
        }
        return localTextLabel;
    }

    public final boolean isOverlayEnabled() {
        return this.overlayEnabled;
    }

    /**
     * Binds text styles to numbered render slots. As onBankChanged passes them, bitmapFont is the
     * title font and bitmapFont2 the body font. Slots 0, 2 and 4 take their entry's own size mode,
     * while the others use -3 with a fixed or tile-relative size. BonusIndicator and VehicleRig
     * bind their own slots with the same two fonts.
     */
    protected void layoutTextBlocks(BitmapGlyph bitmapFont, BitmapGlyph bitmapFont2) {
        FontCache fontCache = getFactory();

        bindRenderCallback(0, createTextStyle(bitmapFont, getEntry(0).getSizeMode()));
        bindRenderCallback(2, createTextStyle(bitmapFont2, getEntry(2).getSizeMode()));
        bindRenderCallback(4, createTextStyle(bitmapFont2, getEntry(4).getSizeMode()));

        // Builds one number font per sound, each cut from effectsImage with the argument i * 128 +
        // 175 (for example, i = 2 gives 431). Each is added to the cache so it can be found later.
        int brivaBexCount = NumbersSoundBase.soundCount;
        BitmapGlyph[] bitmapFonts = new BitmapGlyph[brivaBexCount];
        for (int i = 0; i < brivaBexCount; i++) {
            bitmapFonts[i] = NumbersSoundBase.createNumberLabel(fontCache, NumbersSoundBase.getSoundName(i), this.effectsImage, 1024, 65.0f, i * 128 + 175, lineOffsets, 128.0f, 1.0f);
            fontCache.addGlyph(bitmapFonts[i]);
        }

        bindRenderCallback(7, createTextStyle(bitmapFont2, -3, 48.0f));
        bindRenderCallback(8, createTextStyle(bitmapFont2, -3, 48.0f));

        BonusIndicator.applyBonus(this, bitmapFont, bitmapFont2);

        bindRenderCallback(13, createTextStyle(bitmapFont, -3, 102.0f));

        // This tile is expected to exist, since its height is read without a null check. A height
        // of 200 gives sizes 30 and 22 for slots 18 and 19.
        float height = findTile(503, 2).getHeight();
        bindRenderCallback(18, createTextStyle(bitmapFont, -3, 0.15f * height));
        bindRenderCallback(19, createTextStyle(bitmapFont2, -3, 0.11f * height));

        VehicleRig.layoutHud(this, bitmapFont, bitmapFont2);

        bindRenderCallback(32, createTextStyle(bitmapFont2, -3, 128.0f));
        bindRenderCallback(25, createTextStyle(bitmapFont2, -3, 76.0f));
        bindRenderCallback(26, createTextStyle(bitmapFont2, -3, 38.0f));
        bindRenderCallback(27, createTextStyle(bitmapFont2, -3, 48.0f));

        // The timer slots are bound only when this tile exists. A height of 100 gives sizes 65 and
        // 25, and TimerLabel is then told to use slots 28 and 29.
        ImageFragment timerFragment = findTile(508, 83);
        if (timerFragment != null) {
            float timerHeight = timerFragment.getHeight();
            bindRenderCallback(28, createTextStyle(bitmapFont2, -3, 0.65f * timerHeight));
            bindRenderCallback(29, createTextStyle(bitmapFont2, -3, timerHeight * 0.25f));
            TimerLabel.setTimerFrames(28, 29);
        }
    }

    /**
     * Registers the title and body fonts under the names that onBankChanged and createObject later
     * pass to findGlyph. The title font is also set as the cache's named font.
     */
    protected void addTitleAndText(RasterImage rasterImage) {
        FontCache fontCache = getFactory();

        FontGlyph titleFont = TextLayouts.createCompactLabel(fontCache, "P2DLTitle", rasterImage);
        fontCache.addGlyph(titleFont);
        fontCache.setFontName(titleFont.getFontName(), true);

        FontGlyph bodyFont = TextLayouts.createRegularLabel(fontCache, "P2DLTextDefault", rasterImage);
        fontCache.addGlyph(bodyFont);
    }

    /**
     * Each element must be a StoreProduct or null, since anything else fails the cast.
     */
    protected void addEntries(ObjectBlockList objectBlockList, String string, ImageFragment imageFragment) {
        int size = objectBlockList.size();
        for (int i = 0; i < size; i++) {
            addEntry((StoreProduct) objectBlockList.get(i), string, imageFragment);
        }
    }

    /**
     * Fills a fresh list with the products under the currency key. With a single image fragment,
     * every product uses index 0 of both arrays. Otherwise product i uses index i, so both arrays
     * need at least as many entries as there are products.
     */
    protected void addCurrencyEntries(PurchaseManager manger, String[] stringArray, ImageFragment[] imageFragmentArray) {
        ObjectBlockList objectBlockList = new ObjectBlockList(8, 16);
        manger.getProducts().registerProducts("currency", 1, objectBlockList);
        int size = objectBlockList.size();
        for (int i = 0; i < size; i++) {
            int n2 = 0;
            if (imageFragmentArray.length != 1) {
                n2 = i;
            }
            addEntry((StoreProduct) objectBlockList.get(i), stringArray[n2], imageFragmentArray[n2]);
        }
    }

    /**
     * Collects the products under levelset_key_open, sizing the list by the catalog's product
     * count. Product i gets the fragment at n2 * i + n; for example, n = 1 and n2 = 3 give
     * fragments 1, 4 and 7.
     */
    public void addLevelsetEntries(PurchaseManager purchaseManager, String string, ImageFragment imageFragment, int n, int n2) {
        StoreCatalog storeCatalog = purchaseManager.getProducts();
        int n3 = 0;
        ObjectBlockList objectBlockList = new ObjectBlockList(storeCatalog.getProductCount(), 0);
        storeCatalog.registerProducts("levelset_key_open", 1, objectBlockList);
        int size = objectBlockList.size();
        while (n3 < size) {
            addEntry((StoreProduct) objectBlockList.get(n3), string, imageFragment.fragmentAt(n2 * n3 + n));
            ++n3;
        }
    }

    /**
     * Registers one BidItem per tutorial choice that is a LaunchCountFilter and skips every other
     * choice. n4 counts only the accepted choices and numbers the items. The stage selects grid
     * subdivision stage % n5 and the text key UI/Tutorials_ plus stage / n5. For example, stage 7
     * with n5 = 3 gives subdivision 1 and UI/Tutorials_2.
     */
    protected void addTutorialSlides(WorldScene worldScene, GridFrame gridFrame, int n, int n5) {
        GridFrame gridFrame2;
        super.onRootLoaded(worldScene);
        int n3 = worldScene.getTutorialCount();
        int n4 = 0;
        for (int i = 0; i < n3; ++i) {
            Choice choice = worldScene.getTutorial(i);
            if (!(choice instanceof LaunchCountFilter)) continue;
            LaunchCountFilter launchCountFilter = (LaunchCountFilter) choice;
            int n2 = launchCountFilter.stage;
            // a stage of -1 falls back to the running slide index
            if (n2 == -1) {
                n2 = n4;
            }
            gridFrame2 = gridFrame.subdivide(n2 % n5, 1);
            registerLayer(new BidItem(589, n4 + 0, localize(new StringBuilder().append("UI/Tutorials_").append(n2 / n5).toString()), new ImageFragment(gridFrame2, n), launchCountFilter));
            ++n4;
        }
    }

    @Override
    protected void onSetup() {
        super.onSetup();
    }

    @Override
    protected Object createObject(int itemId, int subId, Object param) {
        Object object = null;
        switch (itemId) {
            default: {
                object = null;
                break;
            }
            case 508: {
                ItemData itemData = (ItemData) param;
                // The text style is set on the result of itemData.copy(), not on the itemData that
                // was passed in.
                if (subId == 59) {
                    ItemData itemData2 = (ItemData) itemData.copy();
                    itemData2.textStyle = getEntry(8);
                    object = super.createObject(itemId, subId, itemData2);
                    break;
                }
                object = null;
                // Only sub id 134 gets a BonusIndicator here. Other sub ids of 508 reach the
                // parent through the null check after the switch.
                if (subId != 134) break;
                SceneNode contentNode = (SceneNode) itemData.value;
                BonusIndicator bonusIndicator = new BonusIndicator(this, itemId, subId, itemData);
                object = bonusIndicator;
                bonusIndicator.refreshDisplay(bonusIndicator.createNode());
                break;
            }
            case 510: {
                if (subId != 2) break;
                // WobblingPair receives the layer hit picked for the same item and sub id.
                object = new WobblingPair(this, itemId, subId, pickLayerHit(itemId, subId));
                break;
            }
            case 524: {
                if (subId == 5) {
                    object = new PodiumLayout(this, itemId, subId);
                    break;
                }
                if (subId == 6) {
                    object = new JumpOffsets(this, itemId, subId, true);
                    break;
                }
                if (subId == 7) {
                    object = new ResultsHeader(this, itemId, subId);
                    break;
                }
                // Any other sub id of 524 goes straight to the parent.
                object = super.createObject(itemId, subId, param);
                break;
            }
            case 556: {
                object = new LabelledView(this, itemId, subId, (ItemRef) param);
                break;
            }
            case 543: {
                // Requires the scene host to be a Level whose current set is a DimensionedEntity.
                // Its width2 and height are passed to the panel.
                DimensionedEntity dimensions = (DimensionedEntity) ((Level) getSceneHost()).getCurrentSet();
                object = new PanelWidget(this, itemId, subId, (ItemRef) param, dimensions.getWidth2(), dimensions.getHeight());
                break;
            }
            case 566: {
                object = new MarkerView(this, itemId, subId, this.createTitleScene(param));
                break;
            }
            case 535: {
                // The parent must return a LanguageScene here, or the cast throws. The scene is
                // then set up in place, using the large overlay box defined in
                // configureAttributes.
                LanguageScene languageScene = (LanguageScene) super.createObject(itemId, subId, param);
                ContainerScene containerScene = languageScene;
                object = containerScene;
                containerScene.setAt(3, 8);
                languageScene.setListDirection(1);
                languageScene.setSelectedIndex(3);
                containerScene.applyOverlayBBox("sceneOverlayBBoxLarge");
                break;
            }
            case 536: {
                object = new ButtonGroupPanel(this, itemId, subId, (ItemRef) param);
                break;
            }
            case 569: {
                object = new TableScene(this, itemId, subId, (ItemRef) param);
                break;
            }
            case 594: {
                // The param must be a ValueHolder holding an Integer, which is unboxed as the last
                // buildRow argument. The layer hit must not be null, since its values are read
                // directly.
                int n5 = ((Integer) ((ValueHolder) param).value).intValue();
                TrackGroup trackGroup = pickLayerHit(itemId, subId);
                RowLayout rowLayout = new RowLayout(this, itemId, subId);
                object = rowLayout;
                SceneNode sceneNode = rowLayout.buildRow(trackGroup.firstTypedValue(), trackGroup.getPart(0), trackGroup.getPart(1), n5);
                rowLayout.setFirstChild(sceneNode);
                break;
            }
            case 593: {
                object = new ScaledSprite(this, itemId, subId, true, true, false);
                break;
            }
            case 595: 
            case 596: {
                IntPart cloudGroup;
                TextLayout textLayout;
                FontGlyph fontSymbols;
                float fontScale;
                SceneBase sceneBase = new SceneBase(this, itemId, subId);
                object = sceneBase;
                FontCache fontCache = getFactory();
                // Ids 595 and 596 differ only in the string group id and the two text sizes:
                // 138.24 and 199.68 for 595, and 61.44 and 107.52 for 596. Both fonts are found by
                // name, so addTitleAndText must already have registered them.
                if (itemId == 595) {
                    IntPart headerGroup = createIntPart(1935896434, 2);
                    TextLayout textLayout2 = createTextStyle(fontCache.findGlyph("P2DLTextDefault"), -4, 138.24f);
                    FontGlyph fontSymbols2 = fontCache.findGlyph("P2DLTitle");
                    fontScale = 199.68f;
                    cloudGroup = headerGroup;
                    textLayout = textLayout2;
                    fontSymbols = fontSymbols2;
                } else {
                    IntPart intPart3 = createIntPart(1935894633, 2);
                    TextLayout textLayout3 = createTextStyle(fontCache.findGlyph("P2DLTextDefault"), -4, 61.44f);
                    FontGlyph fontGlyph3 = fontCache.findGlyph("P2DLTitle");
                    fontScale = 107.520004f;
                    cloudGroup = intPart3;
                    textLayout = textLayout3;
                    fontSymbols = fontGlyph3;
                }
                TextLayout textLayout4 = createTextStyle(fontSymbols, -4, fontScale);
                // Both styles are loaded before the range group is built from them.
                textLayout.ensureLoaded();
                textLayout4.ensureLoaded();
                TrackGroup trackGroup = pickLayerHit(itemId, subId);
                // Without a layer hit, createRangeGroup gets only the group and the two styles.
                // With one, buildRangeGroup also gets its first typed value and first part.
                SceneNode sceneNode = trackGroup == null ? sceneBase.createRangeGroup(cloudGroup, textLayout, textLayout4) : sceneBase.buildRangeGroup(cloudGroup, textLayout, textLayout4, trackGroup.firstTypedValue(), trackGroup.getFirstPart());
                sceneBase.setFirstChild(sceneNode);
                break;
            }
            case 587: {
                object = new VehicleRig(this, itemId, subId, (ItemRef) param);
                break;
            }
            case 588: {
                ItemRef itemRef = (ItemRef) param;
                // A non-Integer value counts as index 0. If the string table has no entry for that
                // index, no rig is made and the parent factory is tried after the switch.
                int n = itemRef.value instanceof Integer ? ((Integer) itemRef.value).intValue() : 0;
                String string = getStringTable().getValueAt(ResourceIds.makeIdAt(1869951024, n));
                if (string != null) {
                    object = new VehicleRig(this, itemId, subId, itemRef, n, string);
                    break;
                }
                object = null;
                break;
            }
            case 604: {
                // Uses the axis-1 scale, while ids 598, 609, 610 and 611 use the average scale.
                object = newBufferFor(pickLayerHit(itemId, subId), getScale(1));
                break;
            }
            case 609: 
            case 611: {
                TrackGroup localTileGroup = this.pickLayerHit(itemId, subId);
                QuadSprite sprite = this.newBufferFor(localTileGroup, this.getAverageScale());
                object = sprite;
                // The param's ValueHolder value is unboxed as the sprite index, so it must be a
                // non-null Integer.
                sprite.setIndex((Integer) ((ValueHolder) param).value);
                break;
            }
            case 608: {
                object = new ProfileGraph(this, itemId, subId);
                break;
            }
            case 601: {
                // The param value must be an AccountProfile. The panel's card group becomes its
                // first child.
                AccountProfile accountProfile = (AccountProfile) ((ValueHolder) param).value;
                ResultPanel resultPanel = new ResultPanel(this, itemId, subId, accountProfile);
                object = resultPanel;
                SceneNode sceneNode = resultPanel.createCardGroup();
                resultPanel.setFirstChild(sceneNode);
                break;
            }
            case 610: {
                TrackGroup trackGroup = pickLayerHit(itemId, subId);
                QuadSprite quadSprite = newBufferFor(trackGroup, getAverageScale());
                object = quadSprite;
                break;
            }
            case 598: {
                TrackGroup trackGroup = pickLayerHit(itemId, subId);
                ListLayout listLayout = (ListLayout) createElement(23);
                object = listLayout;
                // Capacity matches the five sprites from the same layer hit that are added below.
                listLayout.initCapacity(5, false);
                listLayout.setListAxis(0, 0.0f, 36);
                for (int i = 0; i < 5; i++) {
                    listLayout.addChild(this.newBufferFor(trackGroup, getAverageScale()));
                }
                break;
            }
            case 22: {
                // SceneOverlay takes this scene and the store as its holder.
                object = new SceneOverlay(this, itemId, subId, (ItemRef) param, getStore());
                break;
            }
            case 530: {
                // A non-null parent result is cast to PurchaseScene and made non-closable. A null
                // result falls through to the parent again after the switch.
                object = super.createObject(itemId, subId, param);
                if (object != null) {
                    ((PurchaseScene) object).setClosable(false);
                }
                break;
            }
            case 527: {
                // The parent's result must be a non-null GameScene, since setAt is called on it
                // directly.
                object = (GameScene) super.createObject(itemId, subId, param);
                ((GameScene) object).setAt(3, 8);
                break;
            }
            case 590: {
                object = ScoreBadge.create(this, itemId, subId);
                break;
            }
            case 542: {
                object = new TimerSlotPanel(this, itemId, subId, (ItemRef) param);
                break;
            }
            case 591: {
                object = new MenuButton(this, itemId, subId, (ItemRef) param);
                break;
            }
            case 545: {
                // The parent's result must be a non-null ContainerScene, since its background is
                // cleared directly.
                ContainerScene containerScene = (ContainerScene) super.createObject(itemId, subId, param);
                object = containerScene;
                containerScene.clearBackground();
                break;
            }
            case 544: {
                object = new SimpleWidget(this, itemId, subId, (ItemRef) param);
                break;
            }
            case 521: {
                object = new ScrollListPanel(this, itemId, subId, (ItemRef) param);
                break;
            }
        }
        // Catches unknown ids and every case that left object null.
        if (object == null) {
            object = super.createObject(itemId, subId, param);
        }
        return object;
    }

    @Override
    public void onBankChanged(ResourceBank resourceBank) {
        super.onBankChanged(resourceBank);
        if (this.mainFont != null && !this.contentLoaded) {
            FontCache cache = this.getFactory();
            this.addTitleAndText(this.mainFont);
            BitmapGlyph localGlyphA = (BitmapGlyph) cache.findGlyph("P2DLTitle");
            BitmapGlyph localGlyphB = (BitmapGlyph) cache.findGlyph("P2DLTextDefault");
            this.layoutTextBlocks(localGlyphA, localGlyphB);
            this.contentLoaded = true;
        }
    }

    @Override
    protected void configureAttributes(PropertyBag propertyBag) {
        super.configureAttributes(propertyBag);
        propertyBag.setInt("listDirectionDefault", 0);
        UiScene.putStyleNumber(propertyBag, "listElementGapIdeal", 0, 51.2f);
        UiScene.putStyleNumber(propertyBag, "listElementGapIdeal", 0, 51.2f);
        UiScene.putStyleNumber(propertyBag, "listEdgeGapIdealMin", 0, 51.2f);
        UiScene.putStyleNumber(propertyBag, "listEdgeGapIdealMin", 1, 46.079998f);
        UiScene.putStyleNumber(propertyBag, "listEdgeGapIdealMax", 0, 51.2f);
        UiScene.putStyleNumber(propertyBag, "listEdgeGapIdealMax", 1, 261.12f);
        UiScene.putStyleNumber(propertyBag, "buttonGroupEdgeGapIdeal", 0, 25.6f);
        UiScene.putStyleNumber(propertyBag, "buttonGroupEdgeGapIdeal", 1, 25.6f);
        // As ARGB ints, -16777216 is opaque black and -1 is opaque white.
        propertyBag.setInt("colorBackgroundDefault", -16777216);
        propertyBag.setInt("colorTextTitleMinor", -1);
        propertyBag.setInt("colorTextTitleTitle", -1);
        propertyBag.setInt("colorTextTitleLabel", -1);
        putScrollBarColors(propertyBag, 0, 0, 0, 0);
        propertyBag.setFloat("underlayLeftThroughX", 0.18f);
        propertyBag.setFloat("underlayCenterThroughMinX", 0.25f);
        propertyBag.setFloat("underlayCenterThroughMaxX", 0.75f);
        propertyBag.setInt("sceneOpenerSubTypeOverlayDefault", 5);
        propertyBag.setInt("sceneOpenerSubTypeFullScreenDefault", 0);
        propertyBag.setInt("sceneDividerTypeDefault", 516);
        propertyBag.setInt("sceneDividerSubTypeDefault", 0);
        // The two boxes differ only in their first and fourth values: 0.2 and 0.8 for the medium
        // box, 0.1 and 0.9 for the large one.
        putStyleBox(propertyBag, "sceneOverlayBBoxMedium", new BoundingBox(0.2f, 0.0f, 0.0f, 0.8f, 1.0f, 1.0f));
        putStyleBox(propertyBag, "sceneOverlayBBoxLarge", new BoundingBox(0.1f, 0.0f, 0.0f, 0.9f, 1.0f, 1.0f));
        propertyBag.setInt("sceneOverlayBBoxDir", 0);
        propertyBag.setFloat("mainWorldElementToUIScale", 40.0f);
    }

    @Override
    protected void onDestroy() {
        // Parent teardown runs first. Then both images loaded in prepare are released from the
        // session's bank.
        super.onDestroy();
        ResourceBank resourceBank = this.getSession();
        resourceBank.releaseObject(this.mainFont, true);
        resourceBank.releaseObject(this.effectsImage, true);
    }

    @Override
    public void prepare(ResourceBank resourceBank, IntPairSet intPairSet) {
        super.prepare(resourceBank, intPairSet);
        // Checking mainFont alone also guards effectsImage, since both are loaded together. A
        // second prepare therefore loads neither again.
        if (this.mainFont == null) {
            this.mainFont = (RasterImage) resourceBank.loadData(localize("Font/FontMain"), 2, 1);
            this.effectsImage = (RasterImage) resourceBank.loadData(localize("Game/Effects"), 2, 1);
        }
    }

    @Override
    public void onInputEvent(PurchaseManager purchaseManager) {
        super.onInputEvent(purchaseManager);
    }
}
