/*
 * Builds a list of option controls chosen by settings flags, each identified by a name hash that
 * later lookups use. On open, refreshValues loads stored preferences into whichever controls
 * exist. Some controls write their preference as soon as shouldDismiss sees them change, and
 * saveOptions writes the whole set. validateSettings releases the level when the chosen difficulty
 * no longer matches the manager's.
 */
package app.scene;

import ads.config.AppEngine;
import ads.placement.PhysicsWorld;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.PagerBase;
import ads.loader.SlotHolder;
import ads.trajectory.GameScreenBase;
import ads.trajectory.GameState;
import ads.request.GameManager;
import app.pixel.ArrayTypes;
import ads.util.IntVisitorHolder;
import app.format.BoundedFloatPart;
import app.format.BoundedIntPart;
import app.format.FormatPart;
import app.format.IntListPart;
import app.format.IntPart;
import app.format.PartSource;
import app.format.PrefixedIntListPart;
import app.math.MathUtil;
import app.pool.PooledItem;
import app.property.PropertyBag;
import app.resid.ResourceIds;
import app.scene5.SceneNode;
import localization.LocalizedResources;
import timing.TimedTask;

public class OptionsScene extends BaseOptionsScene {
    /**
     * Exists only when the physics world was ready at construction; when present, addOptions adds
     * the row whose selection opens it.
     */
    private GameScene helpPanel;

    /**
     * Label ids listed in the order of the stored positions, so position 0 shows the first label.
     */
    private static final int[] VIBRATION_CHOICES = {1986617966, 1986617977};
    private static final int[] HANDEDNESS_CHOICES = {1684632172, 1684632178};

    /**
     * The node at id must exist, because its value is set without a null check; onEvent relies on
     * both volume rows being present.
     */
    private void applyStringSetting(ListContainer list, int id, String key) {
        ((IntVisitorHolder) list.findNodeAt(id)).setValue(getSceneSettings().getCurrentPage().getPreferences().getInt(key));
    }

    public OptionsScene(MenuScreen sceneContext, int nodeType, int flags, ItemRef itemRef) {
        super(sceneContext, nodeType, flags, itemRef);
        setSceneName("SceneOptions");
        PhysicsWorld physicsWorld = getSceneSession().getPhysicsWorld();
        // When the physics world is absent or not ready, helpPanel stays null.
        if (physicsWorld != null && physicsWorld.isReady()) {
            this.helpPanel = createChild(561, 1, new ItemRef());
        }
    }

    @Override
    public void saveOptions() {
        super.saveOptions();
        PropertyBag preferences = getSceneSettings().getCurrentPage().getPreferences();
        ListContainer layerSet = (ListContainer) getPrimaryLayerSet().getAltItem();
        PagerBase pagerBase = (ListItemWidget) layerSet.findNodeAt(1987013729);
        if (pagerBase != null) {
            preferences.setInt("SOUND_VOLUME", pagerBase.getPosition());
            // In single-control mode the background control is never created, so this mirrored
            // value is what gets saved as the background volume.
            if (getSceneSettings().getSettings().getBoolean("AUDIO_CONTROL_SINGLE")) {
                preferences.setInt("SOUND_VOLUME_BACKGROUND", pagerBase.getPosition());
            }
        }
        PagerBase pagerBase2 = (ListItemWidget) layerSet.findNodeAt(1987013730);
        if (pagerBase2 != null) {
            preferences.setInt("SOUND_VOLUME_BACKGROUND", pagerBase2.getPosition());
        }
        PagerBase pagerBase3 = (ListItemWidget) layerSet.findNodeAt(1986617977);
        if (pagerBase3 != null) {
            preferences.setBoolean("VIBRATION_ENABLED", ArrayTypes.toBoolean(pagerBase3.getPosition()));
        }
        PagerBase pagerBase4 = (ListItemWidget) layerSet.findNodeAt(1734768740);
        if (pagerBase4 != null) {
            // The offset here is 0, matching the 0 that refreshValues subtracts, so position and
            // stored value are the same.
            preferences.setInt("GFX_DETAIL", 0 + pagerBase4.getPosition());
        }
        PagerBase pagerBase5 = (ListItemWidget) layerSet.findNodeAt(1752065395);
        if (pagerBase5 != null) {
            preferences.setInt("BSTAT_HANDEDNESS", pagerBase5.getPosition());
        }
        PagerBase pagerBase6 = (ListItemWidget) layerSet.findNodeAt(1969775977);
        if (pagerBase6 != null) {
            preferences.setFloat("BSTAT_HEIGHT", pagerBase6.getCurrentScale());
        }
        PagerBase pagerBase7 = (ListItemWidget) layerSet.findNodeAt(1668506990);
        if (pagerBase7 != null) {
            preferences.setInt("ACCELEROMETER_SENSITIVITY", pagerBase7.getPosition());
        }
        // DEPTH_3D is not saved here; shouldDismiss writes it when its control changes.
        PagerBase pagerBase8 = (ListItemWidget) layerSet.findNodeAt(1935960422);
        if (pagerBase8 != null) {
            preferences.setInt("GAME_DIFFICULTY", pagerBase8.getPosition());
        }
    }

    /**
     * Overridable hook: a slider with minimum 1, which addSliderOption turns into the range 1 to
     * 10.
     */
    protected void addControlElementsOption(ListContainer list, PropertyBag propertyBag) {
        addSliderOption(list, 1668506990, 1668506990, 1);
    }

    /**
     * Rows are added in the order of the checks below, so the list order follows this method.
     */
    protected void addOptions(ListContainer list) {
        AppEngine engine = getSceneSession();
        PropertyBag settings = getSceneSettings().getSettings();
        LocalizedResources resources = engine.getLocalizedResources();
        // The row is only offered when the localized resources hold more than one language.
        if (resources.getLanguageCount() > 1) {
            SceneNode fromName = list.createFromIndex(1818324583, this);
            fromName.setNameHash(1818324583);
            GameScene.sendSceneRequest(fromName.getGroup(), 34, 535, 0);
        }
        if (this.helpPanel != null) {
            list.addChild(createEffect(82));
        }
        // With a single audio control the volume row is a plain 0-to-9 slider; otherwise it is
        // labelled 1987013741 while keeping id 1987013729, next to a separate background slider.
        if (settings.getBoolean("AUDIO_ENABLED")) {
            if (settings.getBoolean("AUDIO_CONTROL_SINGLE")) {
                addToggleOption(list, 1987013729);
            } else {
                addSliderOption(list, 1987013729, 1987013741, 0);
                addSliderOption(list, 1987013730, 1987013730, 0);
            }
        }
        if (settings.getBoolean("VIBRATION_ENABLED")) {
            SceneNode fromName2 = list.createFromIndex(1986617977, this);
            fromName2.setNameHash(1986617977);
            fromName2.getGroup().setCursorAt(0, 1986617977, 0);
            ((PartSource) fromName2).setPart(new IntListPart(resources, VIBRATION_CHOICES));
        }
        int numLevels = settings.getInt("GFX_DETAIL_NUM_LEVELS");
        if (numLevels > 1) {
            IntPart intPart = new IntPart(resources, 1734768740);
            list.addFromAsset(new PrefixedIntListPart(resources, intPart, getDetailLevelLabels(numLevels)), this).setNameHash(1734768740);
        }
        if (settings.getBoolean("OPTION_SET_USER_HANDEDNESS_ENABLED")) {
            addChoiceOption(list, 1752065395, 1752065395, HANDEDNESS_CHOICES);
        }
        if (settings.getBoolean("OPTION_SET_USER_HEIGHT_ENABLED")) {
            // ceil evaluates to 11, which is passed with the range 1.0 to 2.0 and the last
            // argument 2 to the float part.
            int ceil = (int) Math.ceil(10.0f) + 1;
            list.addFromAsset(new BoundedFloatPart(resources.getString(1969775977), 1.0f, 2.0f, ceil, 2), this).setNameHash(1969775977);
        }
        if (settings.getBoolean("OPTION_SET_CONTROL_ELEMENTS_ENABLED")) {
            addControlElementsOption(list, settings);
        }
        // The stereo row appears only while the feature set is not ready.
        if (settings.getBoolean("STEREO_3D_ENABLED") && !engine.isFeatureSetReady()) {
            addToggleOption(list, 862217317);
        }
        if (settings.getBoolean("OPTION_SET_DIFFICULTY_ENABLED")) {
            GameState gameState = (GameState) getSceneSettings().getCurrentPage();
            // Difficulty can be chosen only while no session exists; with 2 difficulties completed
            // the array holds 3 slots, which fillIds populates.
            if (gameState.getCurrentLevel().getSession() == null) {
                int[] iArr2 = new int[gameState.getPropertyBag().getInt("NUM_DIFFICULTIES_COMPLETED") + 1];
                ResourceIds.fillIds(1684811824, 0, iArr2);
                SceneNode fromName3 = list.createFromIndex(1935960422, this);
                fromName3.setNameHash(1935960422);
                fromName3.getGroup().setCursorAt(0, 1935960422, 0);
                ((PartSource) fromName3).setPart(new PrefixedIntListPart(resources, new IntPart(resources, 1935960422), iArr2));
            }
        }
    }

    @Override
    public void refreshValues() {
        super.refreshValues();
        PropertyBag preferences = getSceneSettings().getCurrentPage().getPreferences();
        ListContainer layerSet = (ListContainer) getPrimaryLayerSet().getAltItem();
        PagerBase pagerBase = (ListItemWidget) layerSet.findNodeAt(1987013729);
        if (pagerBase != null) {
            pagerBase.setValue(preferences.getInt("SOUND_VOLUME"));
        }
        PagerBase pagerBase2 = (ListItemWidget) layerSet.findNodeAt(1987013730);
        if (pagerBase2 != null) {
            pagerBase2.setValue(preferences.getInt("SOUND_VOLUME_BACKGROUND"));
        }
        PagerBase pagerBase3 = (ListItemWidget) layerSet.findNodeAt(1986617977);
        if (pagerBase3 != null) {
            pagerBase3.setValue(ArrayTypes.toInt(preferences.getBoolean("VIBRATION_ENABLED")));
        }
        PagerBase pagerBase4 = (ListItemWidget) layerSet.findNodeAt(1734768740);
        if (pagerBase4 != null) {
            // Clamping keeps the stored value within the list; with 3 levels, a stored 5 selects
            // index 2.
            pagerBase4.setValue(MathUtil.clampInt(preferences.getInt("GFX_DETAIL") - 0, 0, pagerBase4.getCount() - 1));
        }
        PagerBase pagerBase5 = (ListItemWidget) layerSet.findNodeAt(1752065395);
        if (pagerBase5 != null) {
            pagerBase5.setValue(preferences.getInt("BSTAT_HANDEDNESS"));
        }
        PagerBase pagerBase6 = (ListItemWidget) layerSet.findNodeAt(1969775977);
        if (pagerBase6 != null) {
            // The stored height is held to the range 1.0 to 2.0 that the height part was built
            // with before it is selected.
            pagerBase6.selectByOffset(MathUtil.clampFloat(preferences.getFloat("BSTAT_HEIGHT"), 1.0f, 2.0f));
        }
        PagerBase pagerBase7 = (ListItemWidget) layerSet.findNodeAt(1668506990);
        if (pagerBase7 != null) {
            pagerBase7.setValue(preferences.getInt("ACCELEROMETER_SENSITIVITY"));
        }
        PagerBase pagerBase8 = (ListItemWidget) layerSet.findNodeAt(862217317);
        if (pagerBase8 != null) {
            pagerBase8.setValue(preferences.getInt("DEPTH_3D"));
        }
        PagerBase pagerBase9 = (ListItemWidget) layerSet.findNodeAt(1935960422);
        if (pagerBase9 != null) {
            pagerBase9.setValue(preferences.getInt("GAME_DIFFICULTY"));
        }
    }

    /**
     * Builds a 0-to-9 slider whose id and label share the same value.
     */
    protected void addToggleOption(ListContainer list, int i) {
        addSliderOption(list, i, i, 0);
    }

    /**
     * The part covers min to min+9, ten values; the row is labelled with labelId but found by id.
     */
    protected void addSliderOption(ListContainer list, int id, int labelId, int min) {
        SceneNode fromName = list.createFromIndex(labelId, this);
        fromName.setNameHash(id);
        fromName.getGroup().setCursorAt(0, id, 0);
        ((PartSource) fromName).setPart(new BoundedIntPart(getSceneSession().getLocalizedResources().getString(labelId), min + 0, min + 9));
    }

    protected void addChoiceOption(ListContainer list, int id, int labelId, int[] ids) {
        // The prefix comes from a frame element for labelId, and the row is created from that
        // label's string-table entry.
        PrefixedIntListPart prefixedIntListPart = new PrefixedIntListPart(getSceneSession().getLocalizedResources(), getSceneContext().createFrameElement(labelId), ids);
        SceneNode addFromAsset = list.createFromName(getSceneContext().getStringTable().getString(labelId), this);
        addFromAsset.setNameHash(id);
        addFromAsset.getGroup().setCursorAt(0, id, 0);
        ((PartSource) addFromAsset).setPart(prefixedIntListPart);
    }

    // Label ids for the graphics detail choices, by number of available levels.
    protected int[] getDetailLevelLabels(int numLevels) {
        // Three levels get all three labels and two get the first and last of them; any other
        // count gets only the first.
        return numLevels == 3 ? new int[]{1751738216, 1835361380, 1819244407}
                : numLevels == 2 ? new int[]{1751738216, 1819244407} : new int[]{1751738216};
    }

    @Override 
    public void onEvent(PooledItem poolEvent) {
        super.onEvent(poolEvent);
        // Only index-1 events are treated as timed tasks; the two listed depth codes reload both
        // volume sliders from preferences, and every other depth is ignored.
        if (poolEvent.index == 1) {
            switch (((TimedTask) poolEvent).depth) {
                case -2147483643:
                case -2147483642:
                    ListContainer list = (ListContainer) getPrimaryLayerSet().getAltItem();
                    applyStringSetting(list, 1987013729, "SOUND_VOLUME");
                    applyStringSetting(list, 1987013730, "SOUND_VOLUME_BACKGROUND");
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void validateSettings() {
        super.validateSettings();
        GameScreenBase baseScene = (GameScreenBase) getSceneSettings();
        if (baseScene.getSettings().getBoolean("OPTION_SET_DIFFICULTY_ENABLED")) {
            GameState gameState = (GameState) baseScene.getCurrentPage();
            GameManager currentLevel = gameState.getCurrentLevel();
            // Only when no session is running and the manager's difficulty differs from the saved
            // GAME_DIFFICULTY is the level released.
            if (currentLevel.getSession() == null && currentLevel.getDifficulty() != gameState.getPreferences().getInt("GAME_DIFFICULTY")) {
                baseScene.releaseLevel();
            }
        }
    }

    @Override
    protected ListItemWidget createSpriteLayer(int id, FormatPart formatPart) {
        ListItemWidget createSpriteLayer = super.createSpriteLayer(id, formatPart);
        app.gesture.SceneNode group = createSpriteLayer.getGroup();
        // Every sprite layer in this scene gets slot 3 set to 32.
        group.setSlots(3, 32);
        return createSpriteLayer;
    }

    @Override
    protected SceneNode createExtraNode() {
        // The list is filled before it becomes the holder's alt item, and finalizeOptions runs
        // last, after any reset row is added.
        SlotHolder createSlotHolder = getSlotHolder();
        ListContainer createDefaultList = getSceneContext().createDefaultList();
        addOptions(createDefaultList);
        if (getSceneSettings().getSettings().getBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED")) {
            createDefaultList.createFromIndex(1919251301, this).setNameHash(1919251301);
        }
        createDefaultOverlay(createSlotHolder).getGroup().setCursor(36);
        createSlotHolder.setAltItem(createDefaultList);
        finalizeOptions(createDefaultList);
        return createSlotHolder;
    }

    @Override
    protected boolean shouldDismiss(SceneNode sceneNode) {
        // A base-class dismissal wins; otherwise, the help row or any row with one of the handled
        // ids returns true.
        boolean shouldDismiss = super.shouldDismiss(sceneNode);
        if (!shouldDismiss) {
            // The help row is found by its kind pair (508,82), and the panel is activated unless
            // it is already transitioning.
            if (sceneNode.first() == 508 && sceneNode.second() == 82) {
                if (!this.helpPanel.isTransitioning()) {
                    getRootHandler().activate(this.helpPanel);
                }
            } else {
                PropertyBag preferences = getSceneSettings().getCurrentPage().getPreferences();
                PagerBase pagerBase = (ListItemWidget) sceneNode;
                int id = sceneNode.getId();
                // The volume, height and depth controls save as soon as they change, and
                // single-control mode copies the volume to the background too.
                if (id == 1987013729) {
                    preferences.setInt("SOUND_VOLUME", pagerBase.getPosition());
                    if (getSceneSettings().getSettings().getBoolean("AUDIO_CONTROL_SINGLE")) {
                        preferences.setInt("SOUND_VOLUME_BACKGROUND", pagerBase.getPosition());
                    }
                } else if (id != 1987013730) {
                    if (id == 1969775977) {
                        preferences.setFloat("BSTAT_HEIGHT", pagerBase.getCurrentScale());
                    } else if (id == 862217317) {
                        preferences.setInt("DEPTH_3D", pagerBase.getPosition());
                    } else if (id != 1919251301) {
                        return shouldDismiss;
                    } else {
                        preferences.applyDefaults();
                        getRootHandler().navigate();
                    }
                } else {
                    preferences.setInt("SOUND_VOLUME_BACKGROUND", pagerBase.getPosition());
                }
            }
            return true;
        }
        return shouldDismiss;
    }

    @Override 
    public void onBeforeOpen() {
        // refreshValues runs after the base open, so the controls show the stored preferences as
        // the scene appears.
        super.onBeforeOpen();
        refreshValues();
    }
}
