/*
 * Runs Yandex Mobile Ads banners, interstitials and rewarded ads. createBanner builds a
 * BannerAdView as wide as the screen and a tenth of its height. Its listener routes every load
 * result onto the UI thread. There, onBannerLoaded attaches the view through the helper, reports
 * its height and schedules a refresh. onBannerLoadFailed retries the same view up to five times
 * and then asks the helper for a new banner. Interstitials and rewarded ads each use one loader,
 * created on the first load and then reused. A non-null ad object is the ready flag; it is cleared
 * on dismissal or show failure, which also report the close to FunctionLibrary and schedule a
 * reload. onDestroy cancels and detaches everything.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.cpp.AppActivity;

public class YandexAd {
    private final String TAG = "RussianAd";
    private final boolean TEST_MODE = false;
    private BannerAdView _banner = null;
    /**
     * Holds a banner that onBannerLoadFailed set aside because it was still attached to a parent;
     * only destroyLastBanner or onDestroy frees it.
     */
    private BannerAdView _lastBanner = null;
    /**
     * Counts consecutive failed banner loads; reset to 0 on a successful load and when the retries
     * run out.
     */
    private int _bannerReloadTimes = 0;

    private InterstitialAdLoader _interstitialLoader = null;
    private InterstitialAd _interstitialAd = null;

    private RewardedAdLoader _rewardedLoader = null;
    private RewardedAd _rewardedAd = null;
    /**
     * Set by onRewarded during a show and reset at the start of each loadRewardedAd. On dismissal
     * its value is passed to onRewardedAdClosed.
     */
    private boolean _userEarnedReward = false;

    /**
     * Converts screen pixels to dp. For example, 1080x2340 px at density 2.75 gives 393x851 dp and
     * a banner height of 85 dp, so inlineSize(activity, 393, 85). Returns null when there is no
     * activity or window manager, or when any Exception or Error is thrown, and createBanner then
     * does nothing.
     */
    private BannerAdSize getAdSize() {
        Activity activity = FunctionLibrary.getAppActivity();
        if (activity == null) return null;
        try {
            if (activity.getWindowManager() == null) return null;
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float heightPixels = outMetrics.heightPixels;
            float density = outMetrics.density;
            int adWidthDp = Math.round(widthPixels / density);
            int adHeightDp = Math.round(heightPixels / density);
            // The cast truncates: 85.1 becomes 85.
            int bannerHeight = (int) (adHeightDp * 0.1f);
            return BannerAdSize.inlineSize(activity, adWidthDp, bannerHeight);
        } catch (Exception e) {
            return null;
        } catch (Error error) {
            return null;
        }
    }

    private void onBannerLoadFailed() {
        // Tracing the counter: failures with the counter at 0 through 4 each reload the same view
        // and raise it, reaching 5. The sixth failure in a row takes this branch and gives up on
        // the view.
        if (_bannerReloadTimes >= 5) {
            _bannerReloadTimes = 0;
            if (_banner != null) {
                // A banner still in a layout is not destroyed here; it is moved to _lastBanner and
                // left for destroyLastBanner. A detached banner is destroyed at once.
                if (_banner.getParent() != null) {
                    _lastBanner = _banner;
                    _banner = null;
                } else {
                    destroyBanner();
                }
            }
            RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
            if (helper != null) {
                // With _banner now null, the helper's createBanner is asked for a replacement.
                helper.createBanner();
            }
        } else {
            // The retry starts immediately, with no delay, and the counter rises even when _banner
            // is null.
            if (_banner != null) _banner.loadAd(new AdRequest.Builder().build());
            ++_bannerReloadTimes;
        }
    }

    private void onBannerLoaded() {
        this._bannerReloadTimes = 0;
        AppActivity activity = FunctionLibrary.getAppActivity();
        RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
        if ((activity != null) && (helper != null) && (_banner != null)) {
            // The view is added through the helper only while it has no parent, so refreshes of an
            // attached banner do not add it again.
            if (_banner.getParent() == null) helper.addBanner(_banner);
            BannerAdSize adSize = _banner.getAdSize();
            // If the view reports no size, this throws before the height is reported and before
            // the refresh timer is scheduled.
            Objects.requireNonNull(adSize);
            int bannerHeight = adSize.getHeightInPixels(activity);
            helper.updateBannerHeight(bannerHeight);
        }

        // The refresh period comes from the remote int, defaulting to 30 seconds; for example, 30
        // gives a delay of 30000 ms.
        int autoRefreshSec = FunctionLibrary.getRemoteInt("ru_banner_auto_refresh_sec", 30);
        // Each successful load starts a new one-shot Timer. A refresh that loads successfully
        // schedules the next one, forming a chain, and the chain stops once loads start failing.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // The Timer serves this one task, so its thread ends after the run.
                timer.cancel();
                FunctionLibrary.runOnUiThread(new Runnable() {
                    public void run() {
                        // The load runs on the UI thread. If _banner was destroyed or set aside in
                        // the meantime, the field is null and no load happens.
                        if (YandexAd.this._banner != null) {
                            YandexAd.this._banner.loadAd(new AdRequest.Builder().build());
                        }
                    }
                });
            }
        }, autoRefreshSec * 1000L);
    }

    public void createBanner(final String adUnitId) {
        try {
            final AppActivity activity = FunctionLibrary.getAppActivity();
            BannerAdSize adSize = getAdSize();
            // Returns silently when there is no activity or no size can be computed.
            if (activity == null || adSize == null) return;

            this._banner = new BannerAdView(activity);
            this._banner.setAdUnitId(adUnitId);
            this._banner.setAdSize(adSize);
            this._banner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            this._banner.setBannerAdEventListener(new BannerAdEventListener() {
                public void onAdLoaded() {
                    // SDK callbacks may arrive on any thread. They run directly on the main thread
                    // or are posted to it, so onBannerLoaded and onBannerLoadFailed always touch
                    // views and state on the UI thread.
                    if (FunctionLibrary.isMainThread()) {
                        YandexAd.this.onBannerLoaded();
                    } else {
                        FunctionLibrary.runOnUiThread(new Runnable() {
                            public void run() {
                                YandexAd.this.onBannerLoaded();
                            }
                        });
                    }
                }

                public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                    if (FunctionLibrary.isMainThread()) {
                        YandexAd.this.onBannerLoadFailed();
                    } else {
                        FunctionLibrary.runOnUiThread(new Runnable() {
                            public void run() {
                                YandexAd.this.onBannerLoadFailed();
                            }
                        });
                    }
                }

                public void onAdClicked() {
                }

                public void onLeftApplication() {
                }

                public void onReturnedToApplication() {
                }

                public void onImpression(@Nullable ImpressionData impressionData) {
                }
            });
            // This is the first request; later loads come from failure retries or the refresh
            // timer.
            this._banner.loadAd(new AdRequest.Builder().build());
        } catch (Exception exception) {
        }
    }

    public void destroyBanner() {
        if (this._banner != null) {
            // The listener is removed before destroy, so no late callback for this view can reach
            // onBannerLoaded or onBannerLoadFailed.
            this._banner.setBannerAdEventListener(null);
            this._banner.destroy();
            this._banner = null;
        }
    }

    public void destroyLastBanner() {
        if (this._lastBanner != null) {
            this._lastBanner.setBannerAdEventListener(null);
            this._lastBanner.destroy();
            this._lastBanner = null;
        }
    }

    public boolean isInterstitialAdLoaded() {
        return this._interstitialAd != null;
    }

    public boolean isRewardedAdLoaded() {
        return this._rewardedAd != null;
    }

    public void loadInterstitialAd(String adUnitId) {
        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                // The loader and its listener are created once, on the first call, and then
                // reused. On later calls adUnitId only affects the request configuration.
                if (this._interstitialLoader == null) {
                    this._interstitialLoader = new InterstitialAdLoader(activity);
                    this._interstitialLoader.setAdLoadListener(new InterstitialAdLoadListener() {
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // A newly loaded ad replaces the stored one. Its event listener is
                            // attached before the helper is notified, so the ad can report its
                            // close as soon as anything shows it.
                            YandexAd.this._interstitialAd = interstitialAd;
                            YandexAd.this._interstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                                public void onAdShown() {
                                }

                                public void onAdClicked() {
                                }

                                public void onAdImpression(@Nullable ImpressionData impressionData) {
                                }

                                // Show failure and dismissal are handled identically: detach,
                                // clear the ad, report the close and reload after 1000 ms.
                                public void onAdFailedToShow(@NonNull AdError adError) {
                                    if (YandexAd.this._interstitialAd != null) {
                                        YandexAd.this._interstitialAd.setAdEventListener(null);
                                        YandexAd.this._interstitialAd = null;
                                    }
                                    FunctionLibrary.onInterstitialAdClosed();
                                    FunctionLibrary.delayLoadInterstitialAd(1000L);
                                }

                                public void onAdDismissed() {
                                    if (YandexAd.this._interstitialAd != null) {
                                        YandexAd.this._interstitialAd.setAdEventListener(null);
                                        YandexAd.this._interstitialAd = null;
                                    }
                                    FunctionLibrary.onInterstitialAdClosed();
                                    FunctionLibrary.delayLoadInterstitialAd(1000L);
                                }
                            });
                            RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                            if (helper != null) {
                                helper.onInterstitialAdLoaded();
                            }
                        }

                        public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                            // Clearing the ad keeps isInterstitialAdLoaded false; what follows a
                            // failed load is left to the helper's loadInterstitialAd.
                            YandexAd.this._interstitialAd = null;
                            RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                            if (helper != null) {
                                helper.loadInterstitialAd();
                            }
                        }
                    });
                }

                AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(adUnitId).build();
                this._interstitialLoader.loadAd(adRequestConfiguration);
            }
        } catch (Exception exception) {
        }
    }

    public void loadRewardedAd(String adUnitId) {
        try {
            // Reset on every load, so a reward earned in an earlier show cannot carry into the
            // next one.
            this._userEarnedReward = false;
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                if (this._rewardedLoader == null) {
                    this._rewardedLoader = new RewardedAdLoader(activity);
                    this._rewardedLoader.setAdLoadListener(new RewardedAdLoadListener() {
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            YandexAd.this._rewardedAd = rewardedAd;
                            YandexAd.this._rewardedAd.setAdEventListener(new RewardedAdEventListener() {
                                public void onAdShown() {
                                }

                                public void onAdDismissed() {
                                    if (YandexAd.this._rewardedAd != null) {
                                        YandexAd.this._rewardedAd.setAdEventListener(null);
                                        YandexAd.this._rewardedAd = null;
                                    }
                                    // Reports whether onRewarded fired during this show; for
                                    // example, a user who closes the ad before the reward gets
                                    // false.
                                    FunctionLibrary.onRewardedAdClosed(YandexAd.this._userEarnedReward);
                                    FunctionLibrary.delayLoadRewardedAd(500L);
                                }

                                public void onAdFailedToShow(@NonNull AdError e) {
                                    if (YandexAd.this._rewardedAd != null) {
                                        YandexAd.this._rewardedAd.setAdEventListener(null);
                                        YandexAd.this._rewardedAd = null;
                                    }
                                    // A failed show reports true, as if the reward had been
                                    // earned.
                                    FunctionLibrary.onRewardedAdClosed(true);
                                    FunctionLibrary.delayLoadRewardedAd(500L);
                                }

                                public void onAdClicked() {
                                }

                                public void onAdImpression(@Nullable ImpressionData impressionData) {
                                }

                                public void onRewarded(@NonNull Reward reward) {
                                    YandexAd.this._userEarnedReward = true;
                                }
                            });
                            RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                            if (helper != null) {
                                helper.onRewardedAdLoaded();
                            }
                        }

                        public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                            // As with interstitials, a failed load clears the ad and hands control
                            // to the helper's loadRewardedAd.
                            YandexAd.this._rewardedAd = null;
                            RussianAdHelper helper = FunctionLibrary.getRussianAdHelper();
                            if (helper != null) {
                                helper.loadRewardedAd();
                            }
                        }
                    });
                }

                AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(adUnitId).build();
                this._rewardedLoader.loadAd(adRequestConfiguration);
            }
        } catch (Exception exception) {
        }
    }

    public void onDestroy() {
        // Pending loads are cancelled and listeners detached before references are dropped, so no
        // SDK callback reaches this object afterwards. A later load call creates fresh loaders
        // because the fields are null.
        this.destroyLastBanner();
        this.destroyBanner();
        if (this._interstitialLoader != null) {
            this._interstitialLoader.cancelLoading();
            this._interstitialLoader.setAdLoadListener(null);
            this._interstitialLoader = null;
        }
        if (this._interstitialAd != null) {
            this._interstitialAd.setAdEventListener(null);
            this._interstitialAd = null;
        }
        if (this._rewardedLoader != null) {
            this._rewardedLoader.cancelLoading();
            this._rewardedLoader.setAdLoadListener(null);
            this._rewardedLoader = null;
        }
        if (this._rewardedAd != null) {
            this._rewardedAd.setAdEventListener(null);
            this._rewardedAd = null;
        }
    }

    public void showInterstitialAd() {
        if (isInterstitialAdLoaded()) {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                // The reference stays set until dismissal or show failure, so
                // isInterstitialAdLoaded remains true while the ad is on screen.
                this._interstitialAd.show(activity);
            }
        }
    }

    public void showRewardedAd() {
        AppActivity activity = FunctionLibrary.getAppActivity();
        // Makes the same checks as showInterstitialAd, in the reverse order; nothing happens when
        // either one fails.
        if (activity != null && isRewardedAdLoaded()) {
            this._rewardedAd.show(activity);
        }
    }
}
