/*
 * Manages consent and SDK start-up for the AdMob placements and builds the ad requests they send.
 * The constructor registers for sound mixer volume changes and loads the placements, and createAd
 * maps each config id to a rewarded, interstitial or banner placement. onInit fetches the consent
 * information and requests an update. A successful update can show the consent form, and its
 * callback starts the SDK when ads may be requested, then reports a mapped privacy status to the
 * parent manager. Volume and flag changes arriving later either reach the started SDK or trigger a
 * fresh consent update.
 */
package ads2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;
import java.util.List;

import ads.config.AppEngine;
import ads.container.AdManager;
import ads.placement.AdInstance;
import ads.placement.AdUnitConfig;
import app.slot.SoundMixer;
import log.Log;
import strings.ValueHolderBase;
import u9.c_2;
import u9.d_2;
import u9.e_2;
import x6.s_2;

public class AdMobAdvert extends ValueHolderBase implements app.slot.ValueListener {
    final AdManager adManager;
    /**
     * A value of 0 tags the consent request as under the age of consent and makes toConsentStatus
     * report 1 for statuses 1 and 3.
     */
    private int underAgeFlag;
    private final String adUnitId2;
    private c_2 consentInfo;
    /**
     * This stays -1 until the first successful consent callback, so setFlags does not re-request
     * consent before then.
     */
    private int consentStatus = -1;
    /**
     * This stays -1 until a volume arrives. A volume received before the SDK starts is kept here
     * and applied in initializeMobileAds.
     */
    private float appVolume = -1f;
    private final Activity activity;
    private boolean initialized;

    public AdMobAdvert(AppEngine eng, String vid, String name,
                       String[] values, AdUnitConfig[] configs, int underAgeFlag, Activity activity) {
        super(eng, name, values);
        this.activity = activity;
        adManager = (AdManager) eng.getSceneManager();
        adUnitId2 = vid;
        // Without configs, no volume listener is registered and no placements are loaded; set(128)
        // is applied instead.
        if (configs != null) {
            SoundMixer mixer = eng.getSoundMixer();
            if (mixer != null) {
                mixer.addListener(this);
            }
            loadAds(configs);
        } else {
            set(128);
        }
        this.underAgeFlag = underAgeFlag;
    }

    public AdMobAdvert(AppEngine eng, String vid, String name,
                       AdUnitConfig[] configs, int underAgeFlag, Activity activity) {
        this(eng, vid, name, ValueHolderBase.getDefaults(), configs, underAgeFlag, activity);
    }

    @SuppressLint("MissingPermission")
    private void initializeMobileAds() {
        // Both onInit and the consent callback call this method, and the guard makes the SDK start
        // only on the first call.
        if (!initialized) {
            initialized = true;
            MobileAds.initialize(activity);
            if (appVolume != -1f) {
                MobileAds.setAppVolume(appVolume);
            }
            // The holder's values are passed to the SDK as test device ids.
            final String[] values = getValues();
            if (values != null) {
                List<String> items = Arrays.asList(values);
                s_2 configuration = new s_2.a_2()
                        .setTestDeviceIds(items).build();
                MobileAds.setRequestConfiguration(configuration);
            }
        }
    }

    /**
     * Map a consent status and the under-age flag to the value reported to the consent sink.
     *
     * @param status             consent status
     * @param underAgeAcceptable under-age flag
     * @return mapped status
     */
    static final int toConsentStatus(int status, int underAgeAcceptable) {
        // For example, status 3 with flag 0 gives 1 and with flag 5 gives 2. Status 2 always gives
        // 1, and any other status, such as 0, gives 0.
        int result;
        switch (status) {
            case 1:
            case 3: {
                result = underAgeAcceptable == 0 ? 1 : 2;
                break;
            }
            case 2: {
                result = 1;
                break;
            }
            default: {
                result = 0;
                break;
            }
        }
        return result;
    }

    /**
     * A non-null state means the form step failed. The error is logged and the cached status and
     * privacy flags are left unchanged.
     */
    private void onConsentInfoUpdated(e_2 state) {
        if (state != null) {
            Log.logMessage("AdvertSystemAdMobGPGS"
                    , "initiatePrivacyCheck"
                    , String.format("%s: %s", state.getErrorCode(), state.getMessage()));
        } else {
            // The SDK is initialized here only when consentInfo.canRequestAds() is true.
            if (consentInfo.canRequestAds()) {
                initializeMobileAds();
            }
            // Caching the reported value lets setFlags detect when the flags later diverge from
            // it.
            final int status = toConsentStatus(consentInfo.getConsentStatus(), underAgeFlag);
            consentStatus = status;
            // The manager hands the status to each placement as its privacy flags.
            getParentManager().setPrivacyStatus(status);
        }
    }

    private void requestConsentInfo() {
        // This runs after a successful info update. The form is shown only if required, and
        // onConsentInfoUpdated then receives the error or null.
        u9.f_2.loadAndShowConsentFormIfRequired(activity
                , this::onConsentInfoUpdated);
    }

    private static void logConsentError(e_2 error) {
        Log.logMessage("AdvertSystemAdMobGPGS"
                , "initiatePrivacyCheck"
                , String.format("%s: %s", error.getErrorCode()
                        , error.getMessage()));
    }

    /**
     * The update request carries the under-age tag. On success it chains to requestConsentInfo,
     * and on failure the error is only logged.
     */
    private void updateConsentInfo() {
        final d_2 request = new d_2.a_2()
                .setTagForUnderAgeOfConsent(underAgeFlag == 0)
                .setConsentDebugSettings(null)
                .build();
        consentInfo.requestConsentInfoUpdate(activity, request
                , this::requestConsentInfo
                ,
                // Handle the error.
                AdMobAdvert::logConsentError);
    }

    @Override
    public void setFlags(int newFlags) {
        super.setFlags(newFlags);
        // Consent is re-requested only once a status has been reported and the new flags differ
        // from it.
        if (consentStatus != -1 && newFlags != consentStatus) {
            updateConsentInfo();
        }
    }

    @Override
    public void onValueChanged(float value) {
        // The volume is always stored, but it is pushed to the SDK immediately only once the SDK
        // has started.
        appVolume = value;
        if (initialized) {
            MobileAds.setAppVolume(value);
        }
    }

    x6.f_2 buildAdRequest() {
        final x6.f_2.a_2 builder = new x6.f_2.a_2();
        // Flags equal to 1 add npa=1 to the AdMob adapter extras, which asks for non-personalised
        // ads.
        if (getFlags() == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /**
     * Release any resources, assets, scenes and similar.
     */
    @Override
    public void destroy() {
        // The holder is unregistered from the sound mixer it joined in the constructor.
        final SoundMixer mixer = getSettings().getSoundMixer();
        if (mixer != null) {
            mixer.removeListener(this);
        }
        super.destroy();
    }

    @Override
    protected AdInstance createAd(AdUnitConfig config) {
        AdInstance result = null;
        final int id = config.getId();
        // Ids 1611 and 1612 both produce interstitials, and any id not listed returns null.
        switch (id) {
            case 1610:
                result = new AdMobRewardedAdvert(this, config.getType(), config.getSampleRate()
                        , config.getName(), activity);
                break;
            case 1611:
            case 1612:
                result = new AdMobInterstitialAdvert(this, id, config.getType()
                        , config.getSampleRate(), config.getName(), activity);
                break;
            case 1613:
                result = new AdMobBannerAdvert(this, id, config.getType(), config.getSampleRate()
                        , config.getName(), activity);
                break;
        }
        return result;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // consentInfo is first assigned here, and updateConsentInfo and onConsentInfoUpdated
        // dereference it, so both depend on onInit having run.
        consentInfo = u9.f_2.getConsentInformation(activity);
        updateConsentInfo();
        // If consentInfo.canRequestAds() is already true, the SDK starts without waiting for the
        // update callback.
        if (consentInfo.canRequestAds()) {
            initializeMobileAds();
        }
    }
}
