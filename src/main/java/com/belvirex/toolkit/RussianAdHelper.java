/*
 * Rotates banner, interstitial and rewarded ad requests across four network wrappers, choosing the
 * network and unit id by walking config lists from RussianAdInitializer in round-robin order.
 * After onInitializeCompleted, it builds a bottom-anchored banner container unless ads are
 * removed, and schedules interstitial and rewarded loads through FunctionLibrary. Each request
 * type counts attempts since its last success, and addBanner, onInterstitialAdLoaded and
 * onRewardedAdLoaded reset those counts. From the hundredth attempt on, requests go through a
 * one-shot Timer with a growing delay. Show calls try Yandex, Unity, MyTarget, then Bigo, and use
 * the first one that has an ad loaded.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvirex.toolkit.model.RussianAdConfig;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class RussianAdHelper {
    private final String TAG = "RussianAd";
    private YandexAd _yandexAd;
    private UnityAd _unityAd;
    private MyTargetAd _myTargetAd;
    private BigoAd _bigoAd;

    private boolean _hasAdRemoved = false;
    /**
     * Atomic so that isSdkInitializeCompleted can be read from any thread, while the set happens
     * on whichever thread delivers the completion.
     */
    private final AtomicBoolean mSdkInitializeCompleted = new AtomicBoolean(false);

    public FrameLayout _bannerContainer = null;
    /**
     * Latched to true by the first global layout pass, so the initial banner is requested only
     * once per container.
     */
    private boolean _initialAdContainerCompleted = false;
    private boolean _isBannerVisible = true;
    /**
     * Cached so that updateBannerHeight forwards only real changes to FunctionLibrary.
     */
    private int _bannerHeight = 0;

    /**
     * Index of the next config to try in each list. It advances after every attempt and wraps to 0
     * at the list size.
     */
    private int _curBannerIndex = 0;
    private int _curInterstitialIndex = 0;
    private boolean _isInterstitialAdLoaded = false;
    private int _curRewardedIndex = 0;
    private boolean _isRewardedAdLoaded = false;
    /**
     * Attempts since the last success for each ad type. At 100 or more, a request is delayed
     * instead of run at once.
     */
    private int _bannerTimes = 0;
    private int _interstitialTimes = 0;
    private int _rewardedTimes = 0;

    public RussianAdHelper() {
        _yandexAd = new YandexAd();
        _unityAd = new UnityAd();
        _myTargetAd = new MyTargetAd();
        _bigoAd = new BigoAd();
    }

    /**
     * Interstitials start after 5 s and rewarded ads after 0.5 s. Rewarded loading runs even when
     * ads are removed, because the removal flag gates only the banner container and interstitials
     * here.
     */
    public void onInitializeCompleted() {
        mSdkInitializeCompleted.set(true);
        _unityAd.setHasInitSuc(RussianAdInitializer.getInstance().hasUnityInitSuc());

        if (!_hasAdRemoved) {
            createBannerContainer();
            FunctionLibrary.delayLoadInterstitialAd(5000L);
        }
        FunctionLibrary.delayLoadRewardedAd(500L);
    }

    public boolean isSdkInitializeCompleted() {
        return mSdkInitializeCompleted.get();
    }

    /**
     * Does nothing when no activity is available, which leaves _bannerContainer null, so addBanner
     * and setBannerVisible skip their view work.
     */
    private void createBannerContainer() {
        Activity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            // Use this activity to create the _bannerContainer
            _bannerContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams layoutParam =
                new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            layoutParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(_bannerContainer, layoutParam);
            // Applies any visibility requested before the container existed, since
            // setBannerVisible stores the flag even with no container.
            setBannerVisible(_isBannerVisible);

            // The global layout listener fires on every layout pass and is never removed. The flag
            // makes only the first pass create a banner, so the container is attached before any
            // ad view goes into it.
            // Create the first banner once the container has been laid out
            _bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (!_initialAdContainerCompleted) {
                    _initialAdContainerCompleted = true;
                    createBanner();
                }
            });
        }
    }

    /**
     * Picks one banner config and asks its network for a banner. The counter is raised before
     * anything can throw, so attempts that fail or are swallowed still count toward the delay
     * threshold.
     */
    private void createBanner_() {
        try {
            ++_bannerTimes;
            // Clamps the index into the list, then advances it. With 3 configs and index 2, config
            // 2 is used and the index wraps to 0. With an empty list the clamp yields -1.
            _curBannerIndex = Math.min(
                    Math.max(_curBannerIndex, 0),
                    RussianAdInitializer.getInstance().getBannerIdConfigSize() - 1
            );
            RussianAdConfig adConfig = RussianAdInitializer.getInstance().getBannerIdConfig(_curBannerIndex);
            ++_curBannerIndex;
            if (_curBannerIndex >= RussianAdInitializer.getInstance().getBannerIdConfigSize()) {
                _curBannerIndex = 0;
            }
            if (adConfig != null) {
                // Channels: 0 = Yandex, 1 = Unity, 2 = MyTarget, 3 = Bigo
                switch (adConfig.channel) {
                    case 0:
                        _yandexAd.createBanner(adConfig.id);
                        break;
                    case 2:
                        _myTargetAd.createBanner(adConfig.id);
                        break;
                    case 3:
                        _bigoAd.createBanner(adConfig.id);
                        break;
                    // Channel 1 and unknown channels create no banner, yet the attempt is still
                    // counted.
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Banner work runs on the UI thread, either directly or by posting to it.
     */
    public void createBanner() {
        if (_bannerTimes < 100) {
            if (FunctionLibrary.isMainThread()) {
                createBanner_();
            }
            else {
                FunctionLibrary.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createBanner_();
                    }
                });
            }
        }
        else {
            // After many failed attempts, retry with a growing delay
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // One task per Timer: cancelling ends the Timer's thread after this run.
                    timer.cancel();
                    FunctionLibrary.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createBanner_();
                        }
                    });
                }
            };
            // The delay grows by 2 s per attempt past 99: at 100 attempts the retry waits 2 s, at
            // 110 it waits 22 s. Each call creates its own Timer, which its task cancels.
            timer.schedule(task, (_bannerTimes - 99) * 2000L);
        }
    }

    /**
     * Resets the attempt count even when the view is null or there is no container. The previous
     * banner is cleared from the container and from every banner network before the new view is
     * added, so at most one banner is shown.
     */
    public void addBanner(View view) {
        try {
            _bannerTimes = 0;
            if (view != null && _bannerContainer != null) {
                destroyLastBanner();
                _bannerContainer.addView(view);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * GONE rather than INVISIBLE, so a hidden banner takes no layout space.
     */
    public void setBannerVisible(boolean visible) {
        _isBannerVisible = visible;
        if (_bannerContainer != null) {
            _bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public int getBannerHeight() {
        return _bannerHeight;
    }

    /**
     * Notifies FunctionLibrary only when the height actually changes. Passing the current value
     * does nothing.
     */
    public void updateBannerHeight(int height) {
        if (_bannerHeight != height) {
            _bannerHeight = height;
            FunctionLibrary.updateBannerHeight(_bannerHeight);
        }
    }

    /**
     * Sets the field to 0 directly rather than through updateBannerHeight, so FunctionLibrary is
     * not told of the change. Unity is left out because it has no banner path here. Both the
     * current banner and the last banner are destroyed for each network.
     */
    public void removeBannerByIAP() {
        _hasAdRemoved = true;
        _bannerHeight = 0;
        if (_bannerContainer != null) {
            _bannerContainer.removeAllViews();
        }
        if (_yandexAd != null) {
            _yandexAd.destroyBanner();
            _yandexAd.destroyLastBanner();
        }
        if (_myTargetAd != null) {
            _myTargetAd.destroyBanner();
            _myTargetAd.destroyLastBanner();
        }
        if (_bigoAd != null) {
            _bigoAd.destroyBanner();
            _bigoAd.destroyLastBanner();
        }
    }

    public boolean isInterstitialAdLoaded() {
        return _isInterstitialAdLoaded;
    }

    /**
     * Same rotation as createBanner_, but over the interstitial list and including Unity (channel
     * 1).
     */
    private void loadInterstitialAd_() {
        try {
            ++_interstitialTimes;
            _curInterstitialIndex = Math.min(
                    Math.max(_curInterstitialIndex, 0),
                    RussianAdInitializer.getInstance().getInterstitialIdConfigSize() - 1
            );
            RussianAdConfig adConfig = RussianAdInitializer.getInstance().getInterstitialIdConfig(_curInterstitialIndex);
            ++_curInterstitialIndex;
            if (_curInterstitialIndex >= RussianAdInitializer.getInstance().getInterstitialIdConfigSize()) {
                _curInterstitialIndex = 0;
            }
            if (adConfig != null) {
                switch (adConfig.channel) {
                    case 0:
                        _yandexAd.loadInterstitialAd(adConfig.id);
                        break;
                    case 1:
                        _unityAd.loadInterstitialAd(adConfig.id);
                        break;
                    case 2:
                        _myTargetAd.loadInterstitialAd(adConfig.id);
                        break;
                    case 3:
                        _bigoAd.loadInterstitialAd(adConfig.id);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Same thread dispatch and delayed-retry scheme as createBanner, driven by the interstitial
     * counter.
     */
    public void loadInterstitialAd() {
        if (_interstitialTimes < 100) {
            if (FunctionLibrary.isMainThread()) {
                loadInterstitialAd_();
            }
            else {
                FunctionLibrary.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitialAd_();
                    }
                });
            }
        }
        else {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // One task per Timer: cancelling ends the Timer's thread after this run.
                    timer.cancel();
                    FunctionLibrary.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadInterstitialAd_();
                        }
                    });
                }
            };
            // At 100 attempts the retry waits 2 s, and at 105 it waits 12 s.
            timer.schedule(task, (_interstitialTimes - 99) * 2000L);
        }
    }

    /**
     * Clears the loaded flag first, so callers see no ad ready even if the show call throws. When
     * no network has an interstitial, closure is reported at once so the caller's flow continues.
     */
    public void showInterstitialAd() {
        try {
            _isInterstitialAdLoaded = false;
            if (_yandexAd != null && _yandexAd.isInterstitialAdLoaded()) {
                _yandexAd.showInterstitialAd();
            }
            else if (_unityAd != null && _unityAd.isInterstitialAdLoaded()) {
                _unityAd.showInterstitialAd();
            }
            else if (_myTargetAd != null && _myTargetAd.isInterstitialAdLoaded()) {
                _myTargetAd.showInterstitialAd();
            }
            else if (_bigoAd != null && _bigoAd.isInterstitialAdLoaded()) {
                _bigoAd.showInterstitialAd();
            }
            else {
                FunctionLibrary.onInterstitialAdClosed();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Marks an interstitial as ready and ends the retry backoff, so the next load runs
     * immediately.
     */
    public void onInterstitialAdLoaded() {
        _isInterstitialAdLoaded = true;
        _interstitialTimes = 0;
    }

    /**
     * Set by onRewardedAdLoaded and cleared on every showRewardedAd call.
     */
    public boolean isRewardedAdLoaded() {
        return _isRewardedAdLoaded;
    }

    /**
     * Same rotation as the other loaders, over the rewarded config list.
     */
    private void loadRewardedAd_() {
        try {
            ++_rewardedTimes;
            _curRewardedIndex = Math.min(
                    Math.max(_curRewardedIndex, 0),
                    RussianAdInitializer.getInstance().getRewardedIdConfigSize() - 1
            );
            RussianAdConfig adConfig = RussianAdInitializer.getInstance().getRewardedIdConfig(_curRewardedIndex);
            ++_curRewardedIndex;
            if (_curRewardedIndex >= RussianAdInitializer.getInstance().getRewardedIdConfigSize()) {
                _curRewardedIndex = 0;
            }
            if (adConfig != null) {
                switch (adConfig.channel) {
                    case 0:
                        _yandexAd.loadRewardedAd(adConfig.id);
                        break;
                    case 1:
                        _unityAd.loadRewardedAd(adConfig.id);
                        break;
                    case 2:
                        _myTargetAd.loadRewardedAd(adConfig.id);
                        break;
                    case 3:
                        _bigoAd.loadRewardedAd(adConfig.id);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Same thread dispatch and delayed-retry scheme, driven by _rewardedTimes.
     */
    public void loadRewardedAd() {
        if (_rewardedTimes < 100) {
            if (FunctionLibrary.isMainThread()) {
                loadRewardedAd_();
            }
            else {
                FunctionLibrary.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardedAd_();
                    }
                });
            }
        }
        else {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // One task per Timer: cancelling ends the Timer's thread after this run.
                    timer.cancel();
                    FunctionLibrary.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadRewardedAd_();
                        }
                    });
                }
            };
            // At 100 attempts the retry waits 2 s, and the wait grows by 2 s per further attempt.
            timer.schedule(task, (_rewardedTimes - 99) * 2000L);
        }
    }

    /**
     * Network priority matches showInterstitialAd. When nothing is loaded, the closed callback
     * fires immediately with true.
     */
    public void showRewardedAd() {
        try {
            _isRewardedAdLoaded = false;
            if (_yandexAd != null && _yandexAd.isRewardedAdLoaded()) {
                _yandexAd.showRewardedAd();
            }
            else if (_unityAd != null && _unityAd.isRewardedAdLoaded()) {
                _unityAd.showRewardedAd();
            }
            else if (_myTargetAd != null && _myTargetAd.isRewardedAdLoaded()) {
                _myTargetAd.showRewardedAd();
            }
            else if (_bigoAd != null && _bigoAd.isRewardedAdLoaded()) {
                _bigoAd.showRewardedAd();
            }
            else {
                FunctionLibrary.onRewardedAdClosed(true);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Unlike the interstitial path, this also forwards the load event to FunctionLibrary.
     */
    public void onRewardedAdLoaded() {
        _isRewardedAdLoaded = true;
        _rewardedTimes = 0;
        FunctionLibrary.onRewardedAdLoaded();
    }

    /**
     * Only records the flag: it does not remove existing banners, which removeBannerByIAP does. It
     * takes effect for gating when onInitializeCompleted runs.
     */
    public void setAdRemoved(boolean bRemoved) {
        _hasAdRemoved = bRemoved;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Nulls every network after destroying it. The show and destroy methods null-check them, so
     * they become no-ops afterwards.
     */
    public void onDestroy() {
        if (_bannerContainer != null) {
            _bannerContainer.removeAllViews();
            _bannerContainer = null;
        }
        if (_yandexAd != null) {
            _yandexAd.onDestroy();
            _yandexAd = null;
        }
        if (_unityAd != null) {
            _unityAd.onDestroy();
            _unityAd = null;
        }
        if (_myTargetAd != null) {
            _myTargetAd.onDestroy();
            _myTargetAd = null;
        }
        if (_bigoAd != null) {
            _bigoAd.onDestroy();
            _bigoAd = null;
        }
    }

    /**
     * Empties the container and has each banner-capable network destroy its previous banner. Unity
     * is skipped, matching the banner switch.
     */
    public void destroyLastBanner() {
        if (_bannerContainer != null) {
            _bannerContainer.removeAllViews();
        }
        if (_yandexAd != null) {
            _yandexAd.destroyLastBanner();
        }
        if (_myTargetAd != null) {
            _myTargetAd.destroyLastBanner();
        }
        if (_bigoAd != null) {
            _bigoAd.destroyLastBanner();
        }
    }
}
