/*
 * Wraps the Bigo Ads SDK's banner, interstitial and rewarded-video loaders, keeping one current ad
 * of each kind in fields, plus a detached previous banner. Each loader callback stores the ad,
 * attaches an interaction listener and reports to the RussianAdHelper from FunctionLibrary. A
 * failed load hands control back to that helper's matching create or load method. A closed or
 * failed full-screen ad goes to FunctionLibrary's close hooks and a delayed reload. Banner
 * callbacks are moved onto the UI thread before they touch views, and the show methods do nothing
 * until a load has stored an ad.
 */
package com.belvirex.toolkit;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import org.cocos2dx.cpp.AppActivity;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.AdSize;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.BannerAdLoader;
import sg.bigo.ads.api.BannerAdRequest;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.InterstitialAdRequest;
import sg.bigo.ads.api.RewardAdInteractionListener;
import sg.bigo.ads.api.RewardVideoAd;
import sg.bigo.ads.api.RewardVideoAdLoader;
import sg.bigo.ads.api.RewardVideoAdRequest;

@SuppressWarnings("unused")
public class BigoAd {
    private final String TAG = "RussianAd";

    /**
     * The current banner, set in onAdLoaded on the callback thread; onBannerLoadFailed destroys
     * it, or moves it to _lastBanner if its view is still attached to a parent.
     */
    private BannerAd _banner = null;
    /**
     * A failed banner whose view was still attached when it failed; it is kept instead of
     * destroyed, and only destroyLastBanner or onDestroy release it.
     */
    private BannerAd _lastBanner = null;
    /**
     * Reset by each onBannerLoaded call and set by the first layout callback that follows it.
     */
    private boolean _initialContainerCompleted = false;
    /**
     * Non-null from onAdLoaded until the close or error callback or onDestroy clears it;
     * isInterstitialAdLoaded reads only this.
     */
    private InterstitialAd _interstitialAd = null;
    private RewardVideoAd _rewardedAd = null;
    /**
     * Reset at the start of each loadRewardedAd, set by onAdRewarded, and passed to
     * onRewardedAdClosed when the ad closes.
     */
    private boolean _userEarnedReward = false;

    public BigoAd() {
    }

    /**
     * Runs on the UI thread, because every caller posts it there. Whatever branch is taken,
     * _banner ends up null, and the helper is then asked for a new banner.
     */
    private void onBannerLoadFailed() {
        // With no banner or no view there is nothing to release, but createBanner is still
        // requested below.
        if (_banner != null && _banner.adView() != null) {
            if (_banner.adView().getParent() != null) {
                _lastBanner = _banner;
                _banner = null;
            } else {
                destroyBanner();
            }
        }

        RussianAdHelper russianAdHelper = FunctionLibrary.getRussianAdHelper();
        if (russianAdHelper != null) {
            russianAdHelper.createBanner();
        }
    }

    /**
     * Runs on the UI thread after a load. It adds the view to the helper's container and reports
     * its height twice: right away, and again once layout has measured it.
     */
    private void onBannerLoaded() {
        RussianAdHelper russianAdHelper = FunctionLibrary.getRussianAdHelper();
        if (russianAdHelper != null && _banner != null && _banner.adView() != null) {
            // A view that already has a parent is not added again; adding a view that has a parent
            // would throw.
            if (_banner.adView().getParent() == null) {
                russianAdHelper.addBanner(_banner.adView());
            }

            // 다시 셋팅한다.
            _initialContainerCompleted = false;
            // The flag is reset first so that this listener reports the height on the first layout
            // pass only. The listener removes itself on that pass, so later passes do not call it.
            final View adView = _banner.adView();
            adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (_initialContainerCompleted == false) {
                        _initialContainerCompleted = true;

                        RussianAdHelper russianAdHelper = FunctionLibrary.getRussianAdHelper();
                        // _banner is read again here because it may have been replaced or cleared
                        // between registering the listener and the layout pass.
                        if (russianAdHelper != null && _banner != null && _banner.adView() != null) {
                            russianAdHelper.updateBannerHeight(_banner.adView().getHeight());
                        }
                    }
                }
            });
            // Reports the height now; a view that has just been added and not yet laid out reports
            // 0, so the listener above sends the measured value later.
            russianAdHelper.updateBannerHeight(_banner.adView().getHeight());
        }
    }

    /**
     * Each call starts a new loader for a standard-size banner in the given slot. The SDK
     * callbacks may arrive off the main thread, so each one is routed through isMainThread or
     * runOnUiThread before touching views.
     */
    public void createBanner(final String slotId) {
        BannerAdRequest request = new BannerAdRequest.Builder()
                .withSlotId(slotId)
                .withAdSizes(AdSize.BANNER)
                .build();

        new BannerAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<BannerAd>() {
                    @Override
                    public void onError(@NonNull AdError adError) {
                        // Load errors go through the same UI-thread cleanup as display errors.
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
                    public void onAdLoaded(@NonNull BannerAd bannerAd) {
                        // The new ad replaces _banner right away, on the callback thread, before
                        // onBannerLoaded runs on the UI thread.
                        _banner = bannerAd;
                        _banner.setAdInteractionListener(new AdInteractionListener() {
                            @Override
                            public void onAdImpression() {}

                            @Override
                            public void onAdClicked() {}

                            @Override
                            public void onAdOpened() {}

                            @Override
                            public void onAdClosed() {}

                            // An error while the banner is showing is handled like a load failure:
                            // the banner is dropped and a new one is requested from the helper.
                            @Override
                            public void onAdError(@NonNull AdError adError) {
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
                        });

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
                })
                .build()
                .loadAd(request);
    }

    /**
     * Clears the listener before destroy so that later SDK callbacks have no handler here; does
     * nothing when no banner is held.
     */
    public void destroyBanner() {
        if (_banner != null) {
            _banner.setAdInteractionListener(null);
            _banner.destroy();
            _banner = null;
        }
    }

    /**
     * Same release sequence as destroyBanner, applied to the banner kept by onBannerLoadFailed.
     */
    public void destroyLastBanner() {
        if (_lastBanner != null) {
            _lastBanner.setAdInteractionListener(null);
            _lastBanner.destroy();
            _lastBanner = null;
        }
    }

    /**
     * True from onAdLoaded until the close or error callback or onDestroy clears the field.
     */
    public boolean isInterstitialAdLoaded() {
        return _interstitialAd != null;
    }

    public boolean isRewardedAdLoaded() {
        return _rewardedAd != null;
    }

    /**
     * Does nothing without a live activity. Any exception thrown while building or starting the
     * request is caught and ignored, so the caller gets no result from this call. Success and
     * failure arrive only through the callbacks below.
     */
    public void loadInterstitialAd(final String slotId) {
        try {
            if (FunctionLibrary.getAppActivity() != null) {
                InterstitialAdRequest interstitialAdRequest = new InterstitialAdRequest.Builder()
                        .withSlotId(slotId)
                        .build();

                new InterstitialAdLoader.Builder()
                        .withAdLoadListener(new AdLoadListener<InterstitialAd>() {
                            @Override
                            public void onError(@NonNull AdError adError) {
                                // Clearing the field makes isInterstitialAdLoaded false before the
                                // helper is asked to retry.
                                _interstitialAd = null;

                                RussianAdHelper russianAdHelper = FunctionLibrary.getRussianAdHelper();
                                if (russianAdHelper != null) {
                                    // The retry is decided by the helper, which may call this
                                    // method again.
                                    russianAdHelper.loadInterstitialAd();
                                }
                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                _interstitialAd = interstitialAd;
                                _interstitialAd.setAdInteractionListener(new AdInteractionListener() {
                                    @Override
                                    public void onAdImpression() {}

                                    @Override
                                    public void onAdClicked() {}

                                    @Override
                                    public void onAdOpened() {}

                                    // A display error ends the ad in the same way as a normal
                                    // close: the ad is destroyed, the game is told it closed, and
                                    // a reload is scheduled.
                                    @Override
                                    public void onAdError(@NonNull AdError adError) {
                                        if (_interstitialAd != null) {
                                            _interstitialAd.setAdInteractionListener(null);
                                            _interstitialAd.destroy();
                                            _interstitialAd = null;
                                        }

                                        FunctionLibrary.onInterstitialAdClosed();
                                        // The reload runs 1000 ms later; the rewarded path uses
                                        // 500 ms.
                                        FunctionLibrary.delayLoadInterstitialAd(1000L);
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        if (_interstitialAd != null) {
                                            _interstitialAd.setAdInteractionListener(null);
                                            _interstitialAd.destroy();
                                            _interstitialAd = null;
                                        }

                                        FunctionLibrary.onInterstitialAdClosed();
                                        FunctionLibrary.delayLoadInterstitialAd(1000L);
                                    }
                                });

                                RussianAdHelper russianAdHelper = FunctionLibrary.getRussianAdHelper();
                                if (russianAdHelper != null) {
                                    // The listener is attached before the helper is notified, so
                                    // an ad shown at once already has its close handling.
                                    russianAdHelper.onInterstitialAdLoaded();
                                }
                            }
                        })
                        .build()
                        .loadAd(interstitialAdRequest);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works like loadInterstitialAd, but also tracks whether the viewer earned the reward.
     */
    public void loadRewardedAd(final String slotId) {
        try {
            // Reset before the activity check, so a reward from an earlier ad is never carried
            // into this one.
            _userEarnedReward = false;

            if (FunctionLibrary.getAppActivity() != null) {
                RewardVideoAdRequest rewardVideoAdRequest = new RewardVideoAdRequest.Builder()
                        .withSlotId(slotId)
                        .build();

                new RewardVideoAdLoader.Builder()
                        .withAdLoadListener(new AdLoadListener<RewardVideoAd>() {
                            @Override
                            public void onError(@NonNull AdError adError) {
                                _rewardedAd = null;

                                RussianAdHelper russianAdHelper = FunctionLibrary.getRussianAdHelper();
                                if (russianAdHelper != null) {
                                    russianAdHelper.loadRewardedAd();
                                }
                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardVideoAd rewardVideoAd) {
                                _rewardedAd = rewardVideoAd;
                                _rewardedAd.setAdInteractionListener(new RewardAdInteractionListener() {
                                    @Override
                                    public void onAdImpression() {}

                                    @Override
                                    public void onAdClicked() {}

                                    @Override
                                    public void onAdOpened() {}

                                    @Override
                                    public void onAdError(@NonNull AdError adError) {
                                        if (_rewardedAd != null) {
                                            _rewardedAd.setAdInteractionListener(null);
                                            _rewardedAd.destroy();
                                            _rewardedAd = null;
                                        }

                                        // A playback error reports the close with true, the same
                                        // value a fully watched ad passes.
                                        FunctionLibrary.onRewardedAdClosed(true);
                                        FunctionLibrary.delayLoadRewardedAd(500L);
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        if (_rewardedAd != null) {
                                            _rewardedAd.setAdInteractionListener(null);
                                            _rewardedAd.destroy();
                                            _rewardedAd = null;
                                        }

                                        // Passes whether onAdRewarded fired before the close; an
                                        // ad closed before the reward point passes false.
                                        FunctionLibrary.onRewardedAdClosed(_userEarnedReward);
                                        FunctionLibrary.delayLoadRewardedAd(500L);
                                    }

                                    @Override
                                    public void onAdRewarded() {
                                        _userEarnedReward = true;
                                    }
                                });

                                RussianAdHelper russianAdHelper = FunctionLibrary.getRussianAdHelper();
                                if (russianAdHelper != null) {
                                    russianAdHelper.onRewardedAdLoaded();
                                }
                            }
                        })
                        .build()
                        .loadAd(rewardVideoAdRequest);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases both banners, then the interstitial, then the rewarded ad. Each listener is cleared
     * before destroy, and each field is set to null so the isLoaded checks return false
     * afterwards.
     */
    public void onDestroy() {
        destroyLastBanner();
        destroyBanner();

        if (_interstitialAd != null) {
            _interstitialAd.setAdInteractionListener(null);
            _interstitialAd.destroy();
            _interstitialAd = null;
        }

        if (_rewardedAd != null) {
            _rewardedAd.setAdInteractionListener(null);
            _rewardedAd.destroy();
            _rewardedAd = null;
        }
    }

    /**
     * Does nothing if no ad is loaded or no activity is live. The field is not cleared here; it
     * stays set until the close or error callback destroys it.
     */
    public void showInterstitialAd() {
        if (isInterstitialAdLoaded()) {
            AppActivity appActivity = FunctionLibrary.getAppActivity();
            if (appActivity != null) {
                _interstitialAd.show(appActivity);
            }
        }
    }

    /**
     * Same checks as showInterstitialAd; the reward flag is reported only when the close callback
     * runs.
     */
    public void showRewardedAd() {
        if (isRewardedAdLoaded()) {
            AppActivity appActivity = FunctionLibrary.getAppActivity();
            if (appActivity != null) {
                _rewardedAd.show(appActivity);
            }
        }
    }
}
