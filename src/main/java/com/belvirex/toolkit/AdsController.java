/*
 * Runs the ad setup chain and gives the game one entry point for banner, interstitial, rewarded
 * and consent features. After a delay it reads the saved no-ads flag, gathers consent, passes
 * privacy choices to the mediation networks, starts the Smaato and Google Mobile Ads SDKs, and
 * then staggers the first ad loads. Background steps run on the ad executor, and view work is
 * posted to the bound activity's UI thread. Every queued task holds only a weak reference to the
 * controller and checks the destroyed flag, so a task that runs after destroy() does nothing.
 */
package com.belvirex.toolkit;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.FormError;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 管理广告组件类
 */
public class AdsController {

    /**
     * Set once by destroy() and never cleared; almost every method checks it first and returns
     * early once it is true.
     */
    private final AtomicBoolean mIsDestroyed;
    private final BindActivity mBindActivity;
    /**
     * Holds the saved "noAd" value and is raised by removeAds(); when true, the first banner and
     * interstitial loads after SDK start are skipped.
     */
    private final AtomicBoolean mAdRemoved;
    private final GoogleMobileAdsConsent mConsent;
    private final AdExecutor mAdThread;
    /**
     * Claimed by the first call to initializeMobileSDK(), so later consent callbacks cannot start
     * the SDKs a second time.
     */
    private final AtomicBoolean mSdkInitialized;
    /**
     * Set only when the Google Mobile Ads init callback arrives; until then
     * loadInterstitialAdFromGL() does nothing.
     */
    private final AtomicBoolean mSdkInitializeCompleted;
    private final AdsBanner mBanner;
    private final AdsInterstitial mInterstitial;
    private final AdsRewarded mRewarded;

    /**
     * 构造函数
     *
     * @param activity 依赖的主活动实例
     */
    public AdsController(@NonNull final AppActivity activity) {
        mIsDestroyed = new AtomicBoolean(false);
        mBindActivity = new BindActivity();
        mAdRemoved = new AtomicBoolean(false);
        mAdThread = new AdExecutor();
        mSdkInitialized = new AtomicBoolean(false);
        mSdkInitializeCompleted = new AtomicBoolean(false);
        mBanner = new AdsBanner(this);
        mInterstitial = new AdsInterstitial(this);
        mRewarded = new AdsRewarded(this);
        // The activity is bound before the consent helper is built, and the helper receives this
        // controller.
        mBindActivity.set(activity);
        mConsent = new GoogleMobileAdsConsent(this, activity);
    }

    /**
     * 初始化广告组件
     */
    private void doInitialize() {
        if (isDestroyed()) {
            return;
        }
        try {
            // Any failure reading the stored flag is ignored, so the flag keeps its default of
            // false and ads stay enabled.
            mAdRemoved.set(Cocos2dxHelper.getBoolForKey("noAd", false));
        } catch (final Exception e) {
        }
        // The SDKs are started only from the consent path, never straight from here.
        gatherConsent();
    }

    /**
     * 收集广告授权结果
     */
    private void gatherConsent() {
        if (isDestroyed()) {
            return;
        }
        try {
            final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
            mConsent.gatherConsent(new GoogleMobileAdsConsent.OnConsentGatheringCompleteListener() {

                @Override
                public void consentGatheringComplete(final FormError error) {
                    // A null FormError counts as a clean result, and only a clean result leads to
                    // the GDPR and USCCA pushes.
                    final boolean completed = (error == null);
                    // The result is handed back to the ad executor instead of being handled on the
                    // callback's own thread.
                    mAdThread.execute(() -> {
                        final AdsController controller = controllerRef.get();
                        if (controller != null) {
                            controller.onGatherConsentCompleted(completed);
                        }
                    });
                }

                @Override
                public void consentGatheringFailure() {
                    mAdThread.execute(() -> {
                        final AdsController controller = controllerRef.get();
                        if (controller != null) {
                            controller.onGatherConsentCompleted(false);
                        }
                    });
                }

            });
            // If ads may already be requested, the SDKs start now with completed false, which
            // skips the privacy pushes. A later callback still runs onGatherConsentCompleted();
            // with true it sends the privacy results, while mSdkInitialized stops a second SDK
            // start.
            if (mConsent.canRequestAds()) {
                onGatherConsentCompleted(false);
            }
        } catch (final Exception e) {
            // If consent gathering throws, setup still goes on to start the SDKs, without sending
            // any privacy results.
            onGatherConsentCompleted(false);
        }
    }

    /**
     * 初始化 Banner 广告
     */
    private void initBanner() {
        if (isDestroyed()) {
            return;
        }
        final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
        // The banner is a view, so it is set up on the UI thread; the destroyed flag is checked
        // again there because the post may run after destroy().
        mBindActivity.runOnUiThread(() -> {
            final AdsController controller = controllerRef.get();
            if ((controller != null) && !controller.isDestroyed()) {
                controller.mBanner.initialize();
            }
        });
    }

    /**
     * 初始化 SDK
     */
    private void initializeMobileSDK() {
        if (isDestroyed()) {
            return;
        }
        // compareAndSet allows only one caller through; in the example above, the immediate call
        // and the later consent callback both reach here, and only the first one starts the SDKs.
        if (!mSdkInitialized.compareAndSet(false, true)) {
            return;
        }
        final AppActivity activity = getBindActivity();
        if (activity == null) {
            return;
        }
        try {
            // Init Smaato SDK.
            final Application application = CurrentActivity.getApplication();
            if (application != null) {
                // Smaato is started before Google Mobile Ads, using the app id from resources;
                // HTTPS-only is turned off in its config.
                SmaatoSdk.init(application, Config.builder().setLogLevel(LogLevel.INFO).setHttpsOnly(false).build(),
                        application.getString(R.string.smaato_app_id));
            }

            // Register test devices in test mode.
            if (AdsManager.TEST_MODE) {
                // In test mode the two listed device IDs are registered so requests from those
                // devices are treated as test requests.
                final List<String> testDeviceIds =
                        Arrays.asList("00C617981D5A6DEA0525EF180888D004", "C37108CF21B234A0BCBD04ADC3B01E23");
                final RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }

            // Initialize admob sdk
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull final InitializationStatus status) {
                    onInitializeCompleted();
                }

            });
        } catch (final Exception e) {
        }
    }

    /**
     * 广告授权收集已完成
     *
     * @param completed true 表示授权收集已完成且没有错误，否则，表示授权收集未完成或者出错
     */
    private void onGatherConsentCompleted(final boolean completed) {
        if (isDestroyed()) {
            return;
        }
        if (completed) {
            // The return value of this call is not used here.
            mConsent.getIsUserPurposeConsents();
            // 收集相应的 gdpr 信息
            // 此处主要为发送到 IronSource sdk 和 Pangle sdk
            sendGDPRResult();
            // The USCCA push does not depend on the GDPR push, and both run before the SDKs are
            // started.
            sendUSCCAResult();
        }
        // The SDKs are started whether consent completed or not; completed only decides whether
        // privacy results are sent first.
        initializeMobileSDK();
    }

    /**
     * SDK 初始化已完成
     */
    @MainThread
    private void onInitializeCompleted() {
        if (isDestroyed()) {
            return;
        }
        // Setting this flag first lets loadInterstitialAdFromGL() start working even if a later
        // step below throws.
        mSdkInitializeCompleted.set(true);
        // Get Mintegral sdk instance.
        try {
            final MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            if (sdk != null) {
                // Mintegral's do-not-track is always set to true at this point; an exception or a
                // null instance only skips this call.
                sdk.setDoNotTrackStatus(true);
            }
        } catch (final Exception e) {
        }

        // Initialize admob banner visible and load banner ad.
        final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
        // The first loads are spread out: banner setup after 1000 ms, native interstitial after
        // 3000 ms, normal interstitial after 4000 ms. The rewarded load at 2000 ms sits outside
        // this check, so it runs even when ads are removed.
        if (!mAdRemoved.get()) {
            mAdThread.schedule(() -> {
                final AdsController controller = controllerRef.get();
                if (controller != null) {
                    controller.initBanner();
                }
            }, 1000L);

            // Preload interstitial ad.
            mInterstitial.delayLoadNativeAd(3000L);
            mInterstitial.delayLoadNormalAd(4000L);
        }

        // Preload rewarded ad.
        mRewarded.delayLoadNext(2000L);
    }

    /**
     * 发送 GDPR 结果
     */
    private void sendGDPRResult() {
        if (isDestroyed()) {
            return;
        }
        final AppActivity activity = getBindActivity();
        if (activity == null) {
            return;
        }
        try {
            final int lastConsentStatus = mConsent.getLastConsentStatus();
            final int currConsentStatus = mConsent.getConsentStatus();
            // Results are sent only when the consent status differs from the last recorded one and
            // privacy options are required, so an unchanged status sends nothing.
            if ((lastConsentStatus != currConsentStatus) && mConsent.isPrivacyOptionsRequired()) {
                final boolean granted = mConsent.getIsUserPurposeConsents();

                // Set ironsource consent status.
                IronSource.setConsent(granted);

                // Set unity consent status.
                final MetaData unityConsent = new MetaData(activity);
                unityConsent.set("gdpr.consent", granted);
                unityConsent.commit();

                // Set GDPR result for pangle
                if (granted) {
                    // Pangle takes an int, so granted maps to 1 and denied to 0; Mintegral below
                    // uses the same mapping.
                    PangleMediationAdapter.setGDPRConsent(1);
                } else {
                    PangleMediationAdapter.setGDPRConsent(0);
                }

                // Set GDPR result for vungle.
                VunglePrivacySettings.setGDPRStatus(
                    granted,
                    null
                );

                // Set GDPR result for Mintegral.
                final MBridgeSDK mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
                if (mBridgeSDK != null) {
                    mBridgeSDK.setConsentStatus(activity, granted ? 1 : 0);
                }

                // Send GDPR result to firebase analytics.
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                if (preferences != null) {
                    // Reads the IAB TCF purpose-consent string that the consent flow keeps in
                    // default shared preferences; a missing key gives "", and the Firebase step is
                    // then skipped.
                    final String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
                    if (!purposeConsents.isEmpty()) {
                        boolean allowStorage = false;
                        boolean allowCurrentAds = false;
                        boolean allowAdSelection = false;
                        boolean allowPersonalizedAds = false;
                        // Only the first character, purpose 1 (storage), is checked. For example
                        // "1101" gives allowStorage true, while "0111" gives false even though
                        // later purposes are set.
                        if (purposeConsents.charAt(0) == '1') {
                            allowStorage = true;
                        }
                        // The other three Firebase consent flags copy the storage flag, so all
                        // four are sent as the same value.
                        allowCurrentAds = allowStorage;
                        allowAdSelection = allowStorage;
                        allowPersonalizedAds = allowStorage;
                        FirebaseAnalyticsManager.getInstance().sendGDPRConsent(allowStorage, allowCurrentAds, allowAdSelection, allowPersonalizedAds);
                        // One event is logged per push, named after the storage flag: GDPR_GRANTED
                        // or GDPR_DENIED.
                        FirebaseAnalyticsManager.getInstance().logEvent((allowStorage ? "GDPR_GRANTED" : "GDPR_DENIED"));
                    }
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * 发送 USCCA 结果
     */
    private void sendUSCCAResult() {
        if (isDestroyed()) {
            return;
        }
        final AppActivity activity = getBindActivity();
        if (activity == null) {
            return;
        }
        try {
            // The opt-out values below are sent only when privacy options are not required;
            // otherwise this method changes nothing.
            if (!mConsent.isPrivacyOptionsRequired()) {
                // Set USCCA result for applovin.
                AppLovinPrivacySettings.setDoNotSell(true, activity);

                // Set USCCA result for ironsource.
                IronSource.setMetaData("do_not_sell", "true");

                // Set USCCA result for Unity.
                final MetaData metaData = new MetaData(activity);
                metaData.set("privacy.consent", false);
                metaData.commit();

                // Set USCCA result for Pangle.
                PangleMediationAdapter.setDoNotSell(1);

                // Set USCCA result for Vungle.
                VunglePrivacySettings.setCCPAStatus(false);
            }
        } catch (final Exception e) {
        }
    }

    /**
     * 延迟初始化广告组件
     *
     * @param delayMillis 延迟时长（毫秒）
     */
    public void delayInitialize(final long delayMillis) {
        // This public method starts the whole chain; the delay runs on the ad executor, and
        // doInitialize() checks the destroyed flag again when the delay ends.
        if (isDestroyed()) {
            return;
        }
        final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
        mAdThread.schedule(() -> {
            final AdsController controller = controllerRef.get();
            if (controller != null) {
                controller.doInitialize();
            }
        }, delayMillis);
    }

    /**
     * 销毁广告组件
     */
    public void destroy() {
        // The flag is set before anything is torn down, so queued tasks that wake up during or
        // after teardown return early.
        mIsDestroyed.set(true);
        mBindActivity.destroy();
        mAdThread.destroy();
        mConsent.destroy();
        mBanner.destroy();
        mInterstitial.destroy();
        mRewarded.destroy();
        // The Smaato AdMob adapter is released through its static onDestroy(), because the
        // controller holds no instance of it.
        SMAAdMobAdapter.onDestroy();
    }

    /**
     * 获得用于执行广告相关代码的线程对象实例
     *
     * @return 线程对象实例
     */
    public AdExecutor getAdThread() {
        return mAdThread;
    }

    /**
     * 获得 Banner 广告的高度
     *
     * @return Banner 广告的高度（像素）
     */
    public int getBannerHeight() {
        if (isDestroyed()) {
            // After destroy() the height is reported as 0, so callers lay out as if there were no
            // banner.
            return 0;
        }
        return mBanner.getHeight();
    }

    /**
     * 获得主活动实例
     *
     * @return 主活动实例
     */
    public AppActivity getBindActivity() {
        return mBindActivity.get();
    }

    /**
     * 获得是否已经销毁管理广告组件的实例
     *
     * @return 若返回 true，表示已经销毁管理广告组件的实例，否则，表示未销毁
     */
    public boolean isDestroyed() {
        return mIsDestroyed.get();
    }

    /**
     * 获得插页广告是否已加载
     *
     * @return 若返回 true，表示插页广告已加载，否则，表示未加载
     */
    public boolean isInterstitialAdLoaded() {
        return mInterstitial.isAdLoaded();
    }

    /**
     * 返回是否需要重新收集广告授权
     *
     * @return 若返回 true，表示需要重新收集广告授权，否则，表示不用重新收集广告授权
     */
    public boolean isPrivacyOptionsRequired() {
        if (isDestroyed()) {
            return false;
        }
        return mConsent.isPrivacyOptionsRequired();
    }

    /**
     * 获得激励视频广告是否已加载
     *
     * @return 若返回 true，表示激励视频广告已加载，否则，表示未加载
     */
    public boolean isRewardedAdLoaded() {
        return mRewarded.isAdLoaded();
    }

    /**
     * 获得 SDK 是否已初始化完成
     *
     * @return 若返回 true，表示 SDK 已初始化完成，否则，表示 SDK 未初始化或者未初始化完成
     */
    public boolean isSdkInitializeCompleted() {
        return mSdkInitializeCompleted.get();
    }

    /**
     * 预加载插页广告
     */
    public void loadInterstitialAdFromGL() {
        if (isDestroyed()) {
            return;
        }
        // Loads requested before the SDK init callback are dropped, not queued. After it, native
        // and normal interstitials load 1000 ms and 2000 ms later.
        if (!mSdkInitializeCompleted.get()) {
            return;
        }
        // 预加载新的广告
        mInterstitial.delayLoadNativeAd(1000L);
        mInterstitial.delayLoadNormalAd(2000L);
    }

    /**
     * 网络已可用
     */
    public void onNetworkAvailable() {
        // This call is forwarded even after destroy(), because it has no destroyed check.
        mInterstitial.onNetworkAvailable();
    }

    /**
     * 暂停广告组件
     */
    public void pause() {
        if (isDestroyed()) {
            return;
        }
        mBanner.pause();
        mInterstitial.pause();
        mRewarded.pause();

        // Pause ironsource ad.
        final AppActivity activity = getBindActivity();
        if (activity != null) {
            // ironSource is told about the pause in addition to the three ad objects, and only
            // while an activity is still bound.
            IronSource.onPause(activity);
        }
    }

    /**
     * 移除广告
     */
    public void removeAds() {
        // compareAndSet makes removal happen once: a second call, or a call after the saved "noAd"
        // flag already set it, returns here.
        if (isDestroyed() || !mAdRemoved.compareAndSet(false, true)) {
            return;
        }
        final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            final AdsController controller = controllerRef.get();
            if ((controller != null) && !controller.isDestroyed()) {
                // Only the banner and interstitial are destroyed; rewarded ads stay available
                // after ads are removed.
                controller.mBanner.destroy();
                controller.mInterstitial.destroy();
            }
        });
    }

    /**
     * 恢复广告组件
     */
    public void resume() {
        if (isDestroyed()) {
            return;
        }
        mBanner.resume();
        mInterstitial.resume();
        mRewarded.resume();

        // Resume ironsource ad.
        final AppActivity activity = getBindActivity();
        if (activity != null) {
            // Mirrors pause(): ironSource is resumed only if an activity is still bound.
            IronSource.onResume(activity);
        }
    }

    /**
     * 设置 Banner 广告组件是否可见
     *
     * @param visible 表示是否可见
     */
    public void setBannerVisible(final boolean visible) {
        if (isDestroyed()) {
            return;
        }
        final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            final AdsController controller = controllerRef.get();
            if ((controller != null) && !controller.isDestroyed()) {
                // The visible flag is captured by the lambda and applied on the UI thread, after
                // the destroyed flag is checked there.
                controller.mBanner.setVisible(visible);
            }
        });
    }

    /**
     * 显示插页广告组件
     */
    public void showInterstitialAd() {
        if (isDestroyed()) {
            return;
        }
        final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            final AdsController controller = controllerRef.get();
            if ((controller != null) && !controller.isDestroyed()) {
                // No loaded check is done here; the call is passed straight to the interstitial
                // object on the UI thread.
                controller.mInterstitial.showAd();
            }
        });
    }

    /**
     * 显示广告授权选项表单（Privacy Options Form）
     */
    public void showPrivacyOptionsForm() {
        if (isDestroyed()) {
            return;
        }
        final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            final AdsController controller = controllerRef.get();
            if ((controller != null) && !controller.isDestroyed()) {
                // The form is shown from the UI thread through the consent helper; any follow-up
                // to the user's choice is not handled in this method.
                controller.mConsent.showPrivacyOptionsForm();
            }
        });
    }

    /**
     * 显示激励视频广告
     */
    public void showRewardedAd() {
        if (isDestroyed()) {
            return;
        }
        final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            final AdsController controller = controllerRef.get();
            if ((controller != null) && !controller.isDestroyed()) {
                controller.mRewarded.showAd();
            }
        });
    }

    /**
     * Update GDPR result.
     */
    public void updateGDPRResult() {
        final WeakReference<AdsController> controllerRef = new WeakReference<>(this);
        // There is no destroyed check before queuing; sendGDPRResult() does its own check when it
        // runs on the ad executor.
        mAdThread.execute(() -> {
            final AdsController controller = controllerRef.get();
            if (controller != null) {
                // Only the GDPR push runs again; the USCCA values and the SDK start are not
                // repeated.
                controller.sendGDPRResult();
            }
        });
    }

}
