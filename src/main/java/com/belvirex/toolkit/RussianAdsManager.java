/*
 * Starts four ad SDKs as separately scheduled tasks through GlobalExecutor.scheduleOnAdThread and
 * holds ad unit settings for banner, interstitial and rewarded slots. initialize() lets only its
 * first call through and stores the ad-removed flag. It then schedules myTarget, Unity, Yandex and
 * Bigo with increasing delays. The SDK completion listeners have empty bodies, so no step waits on
 * another and no readiness is recorded. The config lists are filled once in the private
 * constructor of the single shared instance.
 */
package com.belvirex.toolkit;

import com.belvirex.toolkit.model.RussianAdChannel;
import com.belvirex.toolkit.model.RussianAdConfig;
import com.my.target.common.MyTargetManager;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdConfig;

public class RussianAdsManager {

    /**
     * Guards initialize(): the first call flips it from false to true atomically, and every later
     * or concurrent call then sees true and returns early.
     */
    private final AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    /**
     * Holds the flag from the first initialize call only; later calls return before reaching the
     * set, so they cannot change it.
     */
    private final AtomicBoolean m_hasAdRemoved = new AtomicBoolean(false);

    /**
     * Scheduled last, with the 1500 delay; because the listener body is empty, completion is
     * neither awaited nor recorded.
     */
    private void initializeBigo() {
        AdConfig config = new AdConfig.Builder()
            .setAppId("YOUR_BIGO_APP_ID")
            .build();
        BigoAdSdk.initialize(CurrentActivity.getApplication(), config, new BigoAdSdk.InitListener() {
            @Override
            public void onInitialized() {
            }
        });
    }

    /**
     * The third argument false is the UnityAds test-mode flag; both callbacks are empty, so a
     * Unity failure has no effect on the other SDKs.
     */
    private void initializeUnity() {
        UnityAds.initialize(CurrentActivity.getApplication(), "YOUR_UNITY_GAME_ID",
            false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {

                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error,
                                                   String message) {

                }
            });

    }

    /**
     * Scheduled first, with a delay of 0.
     */
    private void initializeVK() {
        MyTargetManager.initSdk(CurrentActivity.getApplication());
    }

    /**
     * Scheduled with the 1000 delay; as with the other SDKs, its completion listener has an empty
     * body.
     */
    private void initializeYandex() {
        MobileAds.initialize(CurrentActivity.getApplication(), new InitializationListener() {
            @Override
            public void onInitializationCompleted() {

            }
        });
    }

    public void initialize(boolean hasAdRemoved) {
        // Any exception is swallowed. Because INITIALIZED is set before scheduling, a failure here
        // still makes later calls skip.
        try {
            // compareAndSet succeeds only for the call that finds false. For example, when two
            // calls race, one sets true and proceeds, while the other gets false back, logs and
            // returns.
            if (!INITIALIZED.compareAndSet(false, true)) {
                LogUtils.d("russian ads already call initialize, skipping...");
                return;
            }
            // Set after the guard, so only the first caller's value is kept.
            m_hasAdRemoved.set(hasAdRemoved);

            // Staggered start of each ad SDK on the ad thread
            GlobalExecutor.scheduleOnAdThread(this::initializeVK, 0L, false);
            // Increasing delay arguments 0, 500, 1000 and 1500 fix the start order as VK, Unity,
            // Yandex, Bigo; the last boolean differs between the first two tasks and the last two.
            GlobalExecutor.scheduleOnAdThread(this::initializeUnity, 500L, false);
            GlobalExecutor.scheduleOnAdThread(this::initializeYandex, 1000L, true);
            GlobalExecutor.scheduleOnAdThread(this::initializeBigo, 1500L, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Holder class: the instance is built on the first getInstance call, and the JVM runs this
     * static initializer once.
     */
    private static class Holder {
        static final RussianAdsManager INSTANCE = new RussianAdsManager();
    }

    public static RussianAdsManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Fills the three lists once: 16 banner, 22 interstitial and 22 rewarded entries. Each entry
     * stores its channel as the enum ordinal, and list order follows the add order here.
     */
    private RussianAdsManager() {
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-74"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal()
            , "1121181"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-75"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-76"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal()
            , "1121190"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-77"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10540642"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-78"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal()
            , "1180630"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-79"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10766209"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal()
            , "1180636"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-80"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10476652"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-81"));
        m_bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal()
            , "1194731"));

        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-82"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10522918"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-84"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10881438"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-86"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10981953"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-87"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(),
            "985127"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(),
            "R-M-2301143-88"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10817232"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(),
            "985133"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(),
            "R-M-2301143-89"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10929858"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(),
            "INTRU1"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(),
            "1121160"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(),
            "R-M-2301143-90"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(),
            "INTRU2"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10424973"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(),
            "INTRU3"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(),
            "1180642"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(),
            "R-M-2301143-91"));
        m_interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10820359"));

        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-92"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10495631"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-94"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10723050"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-96"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10842333"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal()
            , "R-M-2301143-97"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(),
            "985136"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(),
            "R-M-2301143-98"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10530404"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(),
            "985142"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(),
            "R-M-2301143-99"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10810633"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(),
            "RVRU1"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(),
            "1121169"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(),
            "R-M-2301143-100"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(),
            "RVRU2"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10895946"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(),
            "RVRU3"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(),
            "1180645"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(),
            "R-M-2301143-101"));
        m_rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(),
            "10817747-10819570"));
    }

    /**
     * Declared after the constructor, but field initializers run before the constructor body, so
     * these lists exist when it adds entries.
     */
    private final List<RussianAdConfig> m_bannerConfigList = new ArrayList<>();

    private final List<RussianAdConfig> m_interstitialIdList = new ArrayList<>();

    private final List<RussianAdConfig> m_rewardedIdList = new ArrayList<>();
}
