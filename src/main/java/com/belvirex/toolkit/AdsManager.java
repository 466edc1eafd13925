/*
 * Holds one process-wide AdsController and forwards ad calls to it, returning 0, false or nothing
 * while none exists. bind creates the controller from an activity unless the device model rules it
 * out, and destroy tears it down. initialize starts the controller only on its first call.
 * warmStart does nothing until that first call, then reports interstitial or rewarded ads that a
 * destroy cut off and restarts the controller after one second.
 */
package com.belvirex.toolkit;

import android.os.Build;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

public class AdsManager {
    public static boolean TEST_MODE;

    /**
     * Set when an ad was torn down while showing; warmStart consumes each flag with compareAndSet,
     * so each matching close notification is sent once.
     */
    private final AtomicBoolean mForceCloseInterstitialAd = new AtomicBoolean(false);
    private final AtomicBoolean mForceCloseRewardedAd = new AtomicBoolean(false);

    /**
     * The instance is created through the nested holder on the first call, and class
     * initialization makes that creation thread-safe.
     */
    public static AdsManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * True when Build.MODEL exactly equals an entry, compared case-sensitively via equals; bind
     * then creates no controller, so each forwarded call falls back to its default.
     */
    private boolean limitAds() {
        String buildModel = Build.MODEL;
        if (buildModel != null) {
            List<String> list = Arrays.asList("Lenovo TB-X306F", "LM-X120", "moto e5 play",
                    "RMX2185", "Lenovo TB-8505F", "Redmi Go", "Nokia 2.3", "SH-01L", "moto e(7)",
                    "Lenovo K12", "moto e(7) power", "Lenovo TB-X306X", "vivo 1929", "moto g pure", "F-02L");
            return list.contains(buildModel);
        }
        return false;
    }

    /**
     * Larger exact-match list of models, which bind consults only when memory is low.
     */
    private boolean liteAds() {
        String buildModel = Build.MODEL;
        if (buildModel != null) {
            List<String> list = Arrays.asList("Lenovo TB-8505F", "5033EP", "5033MP", "Nokia 2.3",
                    "Lenovo TB-X306F", "Nokia 2.4", "LM-X120", "RMX2185", "moto e5 play",
                    "Redmi Go", "Lenovo TB-X306X", "moto e(7)", "Lenovo K12", "moto e(7) power",
                    "SH-01L", "vivo 2015", "vivo 1929", "vivo 2015_21", "SH-01K", "moto g pure",
                    "Moto G (5S)", "F-02L", "vivo 1724", "vivo 1904", "RMX3063", "TECNO KC8",
                    "LM-K410", "SHV43", "RMX1911", "SHV48", "Moto G (5)", "Moto G (5S) Plus",
                    "moto g play (2021)", "moto g play (XT2093DL)", "RMX1811", "Nokia G10",
                    "moto e6 play", "Mi A2", "LM-X520", "Lenovo TB-X505F", "moto g(6) play",
                    "KYV48", "S5-SH", "moto e5", "moto g(8) play", "motorola one macro",
                    "RMX3201", "V2026", "V2026_21", "V2042", "vivo 1727", "Redmi 7", "Redmi Y3",
                    "ZTE Blade L210", "ZTE Blade L210RU");
            return list.contains(buildModel);
        }
        return false;
    }

    /**
     * Flipped by the first initialize call and never reset here, so later initialize calls do
     * nothing and warmStart stays inert until that first call.
     */
    private final AtomicBoolean mCallFromGL = new AtomicBoolean(false);
    /**
     * volatile, so calls from other threads see the effects of bind and destroy. Each method reads
     * it once into a local, so a destroy in between cannot null it under the call.
     */
    private volatile AdsController mAdsController;

    @MainThread
    public void bind(@NonNull AppActivity activity) {
        // Returning early leaves mAdsController as it was, and without a controller every
        // forwarding method below returns its default.
        if (limitAds()) {
            return;
        }

        if (MemoryMonitor.isOnLowMemory() && liteAds()) {
            return;
        }

        mAdsController = new AdsController(activity);
    }

    /**
     * The field is cleared after teardown so later forwarded calls become no-ops.
     */
    @MainThread
    public void destroy() {
        if (mAdsController != null) {
            mAdsController.destroy();
        }

        mAdsController = null;
    }

    public int getBannerHeight() {
        AdsController controller = mAdsController;
        return controller != null ? controller.getBannerHeight() : 0;
    }

    public void initialize() {
        AdsController controller = mAdsController;
        if (controller != null) {
            // Only the first call starts the controller: on low memory the start waits 3000 ms,
            // otherwise it begins at once.
            if (mCallFromGL.compareAndSet(false, true)) {
                controller.delayInitialize(MemoryMonitor.isOnLowMemory() ? 3000L : 0L);

                FunctionLibrary.logEventSS("f_init_ads", "event_1", "cold_start");
            }
        }
    }

    public boolean isInterstitialAdLoaded() {
        AdsController controller = mAdsController;
        return controller != null && controller.isInterstitialAdLoaded();
    }

    public boolean isPrivacyOptionsRequired() {
        AdsController controller = mAdsController;
        return controller != null && controller.isPrivacyOptionsRequired();
    }

    public boolean isRewardedAdLoaded() {
        AdsController controller = mAdsController;
        return controller != null && controller.isRewardedAdLoaded();
    }

    public boolean isSdkInitializeCompleted() {
        AdsController controller = mAdsController;
        return controller != null && controller.isSdkInitializeCompleted();
    }

    public void loadInterstitialAdFromGL() {
        AdsController controller = mAdsController;
        if (controller != null) {
            controller.loadInterstitialAdFromGL();
        }
    }

    public void onNetworkAvailable() {
        AdsController controller = mAdsController;
        if (controller != null) {
            controller.onNetworkAvailable();
        }
    }

    @MainThread
    public void pause() {
        if (mAdsController != null) {
            mAdsController.pause();
        }
    }

    public void removeAds() {
        AdsController controller = mAdsController;
        if (controller != null) {
            controller.removeAds();
        }
    }

    @MainThread
    public void resume() {
        if (mAdsController != null) {
            mAdsController.resume();
        }
    }

    public void setBannerVisible(boolean visible) {
        AdsController controller = mAdsController;
        if (controller != null) {
            controller.setBannerVisible(visible);
        }
    }

    public void setForceCloseInterstitialAd(boolean enable) {
        mForceCloseInterstitialAd.set(enable);
    }

    public void setForceCloseRewardedAd(boolean enable) {
        mForceCloseRewardedAd.set(enable);
    }

    public void showInterstitialAd() {
        AdsController controller = mAdsController;
        if (controller != null) {
            controller.showInterstitialAd();
        }
    }

    public void showPrivacyOptionsForm() {
        AdsController controller = mAdsController;
        if (controller != null) {
            controller.showPrivacyOptionsForm();
        }
    }

    public void showRewardedAd() {
        AdsController controller = mAdsController;
        if (controller != null) {
            controller.showRewardedAd();
        }
    }

    public void warmStart() {
        AdsController controller = mAdsController;
        if (controller != null) {
            if (mCallFromGL.get()) {
                // The banner height is reported as 0 before the controller re-initializes.
                FunctionLibrary.updateBannerHeight(0);

                // Each force-close flag is consumed here, so an ad cut off by destroy gets exactly
                // one close notification.
                if (mForceCloseInterstitialAd.compareAndSet(true, false)) {
                    FunctionLibrary.onInterstitialAdClosed();
                }

                if (mForceCloseRewardedAd.compareAndSet(true, false)) {
                    FunctionLibrary.onRewardedAdClosed(true);
                }

                // Re-initializes the existing controller one second after the warm start.
                controller.delayInitialize(1000L);

                FunctionLibrary.logEventSS("f_init_ads", "event_1", "warm_start");
            }
        }
    }

    private static class Holder {
        static final AdsManager INSTANCE = new AdsManager();
    }
}
