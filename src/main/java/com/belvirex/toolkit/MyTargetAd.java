/*
 * Wraps the ad SDK's banner, interstitial and rewarded ads and reports their outcomes to
 * RussianAdHelper and FunctionLibrary. Each load first checks that the SDK is initialized; if it
 * is not, or if a load later fails, the object is released and the request goes back to the helper
 * through createBanner, loadInterstitialAd or loadRewardedAd. A successful load notifies the
 * helper, and a show is allowed only once the matching loaded flag has been set by onLoad. After a
 * full-screen ad is dismissed it is destroyed, the close is reported and a delayed reload is
 * requested.
 */
package com.belvirex.toolkit;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.MyTargetManager;
import com.my.target.common.models.IAdLoadingError;

import org.cocos2dx.cpp.AppActivity;

/**
 * MyTarget Ads
 */

public class MyTargetAd {
    private final String TAG = "RussianAd";
    private MyTargetView _banner = null;
    /**
     * Holds a banner whose load failed while it was still attached to a view parent; it is kept
     * rather than destroyed and is freed only by destroyLastBanner or onDestroy.
     */
    private MyTargetView _lastBanner = null;
    private InterstitialAd _interstitialAd = null;
    /**
     * Set only in the SDK's onLoad callback and cleared on show, failure or an uninitialized SDK,
     * so a non-null ad alone does not mean it can be shown.
     */
    private boolean _isInterstitialAdLoaded = false;
    private RewardedAd _rewardedAd = null;
    private boolean _isRewardedAdLoaded = false;
    /**
     * Reset at the start of each rewarded load, set by onReward, and passed to onRewardedAdClosed
     * when the ad is dismissed.
     */
    private boolean _userEarnedReward = false;

    public MyTargetAd() {
    }

    /**
     * Always reached on the UI thread because it touches the view hierarchy. An attached banner is
     * only moved to _lastBanner, an unattached one is destroyed, and then the helper is asked to
     * create a banner again; with _banner null only the helper call happens.
     */
    private void onBannerLoadFailed() {
        if (null != _banner){
            if (null != _banner.getParent()){
                _lastBanner = _banner;
                _banner = null;
            }else{
                destroyBanner();
            }
        }

        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
        if (null != helper){
            helper.createBanner();
        }
    }

    /**
     * The banner auto-refreshes, so onLoad can fire again for the same view; it is added to the
     * layout only while it has no parent, but the height is pushed to the helper on every load.
     */
    private void onBannerLoaded(){
        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
        if (null != helper && null != _banner) {
            if (null == _banner.getParent()) {
                helper.addBanner(_banner);
            }
            helper.updateBannerHeight(_banner.getSize().getHeightPixels());
        }
    }

    /**
     * Builds a 320x50 auto-refreshing banner for the numeric slot id and starts loading, with
     * results arriving in the listener. Without SDK initialization it goes straight to the failure
     * path on the UI thread. A non-numeric slotId makes parseInt throw after the view is already
     * stored in _banner, and the catch leaves it unloaded with no callback; with no activity
     * nothing happens.
     */
    public void createBanner(String slotId) {
        if (!MyTargetManager.isSdkInitialized()){
            if (FunctionLibrary.isMainThread()) {
                onBannerLoadFailed();
            }
            else {
                FunctionLibrary.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBannerLoadFailed();
                    }
                });
            }
            return;
        }

        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (null != activity) {
                _banner = new MyTargetView(activity);
                _banner.setSlotId(Integer.parseInt(slotId));
                _banner.setAdSize(MyTargetView.AdSize.ADSIZE_320x50);
                _banner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                _banner.setRefreshAd(true);

                _banner.setListener(new MyTargetView.MyTargetViewListener(){
                    @Override
                    public void onLoad(@NonNull MyTargetView myTargetView) {
                        // Whichever thread delivers the callback, the view work runs on the UI
                        // thread.
                        if (FunctionLibrary.isMainThread()) {
                            onBannerLoaded();
                        } else {
                            FunctionLibrary.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onBannerLoaded();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull MyTargetView myTargetView) {
                        if (FunctionLibrary.isMainThread()) {
                            onBannerLoadFailed();
                        } else {
                            FunctionLibrary.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onBannerLoadFailed();
                                }
                            });
                        }
                    }

                    @Override
                    public void onClick(@NonNull MyTargetView myTargetView) {
                    }

                    @Override
                    public void onShow(@NonNull MyTargetView myTargetView) {
                    }
                });

                _banner.load();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * The listener is cleared before destroy so that a late callback cannot reach onBannerLoaded
     * or onBannerLoadFailed for a released view.
     */
    public void destroyBanner() {
        if (null != _banner) {
            _banner.setListener(null);
            _banner.destroy();
            _banner = null;
        }
    }

    public void destroyLastBanner(){
        if (null != _lastBanner) {
            _lastBanner.setListener(null);
            _lastBanner.destroy();
            _lastBanner = null;
        }
    }

    /**
     * Both checks are needed because the object exists from the start of the load, while the flag
     * turns true only in onLoad.
     */
    public boolean isInterstitialAdLoaded() {
        return (null != _interstitialAd && _isInterstitialAdLoaded);
    }

    public boolean isRewardedAdLoaded() {
        return (null != _rewardedAd && _isRewardedAdLoaded);
    }

    /**
     * Creates a new interstitial for the slot and loads it. Without SDK initialization any
     * existing ad is destroyed, the flag is cleared and control goes back to the helper's
     * loadInterstitialAd instead.
     */
    public void loadInterstitialAd(String slotId) {
        if (!MyTargetManager.isSdkInitialized()){
            _isInterstitialAdLoaded = false;
            if (null != _interstitialAd) {
                _interstitialAd.setListener(null);
                _interstitialAd.destroy();
                _interstitialAd = null;
            }
            RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
            if (null != helper){
                helper.loadInterstitialAd();
            }
            return;
        }

        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (null != activity) {
                _interstitialAd = new InterstitialAd(Integer.parseInt(slotId), activity);

                _interstitialAd.setListener(new InterstitialAd.InterstitialAdListener(){
                    @Override
                    public void onLoad(@NonNull InterstitialAd interstitialAd) {
                        // Unlike the banner callbacks, these are not moved to the UI thread; they
                        // only update fields and call the helper.
                        _isInterstitialAdLoaded = true;
                        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                        if (null != helper){
                            helper.onInterstitialAdLoaded();
                        }
                    }

                    @Override
                    public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull InterstitialAd interstitialAd) {
                        // A failed load takes the same path as an uninitialized SDK: the ad is
                        // released and the helper's load is called again.
                        _isInterstitialAdLoaded = false;
                        if (null != _interstitialAd) {
                            _interstitialAd.setListener(null);
                            _interstitialAd.destroy();
                            _interstitialAd = null;
                        }
                        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                        if (null != helper){
                            helper.loadInterstitialAd();
                        }
                    }

                    @Override
                    public void onClick(@NonNull InterstitialAd interstitialAd) {
                    }

                    @Override
                    public void onDismiss(@NonNull InterstitialAd interstitialAd) {
                        // The shown ad is released, the close is reported, and a new load is
                        // requested through FunctionLibrary with a delay argument of 1000.
                        if (null != _interstitialAd) {
                            _interstitialAd.setListener(null);
                            _interstitialAd.destroy();
                            _interstitialAd = null;
                        }
                        FunctionLibrary.onInterstitialAdClosed();
                        FunctionLibrary.delayLoadInterstitialAd(1000);
                    }

                    @Override
                    public void onVideoCompleted(@NonNull InterstitialAd interstitialAd) {
                    }

                    @Override
                    public void onDisplay(@NonNull InterstitialAd interstitialAd) {
                    }

                });

                _interstitialAd.load();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Mirrors loadInterstitialAd, with the addition of the reward flag and a shorter reload delay
     * after dismissal.
     */
    public void loadRewardedAd(String slotId) {
        if (!MyTargetManager.isSdkInitialized()){
            _isRewardedAdLoaded = false;
            if (null != _rewardedAd) {
                _rewardedAd.setListener(null);
                _rewardedAd.destroy();
                _rewardedAd = null;
            }
            RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
            if (null != helper){
                helper.loadRewardedAd();
            }
            return;
        }

        try {
            // Reset before any other work so a reward earned on an earlier ad cannot carry into
            // this ad's close report.
            _userEarnedReward = false;
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (null != activity) {
                _rewardedAd = new RewardedAd(Integer.parseInt(slotId), activity);

                _rewardedAd.setListener(new RewardedAd.RewardedAdListener(){
                    @Override
                    public void onLoad(@NonNull RewardedAd rewardedAd) {
                        _isRewardedAdLoaded = true;
                        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                        if (null != helper){
                            helper.onRewardedAdLoaded();
                        }
                    }

                    @Override
                    public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull RewardedAd rewardedAd) {
                        _isRewardedAdLoaded = false;
                        if (null != _rewardedAd) {
                            _rewardedAd.setListener(null);
                            _rewardedAd.destroy();
                            _rewardedAd = null;
                        }
                        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                        if (null != helper){
                            helper.loadRewardedAd();
                        }
                    }

                    @Override
                    public void onClick(@NonNull RewardedAd rewardedAd) {
                    }

                    @Override
                    public void onDismiss(@NonNull RewardedAd rewardedAd) {
                        if (null != _rewardedAd) {
                            _rewardedAd.setListener(null);
                            _rewardedAd.destroy();
                            _rewardedAd = null;
                        }
                        // Reports whether onReward fired before dismissal; the reload delay
                        // argument here is 500, against 1000 for interstitials.
                        FunctionLibrary.onRewardedAdClosed(_userEarnedReward);
                        FunctionLibrary.delayLoadRewardedAd(500);
                    }

                    @Override
                    public void onReward(@NonNull Reward reward, @NonNull RewardedAd rewardedAd) {
                        _userEarnedReward = true;
                    }

                    @Override
                    public void onDisplay(@NonNull RewardedAd rewardedAd) {
                    }
                });

                _rewardedAd.load();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Releases every ad object held, including a retained banner, clearing each listener first.
     * Later loads can still run, since each one builds new objects.
     */
    public void onDestroy() {
        destroyLastBanner();
        destroyBanner();
        if (null != _interstitialAd) {
            _interstitialAd.setListener(null);
            _interstitialAd.destroy();
            _interstitialAd = null;
        }
        if (null != _rewardedAd) {
            _rewardedAd.setListener(null);
            _rewardedAd.destroy();
            _rewardedAd = null;
        }
    }

    /**
     * The flag is cleared before show, so a repeated call while the ad is on screen does nothing;
     * the object itself stays until onDismiss destroys it.
     */
    public void showInterstitialAd() {
        if (isInterstitialAdLoaded()) {
            _isInterstitialAdLoaded = false;
            _interstitialAd.show();
        }
    }

    public void showRewardedAd() {
        if (isRewardedAdLoaded()) {
            // The flag is cleared before show so that a second call cannot show the same ad twice,
            // and the next ad counts as loaded only once its own onLoad arrives.
            _isRewardedAdLoaded = false;
            _rewardedAd.show();
        }
    }
}
