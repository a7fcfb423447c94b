/*
 * User settings stored as one record per save name, with defaults built from the scene's settings
 * and the engine. put applies side effects as values arrive: the locale goes to the localized
 * resources, volumes to sound mixer pans, DEPTH_3D to stereo convergence, and privacy status to
 * the placement manager. setSetting clamps numbers to the range getSettingStep to getSettingMax. A
 * version counter lets savePreferences skip writing when nothing changed since the last load or
 * save.
 */
package ads.config;

import app.element.AbstractRenderer;
import app.element.Renderer3D;
import app.layout.Component;
import app.layout.RenderDelegate;
import app.locale.LocaleUtil;
import app.math.MathUtil;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.resource.ResourceUtil;
import app.serial.Persistent;
import app.uri.UriUtil;
import ads.placement.PlacementManager;

import java.util.Hashtable;

public class UserPreferences extends PropertyBag implements Persistent {
    /**
     * Set only when resolveLocale matched the device locale; loadPreferences reapplies it when
     * locale changes are disabled.
     */
    private String localeOverride;
    /**
     * The getVersion value at the last successful load or save.
     */
    private int localeVersion = 0;
    protected final AppEngine host;

    /**
     * host is assigned before createDefaults because onDefaultsCreated reads it through getHost.
     */
    public UserPreferences(BaseScene view) {
        super(16);
        host = view.getAppHost();
        createDefaults();
        applyDefaults();

    }

    /**
     * Example: "0" names a "dpsf" record built from "preferences_0", and null uses "preferences".
     */
    protected static String getPreferencesName(String saveName) {
        return UriUtil.buildUri("dpsf", (saveName != null) ? ("preferences_" + saveName) : "preferences", null);
    }

    /**
     * Returns the first enabled locale, unless two or more are enabled and findFirst matches the
     * device locale among them.
     */
    private String resolveLocale() {

        String locales = getHost().getController().getSettings().getString("LOCALES_ENABLED");
        String[] localeSpec = LocaleUtil.splitLocales(locales);
        String locale = localeSpec[0];

        if (localeSpec.length > 1) {
            String deviceLocale = getHost().getSettings().getString("DEVICE_LOCALE");

            String localeOverride = LocaleUtil.findFirst(localeSpec, deviceLocale);

            if (localeOverride != null) {
                this.localeOverride = localeOverride;
                locale = localeOverride;
            }
        }

        return locale;
    }

    @Override
    protected void onDefaultsCreated(Hashtable defaults) {
        super.onDefaultsCreated(defaults);
        AppEngine host = getHost();
        BaseScene scene = host.getController();
        host.getSettings();
        PropertyBag sceneSettings = scene.getSettings();

        // One Integer 7 is the default for both volumes, on the 0 to 9 scale that put divides by
        // 9.
        Integer measureStep = new Integer(7);
        defaults.put("SOUND_VOLUME", measureStep);
        defaults.put("SOUND_VOLUME_BACKGROUND", measureStep);
        defaults.put("VIBRATION_ENABLED", sceneSettings.get("VIBRATION_ENABLED"));
        defaults.put("ACCELEROMETER_SENSITIVITY", new Integer(4));
        defaults.put("DEPTH_3D", new Integer(computeSetting("DEPTH_3D")));
        defaults.put("GFX_DETAIL", scene.getDefaultGfxDetail());
        defaults.put("BSTAT_HEIGHT", 1.65F);
        defaults.put("BSTAT_IPD", 0.065F);
        defaults.put("BSTAT_HANDEDNESS", 1);
        defaults.put("LOCALE", resolveLocale());
        defaults.put("AdvertPrivacyStatus", "PrivacyStatusUnknown");
    }

    @Override
    public void put(String publicPropertyName, Object publicPropertyValue) {
        super.put(publicPropertyName, publicPropertyValue);
        AppEngine host = getHost();

        if (publicPropertyName.equals("LOCALE")) {
            host.getLocalizedResources().setLocale((String) publicPropertyValue);
        } else if (publicPropertyName.equals("SOUND_VOLUME")) {
            if (host.getSoundMixer() != null) {
                // The int is cast to float before dividing, so 7 gives about 0.78, not 0.
                host.getSoundMixer().setPan(0, (float) ((Integer) publicPropertyValue).intValue() / 9);
            }
        } else if (publicPropertyName.equals("SOUND_VOLUME_BACKGROUND")) {
            if (host.getSoundMixer() != null) {
                host.getSoundMixer().setPan(1, (float) ((Integer) publicPropertyValue).intValue() / 9);
            }
        } else if (publicPropertyName.equals("DEPTH_3D")) {
            AbstractRenderer stereoFx = host.getRemoteConfig();

            if (stereoFx != null) {
                // The 0 to 9 setting maps onto 0 to 1: 9 gives 1.0 and 7 about 0.78.
                float depth3D = lerpSetting((Integer) publicPropertyValue, 0, 1);
                stereoFx.getCache().setConvergence(depth3D);
                Renderer3D renderer3D = (Renderer3D) stereoFx.getRoot();

                if (renderer3D != null) {
                    renderer3D.redrawTargets();
                }
            }
        } else if (publicPropertyName.equals("AdvertPrivacyStatus")) {
            PlacementManager advert = host.getPhysicsWorld();
            if (advert != null) {
                // Any other value, including the default "PrivacyStatusUnknown", leaves the
                // placement manager unchanged.
                if (publicPropertyValue.equals("PrivacyStatusNonPersonalized")) {
                    advert.setPrivacyStatus(1);
                } else if (publicPropertyValue.equals("PrivacyStatusPersonalized")) {
                    advert.setPrivacyStatus(2);
                }
            }
        }
    }

    /**
     * Goes through setSetting, so the result is clamped: a volume of 9 plus 1 stays 9.
     */
    public void incrementSetting(String settingName, int direction) {

        int inc_or_dec_step = getInt(settingName);
        inc_or_dec_step += direction;
        setSetting(settingName, inc_or_dec_step);
    }

    protected final AppEngine getHost() {
        return host;
    }

    /**
     * Only DEPTH_3D can be non-zero, and only with stereo enabled and a remote config present.
     * Stereo type 4 gives 6, a type accepted by Component.isFinished gives 9, and anything else
     * gives 0.
     */
    protected int computeSetting(String s) {
        int setting = 0;
        if (s.equals("DEPTH_3D")) {
            AppEngine engine = getHost();
            PropertyBag sceneProperties = engine.getController().getSettings();

            RenderDelegate stereoFx = engine.getRemoteConfig();

            boolean stereo3DEnabled = sceneProperties.getBoolean("STEREO_3D_ENABLED");
            if (stereo3DEnabled && (stereoFx != null)) {
                int stereoType = stereoFx.getState().getInt("stereo3DType");
                if (stereoType == 4) {
                    setting = 6;
                } else if (Component.isFinished(stereoType)) {
                    setting = 9;
                }
            }
        }
        return setting;
    }

    /**
     * Any name other than these four gets 0, so setSetting stores 0 for it.
     */
    public int getSettingMax(String settingName) {
        return (settingName.equals("SOUND_VOLUME")
                || settingName.equals("SOUND_VOLUME_BACKGROUND")
                || settingName.equals("ACCELEROMETER_SENSITIVITY")
                || settingName.equals("DEPTH_3D"))
            ? 9
            : 0;
    }

    /**
     * Every branch yields 0. The value is the lower clamp bound in setSetting and the value
     * setDefaultSetting writes.
     */
    public int getSettingStep(String settingName) {

        int step = 0;

        if (settingName.equals("SOUND_VOLUME") || settingName.equals("SOUND_VOLUME_BACKGROUND")
            || settingName.equals("ACCELEROMETER_SENSITIVITY")) {
            step = 0;
        } else if (settingName.equals("DEPTH_3D")) {
            step = 0;
        }

        return step;
    }

    protected float lerpSetting(int value, float powerMin, float powerMax) {
        return powerMin + (((powerMax - powerMin) * value) / 9.0F);
    }

    /**
     * Tries the record for this save name; for "0" only, it falls back to the record without a
     * name. A successful load records the version, so an immediate save is skipped.
     */
    final boolean loadPreferences(String saveName) {
        boolean restoredProperties;
        AppEngine engine = getHost();
        ResourceBank queue = engine.getTaskQueue();
        restoredProperties = ResourceUtil.loadRecord(this, queue, getPreferencesName(saveName), 11, 0, null);

        if (!restoredProperties && saveName.equals("0")) {
            restoredProperties = ResourceUtil.loadRecord(this, queue, getPreferencesName(null), 11, 0, null);
        }

        if (restoredProperties) {
            localeVersion = getVersion();

            if (localeOverride != null && !engine.getController().getSettings().getBoolean("LOCALE_CHANGE_ENABLED")
                && !getString("LOCALE").equals(localeOverride)) {
                put("LOCALE", localeOverride);
            }
        }
        return restoredProperties;
    }

    /**
     * An unchanged version returns true without writing. The version is stored only after a
     * successful write, so a failed save is retried on the next call.
     */
    final boolean savePreferences(String saveName) {
        int localeVersion = getVersion();
        boolean savedProperties;

        if (this.localeVersion == localeVersion) {
            savedProperties = true;
        } else {
            savedProperties = ResourceUtil.saveRecord(this, getHost().getTaskQueue(), getPreferencesName(saveName), 11, 0, null);

            if (savedProperties) {
                this.localeVersion = localeVersion;
            }
        }

        return savedProperties;
    }

    /**
     * Example: DEPTH_3D given 12 stores 9, and given -1 stores 0.
     */
    public void setSetting(String settingName, int newValue) {
        setInt(settingName, MathUtil.clampInt(newValue, getSettingStep(settingName), getSettingMax(settingName)));
    }

    public final void setComputedSetting(String settingName) {
        setInt(settingName, computeSetting(settingName));
    }

    public final void setDefaultSetting(String settingName) {
        setInt(settingName, getSettingStep(settingName));
    }
}
