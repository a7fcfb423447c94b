/*
 * Builds the menu and in-game UI objects for a scene: createObject switches on a numeric type and
 * sub-type and returns anything from a plain rectangle or button to a full screen, falling back to
 * UiScene for unknown types. Buttons (type 508) get a default text from a string id, a specialised
 * widget for some sub-types, or a plain SceneBase, and may receive an extra layout built by
 * createWidget. configureAttributes seeds the property bag that later lookups such as
 * getAttributes().getInt read, and createSocialButtons registers image layers keyed by type 508
 * and social sub-types. The gameManager field, set through setSceneHost, is read by
 * createSceneLayer and by the type 524 sub-type 4 timer, so it must be set before those objects
 * are made.
 */
package app.scene;

import com.nornetor.jmes.math.vec.VecF3D;
import ads.collections.IntPairSet;
import ads.collections.MutablePair;
import ads.config.AppEngine;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.config.UserPreferences;
import ads.item.BorderShape;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.StyledTrackGroup;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.PivotSprite;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.loader.IndexedItemData;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.ModelRef;
import ads.loader.Painter;
import ads.loader.GameScene;
import ads.loader.Spot;
import ads.loader.UiScene;
import ads.loader.WidgetUtil;
import ads.request.GameLevel;
import ads.request.GameManager;
import ads.util.IntBlockList;
import app.account.AbstractSocialView;
import app.listeners.ApplyListener;
import app.editor.ExitsPanel;
import app.editor.PickUpsPanel;
import app.editor.PropertyPanel;
import app.editor.SettingsPanel;
import app.editor.WeaponsPanel;
import app.element.SceneRenderNode;
import app.format.IntListPart;
import ads.trajectory.GameScreenBase;
import ads.trajectory.GameState;
import app.geom3d.BoundingBox;
import app.label.LabelSpec;
import app.layout.AbstractWidget;
import app.layout.ColorUtil;
import app.layout.RenderHost;
import app.property.PropertyBag;
import app.resid.ResourceIds;
import app.resid.StringTable;
import app.scene4.CardHolder;
import app.scene4.CardLayout;
import app.scene5.WrapperNode;
import app.scene5.SceneEntityHolder;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.store.CountedStoreItem;
import app.store.PurchaseManager;
import app.store.StoreProduct;
import app.ui.AxisPanel;
import app.ui.ItemListPanel;
import app.ui.ListPanel;
import app.ui.ViewContext;
import ads.sort.ObjectFactory;
import ads.sort.ValueHolder;
import ads.loader.WidgetGroup;
import strutil.TextUtils;
import text.layout.TextLayout;

/**
 * Factory scene whose createObject codes (500 to 602) name the object to build; related codes such
 * as 521 and 565 are also the target screen types used by the splash-screen helpers further down.
 */
public class MenuScreen extends UiScene {
   /**
    * Package-visible ids computed once at class load from short tags by ResourceIds.fromString.
    */
   static final int SOUND_BUTTON_ID = ResourceIds.fromString("sbid");
   static final int SOUND_BUTTON_ACTION = ResourceIds.fromString("sbac");
   static final int SOUND_BUTTON_DEFAULT = ResourceIds.fromString("sbde");
   static final int SOUND_VOLUME_ID = ResourceIds.fromString("svid");
   static final int SOUND_VOLUME_ACTION = ResourceIds.fromString("svac");
   static final int SOUND_VOLUME_DEFAULT = ResourceIds.fromString("svde");
   static final int BUTTON_UP_ID = ResourceIds.fromString("buid");
   static final int BUTTON_UP_ACTION = ResourceIds.fromString("buac");
   static final int BUTTON_UP_IMAGE_FRAME = ResourceIds.fromString("buif");
   static final int BUTTON_UP_ACTIVE_FRAME = ResourceIds.fromString("buaf");
   static final int BUTTON_UP_VALUE = ResourceIds.fromString("buav");
   static final int BUTTON_DOWN_VALUE = ResourceIds.fromString("budv");
   static final int BUTTON_UP_UNUSED = ResourceIds.fromString("buun");
   static final int BUTTON_UP_UNUSED_FLAG = ResourceIds.fromString("buuf");
   static final int TITLE_ID = ResourceIds.fromString("titl");
   /**
    * Source grid for the small social icons; its cellHeight divides the icon size in
    * createSocialButtons, and its scaled copy is made in the static block at the end, which runs
    * after this initializer.
    */
   private static final GridFrame SOCIAL_SOURCE_SMALL = new GridFrame(1.0F, 1.0F, 126.0F, 126.0F, 128.0F, 128.0F, 2, 2, 36);
   private static final GridFrame SOCIAL_SOURCE_SMALL_SCALED;
   private static final GridFrame SOCIAL_SOURCE_LARGE;
   private static final GridFrame SOCIAL_SOURCE_LARGE_SCALED;
   /**
    * Flat list of type and sub-type pairs (500/0, 501/0, 508/0, 508/4 and so on) that initialize
    * wraps in an IntPairSet for layer 0.
    */
   private static final int[] INPUT_EVENT_TABLE = new int[]{500, 0, 501, 0, 508, 0, 508, 4, 508, 6, 508, 7, 508, 65, 510, 0, 503, 2};
   /**
    * Single pair 503/1 used for layer 1 in initialize.
    */
   private static final int[] POINTER_EVENT_TABLE = new int[]{503, 1};
   /**
    * Resource path lists for the splash screens; wrapModel places them in a new ModelRef when the
    * caller passes no ModelRef.
    */
   private static final String[] PUBLISHER_SCREEN_PATH = new String[]{"UI/PublisherScreen"};
   private static final String[] DEVELOPER_SCREEN_PATH = new String[]{"UI/DeveloperScreen"};
   private static final String[] TITLE_SCREEN_PATHS = new String[]{"UI/TitleScreen", "UI/TitleScreenCenter", "UI/TitleScreenTop", "UI/TitleScreenBottom"};
   /**
    * Null until setSceneHost is called; createSceneLayer then returns null, and a type 524
    * sub-type 4 request calls a method on the null result of getSceneHost.
    */
   private GameManager gameManager;

   /**
    * Only a SceneRenderNode root gets the material factory from the remote configuration wrapper;
    * any other root is passed on to UiScene unchanged.
    */
   protected MenuScreen(AppEngine engine, RenderHost host, AbstractWidget root, int type, int subType) {
      super(engine, host, root, type, subType);
      if (root instanceof SceneRenderNode) {
         ((SceneRenderNode)root).setMaterialFactory(engine.getRemoteConfig().getWrapper());
      }

   }

   /**
    * Styles are applied to every screen, while animations are registered only when bit value 2 is
    * set: flags 3 gives 3 & 2 = 2 and registers them, flags 1 gives 0 and skips them.
    */
   public static MenuScreen create(AppEngine engine, RenderHost host, AbstractWidget root, int type, int subType, int flags) {
      MenuScreen screen = new MenuScreen(engine, host, root, type, subType);
      ButtonStyles.apply(screen);
      if ((flags & 2) != 0) {
         AnimationRegistry.registerAnimations(screen, host);
      }

      return screen;
   }

   @Override
   protected void onSetup() {
      // The base setup runs before the social layers are registered.
      super.onSetup();
      this.createSocialButtons();
   }

   @Override
   protected Object createObject(int type, int subType, Object data) {
      PivotSprite sprite = null;
      SceneBase button = null;
      Object result = null;
      SceneNode content;
      WrapperNode holder;
      BorderShape border;
      switch(type) {
      case 500:
         // A rectangle made with flags 520 becomes the content of the slider holder, and
         // applyFilter is applied to the pair before break hands them to setFirstChild.
         border = this.getRectWithFlags(520);
         content = border;
         holder = new SliderBar(this);
         result = holder;
         this.applyFilter(holder, border);
         break;
      case 501:
         border = this.getRectWithFlags(520);
         content = border;
         holder = new BackgroundNode(this);
         result = holder;
         this.applyFilter(holder, border);
         break;
      case 502:
         return new DualSliderNode(this, subType);
      // Sub-type 5 returns the game session layer, which is null without a session; sub-type 4
      // skips the image lookup and always gets the tinted background below.
      case 503:
         if (subType == 5) {
            return this.createSceneLayer(type, subType);
         }

         if (subType != 4) {
            // Other sub-types use a registered image layer when one exists, drawing its first
            // fragment into a new layer buffer.
            TrackGroup descriptor = this.pickLayerHit(type, subType);
            if (descriptor != null) {
               ImageFragment fragment = descriptor.getFirstPart();
               QuadSprite quad = this.newLayerBuffer();
               sprite = quad;
               result = sprite;
               quad.drawRegion(descriptor.firstTypedValue(), fragment.getFlags(), fragment.getImage(), fragment.getStart(), null, fragment.getScale(), 0.0F, 0.0F);
               quad.setMode4(4);
               quad.setAt(2, 16);
            }
         }

         // With no image layer found, a rectangle filled with colorBackgroundDefault is used.
         if (result == null) {
            BorderShape background = this.getRect();
            background.setChannel(0, this.getAttributes().getInt("colorBackgroundDefault"));
            background.setAt(2, 16);
            sprite = background;
            result = sprite;
         }

         if (subType == 4) {
            // Overrides the default colour of the sub-type 4 background with
            // ColorUtil.scaleChannels(-1, 0.5F).
            sprite.setChannel(0, ColorUtil.scaleChannels(-1, 0.5F));
         }

         return result;
      case 504:
         return new DefaultScene(this, subType);
      case 505:
         return new ItemListGroup(this);
      case 506: {
         // With no Spot, the list uses kind 0, listDirectionDefault as direction and
         // listElementGapIdeal scaled for that direction; otherwise the spot's kind, step and
         // speed are used.
         Spot spot = (Spot)data;
         if (spot == null) {
            int direction = this.getAttributes().getInt("listDirectionDefault");
            return new FrameSprite(this, subType, 0, direction, this.getScaledGap("listElementGapIdeal", direction));
         }

         return new FrameSprite(this, subType, spot.kind, spot.step, spot.speed);
      }
      case 508: {
         // The item may be swapped for a filled-in copy below; any sub-type that leaves result
         // null becomes a plain SceneBase built from that item.
         ItemData item = (ItemData)data;
         // Sub-types without their own widget become a plain button, most of them with a default string id.
         switch(subType) {
         case 3:
         case 4:
            item = this.withStringId(item, 1869308281);
            break;
         case 5:
         case 6:
            item = this.withStringId(item, 1667329635);
            break;
         case 14:
            item = this.withStringId(item, 1836020327);
            break;
         case 16:
            button = new LevelSetNode(this, type, subType, (CardHolder)item);
            result = button;
            break;
         case 18:
            button = new LevelResultScene(this, type, subType, item);
            result = button;
            break;
         case 19:
         case 20:
         case 21:
         case 46:
            // Volume keys follow the sub-type: 19 and 46 control both SOUND_VOLUME and
            // SOUND_VOLUME_BACKGROUND, 20 only SOUND_VOLUME, and 21 only SOUND_VOLUME_BACKGROUND.
            UserPreferences preferences = this.getContext().getController().getCurrentPage().getPreferences();
            String[] volumeKeys;
            if (subType != 19 && subType != 46) {
               if (subType == 20) {
                  volumeKeys = new String[]{"SOUND_VOLUME"};
               } else {
                  volumeKeys = new String[]{"SOUND_VOLUME_BACKGROUND"};
               }
            } else {
               volumeKeys = new String[]{"SOUND_VOLUME", "SOUND_VOLUME_BACKGROUND"};
            }

            button = new ValueSliderNode(this, type, subType, item, preferences, volumeKeys);
            result = button;
            break;
         case 23:
            // The item must be an IndexedItemData, otherwise the cast throws; its target product
            // and index drive both the default toggle options and the widget.
            IndexedItemData indexed = (IndexedItemData)item;
            StoreProduct storeItem = indexed.getTarget();
            int index = indexed.getIndex();
            // Each missing field is filled on a fresh copy, so the caller's item keeps its null
            // anchor or style even when both defaults are added.
            if (item.anchor == null) {
               item = (ItemData)item.copy();
               item.anchor = ToggleOptionScene.buildToggleOptions(this, storeItem, index);
            }

            if (item.textStyle == null) {
               item = (ItemData)item.copy();
               item.textStyle = this.getEntry(11);
            }

            button = new ToggleOptionScene(this, type, subType, item, this.getContext().getInputSystem(), storeItem, index);
            result = button;
            break;
         case 34:
            item = this.withStringId(item, 1818583396);
            button = new AudioWidget(this, type, subType, item);
            result = button;
            break;
         case 35:
            item = this.withStringId(item, 1633904745);
            button = new LifeCounterScene(this, type, subType, item);
            result = button;
            break;
         case 36:
            item = this.withStringId(item, 1818324583);
            button = new SimpleWidget(this, type, subType, item);
            result = button;
            break;
         case 57:
            // Only the text style is defaulted here; with result still null the button becomes a
            // plain SceneBase.
            if (item.textStyle == null) {
               item = (ItemData)item.copy();
               item.textStyle = this.getEntry(11);
            }
            break;
         case 60:
            item = this.withStringId(item, 1886741359);
            button = new PeriodicCheckScene(this, type, subType, item);
            result = button;
            break;
         case 61:
            item = this.withStringId(item, 1818326117);
            break;
         case 62:
            item = this.withStringId(item, 1852143201);
            break;
         case 64:
            item = this.withStringId(item, 1918989413);
            break;
         case 65:
            item = this.withStringId(item, 1936220530);
            button = new FacebookShareScene(this, type, subType, item);
            result = button;
            break;
         case 66:
            item = this.withStringId(item, 1768846953);
            button = new SoundStatusScene(this, type, subType, item);
            result = button;
            break;
         case 67:
         case 69:
         case 74:
            // item.value must hold an AbstractSocialView for these sign-in buttons, otherwise the
            // cast throws.
            button = new SignInToggleButton(this, type, subType, item, (AbstractSocialView)item.value);
            result = button;
            break;
         case 68:
         case 70:
         case 72:
            // These sign-in variants get a default text built from two string ids when the item
            // has none.
            if (item.anchor == null) {
               item = (ItemData)item.copy();
               item.anchor = new IntListPart(this.getStringTable(), new int[]{1936158313, 1936158319});
            }

            button = new SignInToggleButton(this, type, subType, item, (AbstractSocialView)item.value);
            result = button;
            break;
         case 71:
         case 73:
            item = this.withStringId(item, 1936028788);
            break;
         case 75:
            if (item.textStyle == null) {
               item = (ItemData)item.copy();
               item.textStyle = this.getEntry(3);
            }

            button = new InfoScene(this, type, subType, item, (CountedStoreItem)this.getContext().getInputSystem().getProducts().getItemByKey("IAC_DEFAULT"));
            result = button;
            break;
         case 79:
            // A missing text becomes one literal joining two localized strings with
            // TextUtils.joinWithDoubleSpace.
            if (item.anchor == null) {
               StringTable strings = this.getStringTable();
               String combined = TextUtils.joinWithDoubleSpace(strings.getString(1936419192), strings.getString(1818588780));
               item = (ItemData)item.copy();
               item.anchor = this.createLiteral(combined);
            }
            break;
         case 80:
            item = this.withStringId(item, 1633972345);
            break;
         case 81:
            item = this.withStringId(item, 1633972334);
            break;
         case 82:
            item = this.withStringId(item, 1633972338);
            break;
         case 83:
            // The current page must be a GameState, whose current level is handed to the refill
            // button.
            button = new LivesRefillButton(this, type, subType, item, ((GameState)this.getContext().getController().getCurrentPage()).getCurrentLevel());
            result = button;
            break;
         case 85:
            button = new ActionRowPanel(this, type, subType, item);
            result = button;
            break;
         case 87:
            button = new ViewItem(this, type, subType, item);
            result = button;
            break;
         case 101:
            item = this.withStringId(item, 1701079412);
            break;
         case 102:
            item = this.withStringId(item, 1684368499);
            break;
         case 103:
            item = this.withStringId(item, 1668247673);
            break;
         case 104:
            item = this.withStringId(item, 1885434740);
            break;
         case 105:
            item = this.withStringId(item, 1936026738);
            break;
         case 106:
            item = this.withStringId(item, 1936026739);
            break;
         case 107:
            item = this.withStringId(item, 1918985017);
            break;
         case 108:
            item = this.withStringId(item, 1918985075);
            break;
         case 109:
            item = this.withStringId(item, 1919118393);
            break;
         case 110:
            item = this.withStringId(item, 1919118451);
            break;
         case 111:
            item = this.withStringId(item, 1718382712);
            break;
         case 112:
            item = this.withStringId(item, 1886741089);
            break;
         case 113:
            item = this.withStringId(item, 1886742127);
            break;
         case 114:
            item = this.withStringId(item, 1986618743);
            break;
         case 125:
            item = this.withStringId(item, 1668047969);
            button = new ListEntryButton(this, type, subType, item);
            result = button;
            break;
         default:
            break;
         }

         if (result == null) {
            button = new SceneBase(this, type, subType, item);
            result = button;
         }

         // A custom-layout item gets a second node made by createWidget from the button's own type
         // and sub-type, set as the button's root child.
         if (item.customLayout) {
            this.attachCustomLayout(button);
         }

         return result;
      }
      case 509: {
         RepeatingSprite group = new RepeatingSprite(this, type, subType);
         result = group;
         String gapKey;
         // Sub-type 3 uses the main-scene edge gap; the gap is scaled once for direction 0 and
         // once for direction 1, and each value is passed twice to setBounds.
         if (subType == 3) {
            gapKey = "buttonGroupSceneMainEdgeGapIdeal";
         } else {
            gapKey = "buttonGroupEdgeGapIdeal";
         }

         float horizontalGap = this.getScaledGap(gapKey, 0);
         float verticalGap = this.getScaledGap(gapKey, 1);
         group.setBounds(horizontalGap, verticalGap, horizontalGap, verticalGap);
         // Spacing is the ideal gap times the UI scale, for example 8 × 1.5 = 12.
         group.setSpacing(this.getAttributes().getFloat("buttonGroupGapIdeal") * this.getUiScale());
         return result;
      }
      case 510:
         // Only sub-type 2 tries an image, and only when the layer has a raster image; every other
         // case gets a text label inside a ContainerGroup.
         if (subType == 2) {
            TrackGroup imageDescriptor = this.pickLayerHit(type, subType);
            if (imageDescriptor != null) {
               RasterImage image = imageDescriptor.firstTypedValue();
               if (image != null) {
                  result = this.newBuffer(image, imageDescriptor.getFirstPart(), this.getUiScale());
               }
            }
         }

         if (result == null) {
            TextLabel label = this.getText();
            ContainerGroup group = new ContainerGroup(this, type, subType);
            group.setFirstChild(label);
            result = group;
         }

         return result;
      case 511: {
         TrackGroup descriptor = this.pickLayerHit(type, subType);
         // The glow wraps an image buffer when the layer has an image and falls back to a
         // rectangle made with flags 520.
         PivotSprite glowSource = descriptor != null && descriptor.firstTypedValue() != null ? this.newBufferFor(descriptor, this.getUiScale()) : this.getRectWithFlags(520);
         return new GlowSprite(this, type, subType, glowSource);
      }
      case 512: {
         PropertyBag properties = this.getAttributes();
         // Frame flags come from index 0 of data when ObjectFactory.readIntAt finds one there,
         // else from itemFrameFlags.
         LayoutPanel group = new LayoutPanel(this, type, subType, ObjectFactory.readIntAt(data, 0, properties.getInt("itemFrameFlags")));
         VecF3D anchorPositive;
         VecF3D anchorNegative;
         VecF3D lineAnchorPositive;
         VecF3D lineAnchorNegative;
         // Sub-type 3 uses fixed anchors (1, 0, 0) and (1, 0.5, 0) with no negative anchors; other
         // sub-types read all four from style vectors.
         if (subType == 3) {
            anchorPositive = new VecF3D(1.0F, 0.0F, 0.0F);
            anchorNegative = null;
            lineAnchorPositive = new VecF3D(1.0F, 0.5F, 0.0F);
            lineAnchorNegative = null;
         } else {
            anchorPositive = UiScene.getStyleVector3(properties, "buttonGroupAnchorIdealPositive");
            anchorNegative = UiScene.getStyleVector3(properties, "buttonGroupAnchorIdealNegative");
            lineAnchorPositive = UiScene.getStyleVector3(properties, "buttonGroupLineAnchorIdealPositive");
            lineAnchorNegative = UiScene.getStyleVector3(properties, "buttonGroupLineAnchorIdealNegative");
         }

         group.applyOffsets(true, anchorPositive, anchorNegative, lineAnchorPositive, lineAnchorNegative);
         return group;
      }
      case 516:
         return new ConfigScene(this, type, subType, (ItemRef)data);
      case 517: {
         // Like 516, but with culling turned off on its group, two values set at index 3 and its
         // secondary ids cleared.
         ConfigScene scene = new ConfigScene(this, type, subType, (ItemRef)data);
         result = scene;
         scene.getGroup().setCulled(false);
         scene.setAt(3, 704);
         scene.setAt(3, 25165824);
         scene.clearSecondaryIds();
         return result;
      }
      case 518:
         return new ContainerScene(this, type, subType, (ItemRef)data);
      case 519:
         return new ContainerScene(this, type, subType, (ItemRef)data);
      case 520:
         return new LoadingScene(this, type, subType, (ItemRef)data);
      case 521:
         return new MainMenuScene(this, type, subType, (ItemRef)data, false);
      case 522:
         return new PointerTrailScene(this, type, subType, (ItemRef)data);
      case 524:
         if (subType == 1) {
            return new LinkedSlotLayout(this, type, subType);
         }

         if (subType == 2) {
            return new ExtendedLinkedSlotLayout(this, type, subType);
         }

         if (subType == 4) {
            // The timer label reads its listener from the game manager, so setSceneHost must have
            // been called first.
            return new TimerLabel(this, type, subType, this.getSceneHost().getStatusListener());
         }

         if (subType == 8) {
            return new BorderPanel(this, type, subType);
         }

         // Sub-types other than 1, 2, 4 and 8, including 0, give a SlotPairGroup.
         return new SlotPairGroup(this, type, subType);
      case 526:
         return new SettingsMenuPanel(this, type, subType, (ItemRef)data, true);
      case 527:
         return new SocialButtonsPanel(this, type, subType, (ItemRef)data);
      case 529:
         return new RateAppScene(this, type, subType, (ItemRef)data);
      case 530: {
         PurchaseScene scene = new PurchaseScene(this, type, subType, (ItemRef)data);
         result = scene;
         // Clipping is turned off on the purchase scene before it is returned.
         scene.setClipEnabled(false);
         return result;
      }
      case 531:
         return new ThemeScene(this, type, subType, (ItemRef)data);
      case 532:
         return new MoreGamesPromptScene(this, type, subType, (ItemRef)data);
      case 533:
         return new LivesScene(this, type, subType, (ItemRef)data);
      case 535:
         return new LanguageScene(this, type, subType, (ItemRef)data);
      case 536:
         return new PauseScene(this, type, subType, (ItemRef)data, true);
      case 537:
         return new GameWorldExitScene(this, type, subType, (ItemRef)data);
      case 538:
         return new WorldRestartScene(this, type, subType, (ItemRef)data);
      case 539:
         return new LevelSkipButton(this, type, subType, (ItemRef)data, this.getEntry(4));
      case 540:
         return new ScoreCountScene(this, type, subType, (ItemRef)data);
      case 541:
         return new GameCompletedScene(this, type, subType, (ItemRef)data);
      case 542:
         return new LevelSetSelectScene(this, type, subType, (ItemRef)data);
      case 543:
         return new LevelGridScene(this, type, subType, (ItemRef)data);
      case 544:
         return new PurchaseMenu(this, type, subType, (ItemRef)data, false);
      case 545:
         return new AboutAllScene(this, type, subType, (ItemRef)data);
      case 546:
         return new AboutGeneralScene(this, type, subType, (ItemRef)data);
      case 547:
         return new EulaScene(this, type, subType, (ItemRef)data);
      case 548:
         return new TitledTextScene(this, type, subType, (ItemRef)data);
      case 549:
         return new HelpMenuScene(this, type, subType, (ItemRef)data);
      case 550:
         return new HelpInstructionsScene(this, type, subType, (ItemRef)data);
      case 551:
         return new OptionsScene(this, type, subType, (ItemRef)data);
      case 552:
         return new ExitScene(this, type, subType, (ItemRef)data);
      case 553: {
         ItemRef model = (ItemRef)data;
         return new StoryScene(this, type, subType, model);
      }
      case 555:
         return new AdvertScene(this, type, subType, (ItemRef)data);
      case 558:
         return new ImageScene(this, type, subType, (ModelRef)data);
      case 559:
         return new ImageTopBottomScene(this, type, subType, (ModelRef)data);
      case 561:
         return new PrivacyScene(this, type, subType, (ItemRef)data);
      case 562:
         return new TutorialMenuScene(this, type, subType, (ItemRef)data);
      case 563:
         return new TutorialScene(this, type, subType, (ItemRef)data);
      // Splash screens get their model from the helpers, which keep a ModelRef passed as data and
      // otherwise build one with that screen's duration, paths and next screen type.
      case 564:
         return new ImageScene(this, type, subType, this.createPublisherScene(data));
      case 565:
         return new ImageScene(this, type, subType, this.createDeveloperScene(data));
      case 566:
         return new ImageTopBottomScene(this, type, subType, this.createTitleScene(data));
      case 567:
         return new GameModeScene(this, type, subType, (ItemRef)data);
      case 568:
         return new LobbyScene(this, type, subType, (ItemRef)data);
      case 575:
         return new ListPanel(this, type, subType, (ViewContext)data);
      case 576:
         return new AxisPanel(this, type, subType, (ViewContext)data);
      case 577:
         return new SettingsPanel(this, type, subType, (ViewContext)data);
      case 578:
         return new ExitsPanel(this, type, subType, (ViewContext)data);
      case 579:
         return new ItemListPanel(this, type, subType, (ViewContext)data);
      case 580:
         return new PropertyPanel(this, type, subType, (ViewContext)data);
      case 581:
         return new PickUpsPanel(this, type, subType, (ViewContext)data);
      case 582:
         return new WeaponsPanel(this, type, subType, (ViewContext)data);
      case 593:
         return new CardLayout(this, type, subType, 100, this.getEntry(2), this.getEntry(3), this.getEntry(4), this.getEntry(5));
      case 594: {
         // data must be a ValueHolder whose value is an Integer; the bars built from the layer's
         // image and first two parts become the holder's content.
         ValueHolder value = (ValueHolder)data;
         BarGroup bars = new BarGroup(this, type, subType);
         holder = bars;
         result = holder;
         TrackGroup descriptor = this.pickLayerHit(type, subType);
         content = bars.createBars(descriptor.firstTypedValue(), descriptor.getPart(0), descriptor.getPart(1), null, (Integer)value.value);
         break;
      }
      case 597: {
         ScoreDisplayGroup display = new ScoreDisplayGroup(this, type, subType);
         holder = display;
         result = holder;
         TrackGroup descriptor = this.pickLayerHit(type, subType);
         content = display.createDisplay(descriptor.firstTypedValue(), descriptor.getFirstPart());
         break;
      }
      case 602: {
         // The lookup key comes from the pair rather than from type and sub-type; with no matching
         // layer the result stays null.
         MutablePair pair = (MutablePair)data;
         TrackGroup descriptor = this.pickLayerHit(pair.first(), pair.second());
         if (descriptor != null) {
            result = this.newBuffer(descriptor.firstTypedValue(), descriptor.getFirstPart(), this.getUiScale());
         }

         return result;
      }
      default:
         return super.createObject(type, subType, data);
      }

      // Reached only from cases 500, 501, 594 and 597, which are also the only paths that assign
      // holder and content.
      holder.setFirstChild(content);
      return result;
   }

   /**
    * Looks up the layer registered for the type and sub-type; if it names a start code other than
    * -1, its start and end codes select the object to build, otherwise type 524 sub-type 0 is
    * used.
    */
   public SceneNode createWidget(int type, int subType, ItemData item) {
      TrackGroup descriptor = this.pickLayerHit(type, subType);
      int targetType;
      int targetSubType;
      if (descriptor != null && descriptor.getStartCode() != -1) {
         targetType = descriptor.getStartCode();
         targetSubType = descriptor.getEndCode();
      } else {
         targetType = 524;
         targetSubType = 0;
      }

      SceneNode node = (SceneNode)this.newObjectOfSubtype(targetType, targetSubType);
      // Painter nodes are filled from the layer and item; with no layer the descriptor passed is
      // null.
      if (node instanceof Painter) {
         ((Painter)node).paint(descriptor, item);
      }

      return node;
   }

   @Override
   protected void configureAttributes(PropertyBag properties) {
      // Runs after the base configuration, so these values are written after any the base writes.
      super.configureAttributes(properties);
      this.initFlags(properties);
      properties.put("colorTextDefault", new int[]{-12303292, -7829368, -3355444, -1, -256, -12303292, -12303292});
      // Scroll bar colours 0 and -12303292, visible region colours 0 and -3355444, stored as
      // two-entry arrays by putScrollBarColors.
      this.putScrollBarColors(properties, 0, -12303292, 0, -3355444);
      properties.setInt("activatingDuration", 100);
      properties.setInt("deactivatingDuration", 0);
      properties.setInt("scrollBarDeactivatingDuration", 1000);
      properties.setInt("buttonActiveDuration", 0);
      properties.setInt("sceneDividerTypeDefault", -1);
      properties.setInt("sceneDividerSubTypeDefault", -1);
      properties.setInt("sceneBGSubTypeOverlayDefault", 2);
      properties.setInt("sceneBGSubTypeFullScreenDefault", 3);
      properties.setBoolean("sceneOpenerNullAll", false);
      properties.setInt("sceneOpenerSubTypeOverlayDefault", 5);
      properties.setInt("sceneOpenerSubTypeFullScreenDefault", 3);
      // Read back by createDeveloperScene, createPublisherScene and createTitleScene as the splash
      // durations.
      properties.setInt("APP_DEVELOPER_SCENE_DURATION", 4000);
      properties.setInt("APP_TITLE_SCENE_DURATION", 4000);
   }

   /**
    * Builds a frame index list of frameCount entries with IntBlockList.fillRange and passes it to
    * createSequenceGroup.
    */
   protected SceneNode createImageGroup(TrackGroup descriptor, int count, int frameCount) {
      IntBlockList frames = new IntBlockList(frameCount, 0);
      frames.fillRange(0, frameCount, 0, 1);
      return this.createSequenceGroup(descriptor, count, frames);
   }

   /**
    * For each of count entries, picks parts from the layer at a running offset advanced by
    * getBaseOffset(i); a one-element frame list gives a single buffer per entry, a longer list
    * gives a sprite with one child per frame.
    */
   protected SceneNode createSequenceGroup(TrackGroup descriptor, int count, IntBlockList frames) {
      RasterImage image = descriptor.firstTypedValue();
      float scale = this.getScale(descriptor.getSelectedIndex());
      SceneNode group = null;
      int offset = 0;

      for(int i = 0; i < count; ++i) {
         // Example: count 2, base offsets 3 and 3, frames [0, 1, 2]: entry 0 uses parts 0, 1, 2
         // and entry 1 uses parts 3, 4, 5.
         int frameCount = descriptor.getBaseOffset(i);
         int size = frames.size();
         SceneNode entry;
         if (size == 1) {
            entry = this.newBuffer(image, descriptor.getPart(frames.first() + offset), scale);
         } else {
            entry = this.createSprite(size);
            entry.setAt(2, 128);

            for(int j = 0; j < size; ++j) {
               entry.setChildAt(j, this.newBuffer(image, descriptor.getPart(offset + frames.get(j)), scale));
            }
         }

         // A single entry is returned as is; several share one parent sprite created on the first
         // pass. count 0 returns null.
         if (count == 1) {
            group = entry;
         } else {
            if (group == null) {
               group = this.createSprite(count);
               group.setAt(2, 128);
            }

            group.setChildAt(i, entry);
         }

         offset += frameCount;
      }

      return group;
   }

   /**
    * Returns null unless a game manager is set, it has a session and that session has at least one
    * stage.
    */
   protected SceneEntityHolder createSceneLayer(int type, int subType) {
      GameManager manager = this.gameManager;
      if (manager != null) {
         GameLevel session = manager.getSession();
         if (session != null && session.getStageCount() != 0) {
            SceneEntityHolder holder = new SceneEntityHolder(this, type, subType);
            holder.setEntity(session);
            // The holder gets flag 2097152 only while a level is ongoing and the top scene's
            // current layer does not start with 556.
            if (session.isLevelOngoing() && this.getContext().getController().peekScene().getCurrentLayer().first() != 556) {
               holder.set(2097152);
            }

            return holder;
         }
      }

      return null;
   }

   protected TextLabel createLabelFor(TrackGroup descriptor, ItemData item) {
      TextLayout font = item.textStyle;
      boolean labelVisible;
      // A null descriptor shows the label. A descriptor that is not a StyledTrackGroup hides
      // it.
      if (descriptor != null) {
         if (descriptor instanceof StyledTrackGroup) {
            StyledTrackGroup labeled = (StyledTrackGroup)descriptor;
            labelVisible = labeled.hasOrigin();
            // An item's own text style wins; otherwise the layer's track index, when not -1,
            // chooses the font entry.
            if (font == null) {
               int fontIndex = labeled.getTrackIndex();
               if (fontIndex != -1) {
                  font = this.getEntry(fontIndex);
               }
            }
         } else {
            labelVisible = false;
         }
      } else {
         labelVisible = true;
      }

      TextLabel label;
      // A label is made only when it is visible and there is text or a font; font entry 7 is the
      // fallback.
      if (labelVisible && (item.anchor != null || font != null)) {
         label = this.getText();
         label.attach(font == null ? this.getEntry(7) : font);
         label.setPivotFromIndex(36);
         label.setAt(3, 32);
      } else {
         label = null;
      }

      return label;
   }

   protected ItemData withStringId(ItemData item, int stringId) {
      // Only a missing text is filled in. The copy leaves the caller's item untouched, and an item
      // that already has text is returned as is. The text is the string id's part, so the button
      // follows the locale and is known by that id.
      if (item.anchor == null) {
         item = (ItemData)item.copy();
         item.anchor = this.createIntPart(stringId);
      }

      return item;
   }

   protected ModelRef wrapModel(Object data, int duration, int targetType, String[] paths) {
      // A ModelRef passed in is used unchanged. Otherwise the duration, target screen type and
      // resource paths are wrapped into a new one.
      return data instanceof ModelRef ? (ModelRef)data : new ModelRef(duration, new ScreenCommand(1, new ScreenParams(targetType)), paths);
   }

   protected ModelRef createDeveloperScene(Object data) {
      // The developer splash leads to screen type 521, the main menu in createObject.
      return this.wrapModel(data, this.getAttributes().getInt("APP_DEVELOPER_SCENE_DURATION"), 521, DEVELOPER_SCREEN_PATH);
   }

   protected ModelRef createPublisherScene(Object data) {
      // Uses the developer duration and leads to type 565, which createObject builds as the
      // developer splash, so the chain is 564, 565, then 521.
      return this.wrapModel(data, this.getAttributes().getInt("APP_DEVELOPER_SCENE_DURATION"), 565, PUBLISHER_SCREEN_PATH);
   }

   protected ModelRef createTitleScene(Object data) {
      // The title splash also leads to the main menu, type 521.
      return this.wrapModel(data, this.getAttributes().getInt("APP_TITLE_SCENE_DURATION"), 521, TITLE_SCREEN_PATHS);
   }

   /**
    * Returns the manager given to setSceneHost, or null before that call.
    */
   protected final GameManager getSceneHost() {
      return this.gameManager;
   }

   /**
    * The controller must be a GameScreenBase, otherwise the cast throws.
    */
   public final SceneLayerBase getSceneStates() {
      return ((GameScreenBase)this.getContext().getController()).getView();
   }

   void applyDefaultLayout(ListItemWidget widget, ItemData item) {
      // Widgets whose mode is not focusable get flag 8388608; modes 3 and 4 also get cursor 16 on
      // their group.
      if (!WidgetUtil.isFocusable(widget.getMode())) {
         widget.set(8388608);
      }

      app.gesture.SceneNode group = widget.getGroup();
      int mode = widget.getMode();
      if (mode == 3 || mode == 4) {
         group.setCursor(16);
      }

      // Every list widget group then gets the same default flags, mode and selectable state.
      group.setDefaultFlags(7167);
      group.setMode3(65540);
      group.setSelectable(true);
   }

   /**
    * Builds the node that lays out a custom-layout button: the widget of the button's type for the
    * given sub-type, made from the button's data.
    */
   protected SceneNode createLayoutFor(SceneBase button, int subType) {
      return this.createWidget(button.first(), subType, button.getData());
   }

   /**
    * Called from the type 508 case for custom-layout buttons; the button's second code is the
    * sub-type of the layout.
    */
   protected void attachCustomLayout(SceneBase button) {
      this.attachSceneLayout(button, this.createLayoutFor(button, button.second()));
   }

   protected void putScrollBarColors(PropertyBag properties, int barColor, int barEdgeColor, int regionColor, int regionEdgeColor) {
      int[] barColors = new int[2];
      int[] regionColors = new int[2];
      barColors[0] = barColor;
      barColors[1] = barEdgeColor;
      properties.put("colorScrollBar", barColors);
      regionColors[0] = regionColor;
      regionColors[1] = regionEdgeColor;
      properties.put("colorScrollBarVisibleRegion", regionColors);
   }

   protected void createSocialButtons() {
      // Icon size scales with design size 1: 52.173916 units per 480, so a design size of 960
      // gives about 104.35, which is divided by the grid's cellHeight to get each fragment's
      // scale.
      float iconSize = this.getDesignSize(1) / 480.0F * 52.173916F;
      // Sub-types 67 and 13 use a label origin starting at 0.05 and no track index, so
      // createLabelFor falls back to font entry 7 when the item has no text style.
      this.registerLayer(new StyledTrackGroup(508, 67, "Social/social_0", new ImageFragment(SOCIAL_SOURCE_SMALL_SCALED, SOCIAL_SOURCE_SMALL, 0, 1).setScale(iconSize / SOCIAL_SOURCE_SMALL.cellHeight))
            .setOrigin(new BoundingBox(0.05F, 0.0F, 0.95F, 1.0F)));
      // Sub-types 68, 70, 71, 72 and 73 start their label origin at 0.3 and use track index 4, so
      // their label uses font entry 4 unless the item has its own text style.
      this.registerLayer(new StyledTrackGroup(508, 68, "Social/social_0", new ImageFragment(SOCIAL_SOURCE_LARGE_SCALED, SOCIAL_SOURCE_LARGE, 1, 1).setScale(iconSize / SOCIAL_SOURCE_LARGE.cellHeight))
            .setOrigin(new BoundingBox(0.3F, 0.0F, 0.95F, 1.0F)).withTrackIndex(4));
      // Sub-type 69 uses a plain TrackGroup, so createLabelFor finds no StyledTrackGroup and
      // returns no label.
      this.registerLayer(new TrackGroup(508, 69, "Social/social_0", new ImageFragment(SOCIAL_SOURCE_SMALL_SCALED, SOCIAL_SOURCE_SMALL, 1, 1).setScale(iconSize / SOCIAL_SOURCE_SMALL.cellHeight)));
      this.registerLayer(new StyledTrackGroup(new int[]{508, 70, 508, 71}, "Social/social_1", new ImageFragment(SOCIAL_SOURCE_LARGE_SCALED, SOCIAL_SOURCE_LARGE, 0, 1).setScale(iconSize / SOCIAL_SOURCE_LARGE.cellHeight))
            .setOrigin(new BoundingBox(0.3F, 0.0F, 0.95F, 1.0F)).withTrackIndex(4));
      this.registerLayer(new StyledTrackGroup(new int[]{508, 72, 508, 73}, "Social/social_1", new ImageFragment(SOCIAL_SOURCE_LARGE_SCALED, SOCIAL_SOURCE_LARGE, 1, 1).setScale(iconSize / SOCIAL_SOURCE_LARGE.cellHeight))
            .setOrigin(new BoundingBox(0.3F, 0.0F, 0.95F, 1.0F)).withTrackIndex(4));
      this.registerLayer(new StyledTrackGroup(508, 13, "Social/social_2", new ImageFragment(SOCIAL_SOURCE_LARGE_SCALED, SOCIAL_SOURCE_LARGE, 1, 1).setScale(iconSize / SOCIAL_SOURCE_LARGE.cellHeight))
            .setOrigin(new BoundingBox(0.05F, 0.0F, 0.95F, 1.0F)));
   }

   protected void addTextLabel(SceneNode node, String text) {
      // The label uses font entry 7, the same fallback as createLabelFor.
      node.addComponent(new LabelSpec(this.getEntry(7), text, 2));
   }

   protected void attachSceneLayout(SceneBase button, SceneNode layout) {
      button.setRootChild(layout);
   }

   public void setSceneHost(GameManager manager) {
      this.gameManager = manager;
   }

   @Override
   protected void initialize() {
      // Layer 0 gets the input pairs plus 511/0 when the input configuration allows at least one
      // pointer; layer 1 gets 503/1.
      super.initialize();
      IntPairSet inputEvents = new IntPairSet(INPUT_EVENT_TABLE);
      IntPairSet pointerEvents = new IntPairSet(POINTER_EVENT_TABLE);
      if (this.getContext().getInputManager().getConfig().getInt("NUM_POINTERS_MAX") > 0) {
         inputEvents.add(511, 0);
      }

      this.setLayer(0, inputEvents);
      this.setLayer(1, pointerEvents);
   }

   @Override
   public ListItemWidget createListItem(int type, ItemData item) {
      ListItemWidget widget = super.createListItem(type, item);
      // Only items with text get a label; null text leaves the widget as the base class built it.
      String label = item.text;
      if (label != null) {
         this.addTextLabel(widget, label);
      }

      return widget;
   }

   @Override
   public ListItemWidget createContentItem(int type, TextLayout font, ApplyListener component) {
      // Returns null unless a purchase manager exists, it has at least one product and its VISIBLE
      // flag is true.
      PurchaseManager purchases = this.getContext().getInputSystem();
      ListItemWidget widget;
      if (purchases != null && purchases.getProducts().getProductCount() > 0 && purchases.getPropertyBag().getBoolean("VISIBLE")) {
         widget = this.createListItem(type, 1886745187, font);
         // The widget's group is given a scene request for type 544, which createObject builds as
         // PurchaseMenu; the component is attached only when not null.
         GameScene.sendSceneRequest(widget.getGroup(), 2, 544, 0);
         if (component != null) {
            widget.addComponent(component);
         }
      } else {
         widget = null;
      }

      return widget;
   }

   static {
      // Runs after the field initializers above, so the small grid already exists; the large grid
      // is created before its scaled copy.
      SOCIAL_SOURCE_SMALL_SCALED = SOCIAL_SOURCE_SMALL.scaleDownBy(256, 256);
      SOCIAL_SOURCE_LARGE = new GridFrame(1.0F, 1.0F, 254.0F, 126.0F, 256.0F, 128.0F, 1, 2, 36);
      SOCIAL_SOURCE_LARGE_SCALED = SOCIAL_SOURCE_LARGE.scaleDownBy(256, 256);
   }
}
