/*
 * Initializes four ad SDKs one after another and holds the ad unit settings for banner,
 * interstitial and rewarded slots. initialize() starts the myTarget SDK directly, then runs a
 * chain on the main thread. The Yandex completion callback starts Unity Ads, and Unity's success
 * or failure callback records the result and starts Bigo. Bigo's callback marks the state finished
 * and notifies FunctionLibrary. When CurrentActivity has no Application, that step is skipped and
 * the next one starts at once, so the chain still reaches completion. The three config lists are
 * filled once in the private constructor of the single shared instance and are only read
 * afterwards.
 */
package com.belvirex.toolkit;

import android.app.Application;

import com.belvirex.toolkit.model.RussianAdChannel;
import com.belvirex.toolkit.model.RussianAdConfig;
import com.my.target.common.MyTargetManager;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdConfig;

public class RussianAdInitializer {
    /**
     * 廣告初始化狀態
     * 0 - 尚未初始化
     * 1 - 初始化中
     * 2 - 初始化完成
     */
    private int _initializeState = 0;
    /**
     * Set only from the Unity step: true when onInitializationComplete fires, false on failure or
     * when no Application is available; stays false until that step has run.
     */
    private boolean _hasUnityInitSuc = false;

    /**
     * Last link of the chain; every path through it ends in onInitializationCompleted on the main
     * thread, either from the SDK listener or immediately when there is no Application.
     */
    private void initializeBigo() {
        final String APP_ID = "YOUR_BIGO_APP_ID";

        final Application application = CurrentActivity.getApplication();
        if (null != application) {
            AdConfig config = new AdConfig.Builder().setAppId(APP_ID).build();
            BigoAdSdk.initialize(application, config, new BigoAdSdk.InitListener() {
                @Override
                public void onInitialized() {
                    // The listener is checked for thread because it can be called off the main
                    // thread; completion is posted to the UI thread so the state change and the
                    // FunctionLibrary notification always happen there.
                    if (FunctionLibrary.isMainThread()) {
                        onInitializationCompleted();
                    } else {
                        FunctionLibrary.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onInitializationCompleted();
                            }
                        });
                    }
                }
            });
        } else {
            // Without an Application the Bigo SDK is not started, but completion is still reported
            // so the state does not stay at 1, where initialize() would do nothing forever.
            if (FunctionLibrary.isMainThread()) {
                onInitializationCompleted();
            } else {
                FunctionLibrary.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInitializationCompleted();
                    }
                });
            }
        }
    }

    /**
     * Both the success and failure callbacks lead to onInitializeUnityCompleted, so a Unity
     * failure does not stop the chain; the third argument false is the UnityAds test-mode flag.
     */
    private void initializeUnity() {
        final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";

        final Application application = CurrentActivity.getApplication();
        if (null != application) {
            UnityAds.initialize(application, UNITY_GAME_ID, false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    onInitializeUnityCompleted(true);
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    onInitializeUnityCompleted(false);
                }
            });
        } else {
            onInitializeUnityCompleted(false);
        }
    }

    /**
     * Started with no callback, so nothing later in the chain waits on this SDK; with no
     * Application the call is simply skipped.
     */
    private void initializeVK() {
        final Application application = CurrentActivity.getApplication();
        if (null != application) {
            MyTargetManager.initSdk(application);
        }
    }

    /**
     * First link of the callback chain: Unity is started only after Yandex reports completion, or
     * right away if no Application exists.
     */
    private void initializeYandex() {
        final Application application = CurrentActivity.getApplication();
        if (null != application) {
            MobileAds.initialize(application, new InitializationListener() {
                @Override
                public void onInitializationCompleted() {
                    if (FunctionLibrary.isMainThread()) {
                        initializeUnity();
                    } else {
                        FunctionLibrary.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initializeUnity();
                            }
                        });
                    }
                }
            });
        } else {
            if (FunctionLibrary.isMainThread()) {
                initializeUnity();
            } else {
                FunctionLibrary.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initializeUnity();
                    }
                });
            }
        }
    }

    /**
     * Moving to state 2 makes later initialize() calls only repeat the notification instead of
     * re-running any SDK setup.
     */
    private void onInitializationCompleted() {
        _initializeState = 2;
        FunctionLibrary.onRussianAdInitializationCompleted();
    }

    /**
     * Records Unity's outcome before starting Bigo, so hasUnityInitSuc already holds the result by
     * the time completion is reported.
     */
    private void onInitializeUnityCompleted(boolean success) {
        _hasUnityInitSuc = success;
        if (FunctionLibrary.isMainThread()) {
            initializeBigo();
        } else {
            FunctionLibrary.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeBigo();
                }
            });
        }
    }

    /**
     * 依索引取得 Russian 廣告設定
     */
    public RussianAdConfig getBannerIdConfig(int bidIndex) {
        // Out-of-range indices give null instead of throwing: with the 16 banner entries, index 15
        // returns the last one while 16 or -1 return null.
        if (0 <= bidIndex && bidIndex < _bannerConfigList.size()) {
            return _bannerConfigList.get(bidIndex);
        }
        return null;
    }

    /**
     * Callers can loop from 0 to size-1 with getBannerIdConfig to walk the entries in their fixed
     * add order.
     */
    public int getBannerIdConfigSize() {
        return _bannerConfigList.size();
    }

    /**
     * 依索引取得 Russian 廣告設定
     */
    public RussianAdConfig getInterstitialIdConfig(int bidIndex) {
        // Same bounds rule as the banner lookup; the interstitial list holds 22 entries, so valid
        // indices are 0 to 21.
        if (0 <= bidIndex && bidIndex < _interstitialIdList.size()) {
            return _interstitialIdList.get(bidIndex);
        }
        return null;
    }

    public int getInterstitialIdConfigSize() {
        return _interstitialIdList.size();
    }

    /**
     * 依索引取得 Russian 廣告設定
     */
    public RussianAdConfig getRewardedIdConfig(int bidIndex) {
        // The rewarded list also holds 22 entries; indices outside 0 to 21 yield null.
        if (0 <= bidIndex && bidIndex < _rewardedIdList.size()) {
            return _rewardedIdList.get(bidIndex);
        }
        return null;
    }

    public int getRewardedIdConfigSize() {
        return _rewardedIdList.size();
    }

    /**
     * Only meaningful after the Unity step has run; before that it returns false even if Unity
     * later succeeds.
     */
    public boolean hasUnityInitSuc() {
        return _hasUnityInitSuc;
    }

    /**
     * Handles repeated calls by state: 0 starts the chain, 1 (chain in progress) falls through the
     * switch and does nothing, 2 only re-sends the completion notification.
     */
    public void initialize() {
        switch (_initializeState) {
            case 0: {
                // Set before the chain starts: on the main thread with no Application the whole
                // chain runs inside this call and ends in state 2, which must not be overwritten.
                _initializeState = 1;
                initializeVK();

                // From a background thread the rest of the chain is posted to the UI thread, so
                // this call returns before Yandex or any later SDK has started.
                if (FunctionLibrary.isMainThread()) {
                    initializeYandex();
                } else {
                    FunctionLibrary.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initializeYandex();
                        }
                    });
                }
            }
            break;
            // Already finished: the notification is repeated on the main thread so callers
            // arriving late still receive it.
            case 2: {
                if (FunctionLibrary.isMainThread()) {
                    FunctionLibrary.onRussianAdInitializationCompleted();
                } else {
                    FunctionLibrary.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FunctionLibrary.onRussianAdInitializationCompleted();
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Holder class: the instance, and with it the config lists, is created on the first
     * getInstance call, and the JVM runs this static initializer once.
     */
    private static class SingletonInstance {
        private static final RussianAdInitializer INSTANCE = new RussianAdInitializer();
    }

    public static RussianAdInitializer getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Add order here is the lookup order by index. Each entry stores the channel as its enum
     * ordinal, so reordering the RussianAdChannel constants would change which channel a stored
     * value means.
     */
    private RussianAdInitializer() {
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-74"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "1121181"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-75"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-76"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "1121190"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-77"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10540642"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-78"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "1180630"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-79"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10766209"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "1180636"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-80"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10476652"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-81"));
        _bannerConfigList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "1194731"));

        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-82"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10522918"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-84"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10881438"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-86"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10981953"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-87"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "985127"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-88"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10817232"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "985133"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-89"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10929858"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(), "INTRU1"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "1121160"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-90"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(), "INTRU2"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10424973"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(), "INTRU3"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "1180642"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-91"));
        _interstitialIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10820359"));

        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-92"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10495631"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-94"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10723050"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-96"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10842333"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-97"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "985136"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-98"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10530404"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "985142"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-99"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10810633"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(), "RVRU1"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "1121169"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-100"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(), "RVRU2"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10895946"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.UNITY.ordinal(), "RVRU3"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.VK.ordinal(), "1180645"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.YANDEX.ordinal(), "R-M-2301143-101"));
        _rewardedIdList.add(new RussianAdConfig(RussianAdChannel.BIGO.ordinal(), "10817747-10819570"));
    }

    /**
     * Declared after the constructor, but field initializers run before the constructor body, so
     * the lists already exist when it adds entries.
     */
    private final List<RussianAdConfig> _bannerConfigList = new ArrayList<>();

    private final List<RussianAdConfig> _interstitialIdList = new ArrayList<>();

    private final List<RussianAdConfig> _rewardedIdList = new ArrayList<>();
}
