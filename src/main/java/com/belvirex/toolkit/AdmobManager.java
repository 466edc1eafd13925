/*
 * Singleton that gates and sequences ad startup. initialize filters out listed device models and
 * lite devices under low memory, records whether ads were removed, and then schedules
 * gatherConsent on the ad thread. Consent results push privacy flags to the mediation SDKs and
 * trigger initializeMobileSDK. Its completion callback schedules banner, interstitial and rewarded
 * loading at staggered delays. Atomic flags make each startup stage run once, and
 * loadInterstitialAd waits until the SDK has finished starting. Show and visibility calls are
 * posted to the UI thread before reaching the controllers.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

public class AdmobManager {
    /**
     * Read only inside initializeMobileSDK, so it must be set before the SDK starts for the test
     * device list to apply.
     */
    public static boolean TEST_MODE = false;

    /**
     * Guards initialize, so the device checks and consent scheduling happen at most once for the
     * singleton.
     */
    private final AtomicBoolean INITIALIZE = new AtomicBoolean(false);
    /**
     * Claimed before any work, so only the first call to initializeMobileSDK proceeds, even if
     * that call then returns early because no Application is available.
     */
    private final AtomicBoolean INITIALIZE_SDK = new AtomicBoolean(false);
    /**
     * Becomes true only after the AdMob init callback has queued the first loads.
     * loadInterstitialAd does nothing until then.
     */
    private final AtomicBoolean INITIALIZE_SDK_COMPLETED = new AtomicBoolean(false);
    /**
     * Read in the init callback to skip banner and interstitial setup. Rewarded ads are scheduled
     * either way.
     */
    private final AtomicBoolean AD_REMOVED = new AtomicBoolean(false);

    /**
     * Lazy holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that thread-safe.
     */
    private static class Holder {
        static final AdmobManager INSTANCE = new AdmobManager();
    }
    public static AdmobManager getInstance() {
        return Holder.INSTANCE;
    }

    private final BannerController m_bannerController = new BannerController();
    private final InterstitialController m_interstitialController = new InterstitialController();
    private final RewardedController m_rewardedController = new RewardedController();

    private void initializeMobileSDK() {
        try {
            if (!INITIALIZE_SDK.compareAndSet(false, true)) {
                return;
            }

            Application app = CurrentActivity.getApplication();
            if (app == null) {
                return;
            }

            SmaatoSdk.init(app, Config.builder()
                    .setLogLevel(LogLevel.INFO)
                    .setHttpsOnly(false)
                    .build(), app.getString(R.string.smaato_app_id));

            // Applied before MobileAds.initialize, so the test device list is in place for the
            // loads the init callback schedules.
            if (TEST_MODE) {
                List<String> testDeviceIds = Arrays.asList("00236FC8EDD6F9D6BF56A100FA81257E", "C37108CF21B234A0BCBD04ADC3B01E23");
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }
            MobileAds.initialize(app, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    try {
                        if (!AD_REMOVED.get()) {
                            // Startup work is staggered by delay: banner container 1000, rewarded
                            // 2000, native interstitial 3000 and normal interstitial 4000.
                            GlobalExecutor.scheduleOnAdThread(m_bannerController::createContainer, 1000, true);
                            m_interstitialController.delayLoadNativeAd(3000);
                            m_interstitialController.delayLoadNormalAd(4000);
                        }
                        GlobalExecutor.scheduleOnAdThread(m_rewardedController::loadNext, 2000, true);
                        // Set last, so loadInterstitialAd cannot request loads before the startup
                        // ones have been queued.
                        INITIALIZE_SDK_COMPLETED.set(true);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when Build.MODEL exactly matches a listed name; initialize then skips ads
     * entirely. Matching is case-sensitive, and a null model gives false.
     */
    private boolean limitAds() {
        String model = Build.MODEL;
        if (model != null) {
            List<String> deviceList = Arrays.asList("Lenovo TB-X306F", "LM-X120", "moto e5 play",
                    "RMX2185", "Lenovo TB-8505F", "Redmi Go", "Nokia 2.3", "SH-01L", "moto e(7)",
                    "Lenovo K12", "moto e(7) power", "Lenovo TB-X306X", "vivo 1929", "moto g pure", "F-02L");
            if (deviceList.contains(model)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every model in limitAds also appears in this longer list. A model found only here, such as
     * 5033EP, loses ads only when MemoryMonitor reports low memory.
     */
    private boolean liteAds() {
        String model = Build.MODEL;
        if (model != null) {
            List<String> deviceList = Arrays.asList("Lenovo TB-8505F", "5033EP", "5033MP", "Nokia 2.3",
                    "Lenovo TB-X306F", "Nokia 2.4", "LM-X120", "RMX2185", "moto e5 play", "Redmi Go",
                    "Lenovo TB-X306X", "moto e(7)", "Lenovo K12", "moto e(7) power", "SH-01L", "vivo 2015",
                    "vivo 1929", "vivo 2015_21", "SH-01K", "moto g pure", "Moto G (5S)", "F-02L", "vivo 1724",
                    "vivo 1904", "RMX3063", "TECNO KC8", "LM-K410", "SHV43", "RMX1911", "SHV48", "Moto G (5)",
                    "Moto G (5S) Plus", "moto g play (2021)", "moto g play (XT2093DL)", "RMX1811", "Nokia G10", "moto e6 play",
                    "Mi A2", "LM-X520", "Lenovo TB-X505F", "moto g(6) play", "KYV48", "S5-SH", "moto e5", "moto g(8) play",
                    "motorola one macro", "RMX3201", "V2026", "V2026_21", "V2042", "vivo 1727", "Redmi 7", "Redmi Y3",
                    "ZTE Blade L210", "ZTE Blade L210RU"
                    );
            if (deviceList.contains(model)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs only when the consent manager says privacy options are not required, which is the
     * reverse of sendGDPRResult's check. In that case it sets opt-out flags on each mediation SDK,
     * provided an AppActivity is available.
     */
    private void sendUSCCAResult() {
        try {
            if (GoogleMobileAdsConsentManager.getInstance().isPrivacyOptionsRequired()) {
                return;
            }

            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                AppLovinPrivacySettings.setDoNotSell(true, activity);

                MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                if (sdk != null) {
                    sdk.setDoNotTrackStatus(true);
                }

                VunglePrivacySettings.setCCPAStatus(false);

                final MetaData privacyMetaData = new MetaData(activity);
                privacyMetaData.set("privacy.consent", false);
                privacyMetaData.commit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tears down the three controllers and the Smaato adapter. No flag is reset, so initialize and
     * initializeMobileSDK return early if called again.
     */
    public void destroy() {
        m_bannerController.destroy();
        m_interstitialController.destroy();
        m_rewardedController.destroy();
        SMAAdMobAdapter.onDestroy();
    }

    /**
     * The form callback runs later, while the check below covers consent stored from an earlier
     * session so ads can start at once. Both paths may call initializeMobileSDK, and
     * INITIALIZE_SDK lets only the first take effect.
     */
    public void gatherConsent() {
        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                GoogleMobileAdsConsentManager.getInstance().gatherConsent(
                        activity,
                        formError -> {
                            // On a form error the SDK is still started, but no privacy results are
                            // sent.
                            if (formError != null) {
                                GlobalExecutor.runOnAdThread(this::initializeMobileSDK);
                                return;
                            }

                            GoogleMobileAdsConsentManager.getInstance().getIsUserPurposeConsents();

                            if (GoogleMobileAdsConsentManager.getInstance().canRequestAds()) {
                                // GDPR flags are sent now, opt-out flags after 500 and SDK start
                                // after 1000, so the privacy calls are queued ahead of the SDK
                                // start.
                                GlobalExecutor.runOnAdThread(this::sendGDPRResult);
                                GlobalExecutor.scheduleOnAdThread(this::sendUSCCAResult, 500, false);
                                GlobalExecutor.scheduleOnAdThread(this::initializeMobileSDK, 1000, false);
                            }
                        });

                // Attempts to load ads using consent obtained in a previous session.
                if (GoogleMobileAdsConsentManager.getInstance().canRequestAds()) {
                    GlobalExecutor.runOnAdThread(this::initializeMobileSDK);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public int getBannerHeight() {
        return m_bannerController.getBannerHeight();
    }

    public int getInterstitialAdLoadError() {
        return m_interstitialController.getLoadAdError();
    }

    /**
     * Example: on a limitAds model it returns before AD_REMOVED is set. On a liteAds-only model it
     * returns under low memory and otherwise gathers consent at once. On an unlisted model under
     * low memory, consent gathering is delayed by 5000.
     */
    public void initialize(boolean adRemoved) {
        try {
            if (!INITIALIZE.compareAndSet(false, true)) {
                return;
            }

            if (limitAds()) {
                return;
            }

            boolean lowMemory = MemoryMonitor.isOnLowMemory();
            if (lowMemory && liteAds()) {
                return;
            }

            AD_REMOVED.set(adRemoved);

            if (lowMemory) {
                GlobalExecutor.scheduleOnAdThread(this::gatherConsent, 5000, false);
            } else {
                GlobalExecutor.runOnAdThread(this::gatherConsent);
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isInterstitialAdLoaded() {
        return m_interstitialController.isAdLoaded();
    }

    public boolean isRewardedAdLoaded() {
        return m_rewardedController.isAdLoaded();
    }

    /**
     * Uses shorter delays than startup (1000 and 2000) and is ignored until SDK startup has
     * completed.
     */
    public void loadInterstitialAd() {
        if (INITIALIZE_SDK_COMPLETED.get()) {
            m_interstitialController.delayLoadNativeAd(1000);
            m_interstitialController.delayLoadNormalAd(2000);
        }
    }

    public void onNetworkAvailable() {
        m_interstitialController.onNetworkAvailable();
    }

    public void onWarmStart() {
    }

    public void pause(@NonNull Activity activity) {
        m_bannerController.pause();
        IronSource.onPause(activity);
    }

    /**
     * Only the first call acts, and only the banner is torn down here. If the SDK has not finished
     * starting, the flag also stops the init callback from creating banners and interstitials.
     */
    public void removeAds() {
        if (AD_REMOVED.compareAndSet(false, true)) {
            GlobalExecutor.runOnUiThread(m_bannerController::destroy);
        }
    }


    public void resume(@NonNull Activity activity) {
        m_bannerController.resume();
        IronSource.onResume(activity);
    }

    /**
     * Returns early when the consent status equals the last recorded one, or when privacy options
     * are not required. Otherwise it passes the purpose-consent answer to each mediation SDK and
     * then reads the IAB TCF PurposeConsents string.
     */
    public void sendGDPRResult() {
        try {
            if (GoogleMobileAdsConsentManager.getInstance().getLastConsentStatus()
                    == GoogleMobileAdsConsentManager.getInstance().getConsentStatus()) {
                return;
            }

            if (!GoogleMobileAdsConsentManager.getInstance().isPrivacyOptionsRequired()) {
                return;
            }

            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                boolean hasConsent = GoogleMobileAdsConsentManager.getInstance().getIsUserPurposeConsents();
                AppLovinPrivacySettings.setHasUserConsent(hasConsent, activity);
                VunglePrivacySettings.setGDPRStatus(hasConsent, null);

                MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                if (sdk != null) {
                    sdk.setConsentStatus(activity, hasConsent ? 1 : 0);
                }

                final MetaData privacyMetaData = new MetaData(activity);
                privacyMetaData.set("gdpr.consent", hasConsent);
                privacyMetaData.commit();

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                if (sp != null) {
                    // The first character is purpose 1 and drives all four Firebase consent flags.
                    // Example: "1011" logs GDPR_GRANTED, "0111" logs GDPR_DENIED, and an empty or
                    // missing string skips analytics.
                    String purposeConsent = sp.getString("IABTCF_PurposeConsents", "");
                    if (!purposeConsent.isEmpty()) {
                        boolean purposes1 = purposeConsent.charAt(0) == '1';

                        FirebaseAnalyticsManager.getInstance().sendGDPRConsent(purposes1, purposes1, purposes1, purposes1);

                        if (purposes1) {
                            FirebaseAnalyticsManager.getInstance().logEvent("GDPR_GRANTED");
                        } else {
                            FirebaseAnalyticsManager.getInstance().logEvent("GDPR_DENIED");
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts to the UI thread, so callers may invoke it from any thread; the same holds for the two
     * show methods below.
     */
    public void setBannerVisible(boolean visible) {
        GlobalExecutor.runOnUiThread(() -> m_bannerController.setBannerVisible(visible));
    }

    public void showInterstitialAd() {
        GlobalExecutor.runOnUiThread(m_interstitialController::showAd);
    }

    public void showRewardedAd() {
        GlobalExecutor.runOnUiThread(m_rewardedController::showAd);
    }
}
