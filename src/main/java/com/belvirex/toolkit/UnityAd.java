/*
 * Loads and shows Unity Ads interstitial and rewarded placements. Each kind keeps its ready
 * placement id in a string field, and the empty string means nothing is ready. The id is cleared
 * when a load starts, when a load fails, and when a show completes or fails. Until
 * setHasInitSuc(true) is called, load requests never reach UnityAds and go to the helper's
 * matching load method instead. Show callbacks report the close to FunctionLibrary and schedule
 * the next load after a delay: 1000 ms for interstitials and 500 ms for rewarded ads.
 */
package com.belvirex.toolkit;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.cpp.AppActivity;

public class UnityAd {
    private final String TAG = "RussianAd";
    /**
     * Placement id of the ready interstitial; isInterstitialAdLoaded treats any non-empty value as
     * loaded, so there is no separate loaded flag.
     */
    private String _interstitialID = "";
    /**
     * Placement id of the ready rewarded ad, with the same empty-means-none rule as the
     * interstitial id.
     */
    private String m_rewardedID = "";
    /**
     * Changed only through setHasInitSuc; while false, both load methods skip the SDK entirely.
     */
    private boolean _hasInitSuc = false;

    public boolean isInterstitialAdLoaded() {
        return !this._interstitialID.isEmpty();
    }

    public boolean isRewardedAdLoaded() {
        return !this.m_rewardedID.isEmpty();
    }

    public void loadInterstitialAd(final String adUnitId) {
        RussianAdHelper helper;
        // Before SDK init succeeds, the id is cleared and the request is passed to the helper's
        // loadInterstitialAd; with no helper the call does nothing.
        if (!this._hasInitSuc) {
            this._interstitialID = "";
            helper = FunctionLibrary.getRussianAdHelper();
            if (helper != null) {
                helper.loadInterstitialAd();
                return;
            }
            return;
        }
        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                // Cleared before requesting, so isInterstitialAdLoaded reports false while a load
                // is in flight and an older id cannot be shown.
                this._interstitialID = "";
                UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
                    public void onUnityAdsAdLoaded(String placementId) {
                        // Storing the SDK's placement id is what makes showInterstitialAd go
                        // ahead.
                        UnityAd.this._interstitialID = placementId;
                        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                        if (helper != null) {
                            helper.onInterstitialAdLoaded();
                        }
                    }

                    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                        UnityAd.this._interstitialID = "";
                        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                        if (helper != null) {
                            // After a failed load the helper's loadInterstitialAd is called rather
                            // than retrying UnityAds here.
                            helper.loadInterstitialAd();
                        }
                    }
                });
            }
        } catch (Exception exception) {
        }
    }

    public void loadRewardedAd(final String adUnitId) {
        RussianAdHelper helper;
        if (!this._hasInitSuc) {
            this.m_rewardedID = "";
            helper = FunctionLibrary.getRussianAdHelper();
            if (helper != null) {
                helper.loadRewardedAd();
                return;
            }
            return;
        }
        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                // Same clearing as for interstitials, so isRewardedAdLoaded is false during the
                // load.
                this.m_rewardedID = "";
                UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
                    public void onUnityAdsAdLoaded(String placementId) {
                        UnityAd.this.m_rewardedID = placementId;
                        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                        if (helper != null) {
                            helper.onRewardedAdLoaded();
                        }
                    }

                    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                        UnityAd.this.m_rewardedID = "";
                        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                        if (helper != null) {
                            helper.loadRewardedAd();
                        }
                    }
                });
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Nothing is held here beyond two strings and a flag, so there is nothing to release.
     */
    public void onDestroy() {
    }

    public void setHasInitSuc(boolean hasInitSuc) {
        this._hasInitSuc = hasInitSuc;
    }

    public void showInterstitialAd() {
        // Does nothing when no placement id is stored or no activity is available.
        if (isInterstitialAdLoaded()) {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                try {
                    UnityAds.show(activity, this._interstitialID, new IUnityAdsShowListener() {
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            // A failed show is handled exactly like a finished one: the id is
                            // cleared, the close is reported, and a reload is scheduled 1000 ms
                            // later.
                            UnityAd.this._interstitialID = "";
                            FunctionLibrary.onInterstitialAdClosed();
                            FunctionLibrary.delayLoadInterstitialAd(1000L);
                        }

                        public void onUnityAdsShowStart(String placementId) {
                        }

                        public void onUnityAdsShowClick(String placementId) {
                        }

                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            UnityAd.this._interstitialID = "";
                            FunctionLibrary.onInterstitialAdClosed();
                            FunctionLibrary.delayLoadInterstitialAd(1000L);
                        }
                    });
                } catch (Exception exception) {
                }
            }
        }
    }

    public void showRewardedAd() {
        if (isRewardedAdLoaded()) {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                try {
                    UnityAds.show(activity, this.m_rewardedID, new IUnityAdsShowListener() {
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            UnityAd.this.m_rewardedID = "";
                            // A failed show still reports true, the same value a fully watched ad
                            // gives.
                            FunctionLibrary.onRewardedAdClosed(true);
                            FunctionLibrary.delayLoadRewardedAd(500L);
                        }

                        public void onUnityAdsShowStart(String placementId) {
                        }

                        public void onUnityAdsShowClick(String placementId) {
                        }

                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            UnityAd.this.m_rewardedID = "";
                            // Only the COMPLETED state counts as earned; for example, a SKIPPED
                            // completion reports false.
                            FunctionLibrary.onRewardedAdClosed(state == UnityAds.UnityAdsShowCompletionState.COMPLETED);
                            FunctionLibrary.delayLoadRewardedAd(500L);
                        }
                    });
                } catch (Exception exception) {
                }
            }
        }
    }
}
