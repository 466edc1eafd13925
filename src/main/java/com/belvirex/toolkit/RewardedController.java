/*
 * Loads and shows rewarded ads from two sources: a native rewarded wrapper and a standard
 * RewardedAd. A bidding list decides which source to try. loadNext sorts the bidding items and
 * loads the first one not marked skipped. A failed load marks that source skipped, raises a retry
 * counter shared by both sources and schedules loadNext after a back-off delay, so the retry falls
 * to the other source. A successful load sets that source's loaded flag, clears every skip flag
 * and resets the counter. showAd consumes a loaded flag, native first, and closes or show failures
 * schedule the next load one second later.
 */
package com.belvirex.toolkit;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belvirex.toolkit.AdNative.NativeAdListener;
import com.belvirex.toolkit.AdNative.NativeAdWrapper;
import com.belvirex.toolkit.model.BiddingItem;
import com.belvirex.toolkit.model.BiddingItemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

public class RewardedController {

    private final String TAG = "RewardedController";

    /**
     * Holds one BiddingItem per ad source, built lazily on the first loadNext. Skip flags and
     * recorded prices here steer which source the next load picks.
     */
    private final List<BiddingItem> m_biddingList = new ArrayList<>();

    private RewardedAd m_normalAd = null;
    /**
     * Set by the reward listener during a standard ad's show and read when that ad is dismissed.
     * showAd clears it before each show so an earlier reward is not carried over.
     */
    private boolean m_userEarnedReward = false;
    /**
     * True only while a loaded standard ad waits to be shown. showAd clears it with compareAndSet,
     * so one load allows at most one show.
     */
    private final AtomicBoolean NORMAL_AD_LOADED = new AtomicBoolean(false);

    private NativeAdWrapper m_nativeAd = null;
    private final AtomicBoolean NATIVE_AD_LOADED = new AtomicBoolean(false);

    /**
     * Failures up to this count retry after a flat one second. Later failures back off in
     * getNextDelay.
     */
    private final int MAX_RELOAD_TIMES = 5;
    /**
     * Counts consecutive load failures across both sources. Any successful load sets it back to
     * zero.
     */
    private int m_reloadTimes = 0;

    public RewardedController() {
    }


    private void addBiddingItemIfNeeded() {
        // Bidding items are created once; later calls keep the existing list
        if (!m_biddingList.isEmpty()) {
            return;
        }
        if (FunctionLibrary.getRemoteBool("native_rewarded_enabled", true)) {
            m_biddingList.add(new BiddingItem(BiddingItemType.NATIVE));
            m_biddingList.add(new BiddingItem(BiddingItemType.NORMAL));
        } else {
            m_biddingList.add(new BiddingItem(BiddingItemType.NORMAL));
        }
    }

    /**
     * With m_reloadTimes at 5 or less the delay is 1000 ms. At 6 it is 1000 * 2^1 = 2000 ms, at 7
     * it is 4000 ms, and at 11 the formula gives 64000 ms, which the cap cuts to 60000.
     */
    private long getNextDelay() {
        long delay = 0;
        try {
            if (m_reloadTimes <= MAX_RELOAD_TIMES) {
                delay = 1000;
            } else {
                // Exponential back-off, capped at one minute
                delay = (long) (1000.0F * Math.pow(2, m_reloadTimes - MAX_RELOAD_TIMES));
                delay = Math.min(delay, 60000);
            }
        } catch (Exception e) {
        }

        return delay;
    }


    @MainThread
    private void destroyCurNormalAd() {
        // The callbacks are detached before the reference is dropped, so a shown or discarded ad
        // no longer reaches this controller's close handlers.
        if (m_normalAd != null) {
            m_normalAd.setFullScreenContentCallback(null);
            m_normalAd.setOnPaidEventListener(null);
            m_normalAd = null;
        }
    }

    @MainThread
    private void destroyCurNativeAd() {
        if (m_nativeAd != null) {
            // Only the ad held inside the wrapper is destroyed. The wrapper itself stays in
            // m_nativeAd and is reused by the next loadNativeAd.
            m_nativeAd.destroyCurNativeAD();
        }
    }

    @MainThread
    private void resetBiddingSkip() {
        for (BiddingItem biddingItem : m_biddingList) {
            biddingItem.setSkip(false);
        }
    }

    @MainThread
    private void setBiddingSkip(BiddingItemType type, boolean skip) {
        // Only the first item of the given type changes. addBiddingItemIfNeeded adds at most one
        // item per type.
        for (BiddingItem biddingItem : m_biddingList) {
            if (biddingItem.getType() == type) {
                biddingItem.setSkip(skip);
                break;
            }
        }
    }

    @MainThread
    private void setBiddingPrice(BiddingItemType type, double price) {
        for (BiddingItem biddingItem : m_biddingList) {
            if (biddingItem.getType() == type) {
                biddingItem.setPrice(price);
                break;
            }
        }
    }

    @MainThread
    public void loadNext() {
        LogUtils.d(TAG, "loadNext on..." + Thread.currentThread().getName() + " thread");
        try {
            addBiddingItemIfNeeded();
            // The order comes from BiddingItem's own comparison, and prices from earlier paid
            // events can change it. The loop below loads only the first non-skipped item, so the
            // sort picks the source.
            Collections.sort(m_biddingList);

            for (BiddingItem biddingItem : m_biddingList) {
                if (biddingItem.skip()) {
                    continue;
                }
                switch (biddingItem.getType()) {
                    case NATIVE:
                        loadNativeAd();
                        break;
                    default:
                        loadNormalAd();
                        break;
                }
                // Exactly one load starts per call. Its callbacks call loadNext again when they
                // need to.
                return;
            }

            // Every item was skipped: clear the flags and start over
            for (BiddingItem biddingItem : m_biddingList) {
                biddingItem.setSkip(false);
            }
            // After the flags are cleared, at least one item is unskipped, because the list always
            // holds a NORMAL item. The recursive call therefore starts a load and does not loop.
            loadNext();
        } catch (Exception e) {
            // Any exception while choosing a source falls back to the standard ad.
            loadNormalAd();
        }
    }

    @MainThread
    private void loadNativeAd() {
        try {
            LogUtils.d(TAG, "loadNativeAd on..." + Thread.currentThread().getName() + " thread");

            Context context = FunctionLibrary.getAppActivity();
            if (context != null) {
                // The wrapper and its listener are built once, with the ad unit id taken from
                // remote config or the bundled default. Later loads reuse them.
                if (m_nativeAd == null) {
                    final String ad_unit_id = FunctionLibrary.getRemoteString("native_rewarded_id", context.getString(R.string.admob_default_native_rewarded_id));
                    m_nativeAd = new NativeAdWrapper("Native_Rewarded", true, ad_unit_id, new NativeAdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Marking native as skipped makes the scheduled loadNext try the
                            // standard ad next, unless every item is then skipped and the flags
                            // reset.
                            setBiddingSkip(BiddingItemType.NATIVE, true);
                            m_reloadTimes++;
                            GlobalExecutor.scheduleOnAdThread(RewardedController.this::loadNext, getNextDelay(), true);
                        }

                        @Override
                        public void onAdLoaded(@NonNull NativeAd nativeAd) {
                            LogUtils.d(TAG, "nativeAd onAdLoaded on " + Thread.currentThread().getName() + " thread");
                            try {
                                if (m_nativeAd != null) {
                                    // The loaded ad is handed to the wrapper so that showAd can
                                    // display it through m_nativeAd.show.
                                    m_nativeAd.setCurNativeAd(nativeAd);
                                }
                                m_reloadTimes = 0;
                                NATIVE_AD_LOADED.set(true);
                                // Skip flags are cleared only on success, so the next round of
                                // bidding considers every source again.
                                resetBiddingSkip();
                                FunctionLibrary.onRewardedAdLoaded();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            LogUtils.d(TAG, "nativeAd onAdClosed on " + Thread.currentThread().getName() + " thread");
                            // The native path always reports a close with true. No separate reward
                            // signal is read here.
                            FunctionLibrary.onRewardedAdClosed(true);
                            destroyCurNativeAd();
                            GlobalExecutor.scheduleOnAdThread(RewardedController.this::loadNext, 1000, true);
                        }

                        @Override
                        public void onPaidEvent(int precision, long valueInMicros, String currencyCode) {
                            LogUtils.d(TAG, "nativeAd onPaidEvent on " + Thread.currentThread().getName() + " thread");
                            GlobalExecutor.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bundle params = new Bundle();
                                        // Revenue arrives in micros, so 1,500,000 becomes 1.5
                                        // before it is logged and stored as the native price.
                                        double revenue_value = valueInMicros / 1000000.0D;
                                        params.putDouble("value", revenue_value);
                                        params.putString("currency", "USD");
                                        params.putString("ad_format", "native rewarded");
                                        params.putInt("precision_type", precision);
                                        FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", params);
                                        FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", params);
                                        new RecordRevenueTask().execute(revenue_value);
                                        // Recording the price on the bidding item can move native
                                        // ahead of or behind the standard ad at the next sort.
                                        setBiddingPrice(BiddingItemType.NATIVE, revenue_value);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                    );
                }
                // Runs for both a new and a reused wrapper. The outcome comes back only through
                // the listener above.
                m_nativeAd.loadAd(context);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "on native ad load exception");
        }
    }

    @MainThread
    private void loadNormalAd() {
        try {
            LogUtils.d(TAG, "loadNormalAd on..." + Thread.currentThread().getName() + " thread");

            Context context = FunctionLibrary.getAppActivity();
            if (context != null) {
                // The standard ad always uses the bundled unit id, unlike the native path, which
                // can take its id from remote config.
                RewardedAd.load(context, context.getString(R.string.admob_rewarded_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        setBiddingSkip(BiddingItemType.NORMAL, true);
                        m_reloadTimes++;
                        GlobalExecutor.scheduleOnAdThread(RewardedController.this::loadNext, getNextDelay(), true);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        LogUtils.d(TAG, "normalAd onAdLoaded on " + Thread.currentThread().getName() + " thread");
                        try {
                            m_normalAd = rewardedAd;
                            m_reloadTimes = 0;
                            NORMAL_AD_LOADED.set(true);
                            resetBiddingSkip();
                            FunctionLibrary.onRewardedAdLoaded();
                            // The callback is attached after the loaded flag is set. showAd can
                            // only use the ad once both this method and the flag are in place.
                            m_normalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    LogUtils.d(TAG, "normalAd onAdFailedToShowFullScreenContent on " + Thread.currentThread().getName() + " thread");
                                    // A failed show is reported as a close with true, the same way
                                    // showAd reports a missing ad.
                                    FunctionLibrary.onRewardedAdClosed(true);
                                    destroyCurNormalAd();
                                    GlobalExecutor.scheduleOnAdThread(RewardedController.this::loadNext, 1000, true);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    LogUtils.d(TAG, "normalAd onAdDismissedFullScreenContent on " + Thread.currentThread().getName() + " thread");
                                    // Here the reward result comes from the listener given in
                                    // showAd. Closing before the reward sets it reports false.
                                    FunctionLibrary.onRewardedAdClosed(m_userEarnedReward);
                                    destroyCurNormalAd();
                                    GlobalExecutor.scheduleOnAdThread(RewardedController.this::loadNext, 1000, true);
                                }

                                @Override
                                public void onAdImpression() {
                                }

                                @Override
                                public void onAdClicked() {
                                }
                            });
                            m_normalAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    LogUtils.d(TAG, "normalAd onPaidEvent on " + Thread.currentThread().getName() + " thread");
                                    GlobalExecutor.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Bundle params = new Bundle();
                                                // The conversion is the same micros-to-units step as
                                                // the native path, and the value becomes the NORMAL
                                                // item's price.
                                                double revenue_value = adValue.getValueMicros() / 1000000.0D;
                                                params.putDouble("value", revenue_value);
                                                params.putString("currency", "USD");
                                                params.putString("ad_format", "rewarded");
                                                params.putInt("precision_type", adValue.getPrecisionType());
                                                FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", params);
                                                FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", params);
                                                new RecordRevenueTask().execute(revenue_value);
                                                setBiddingPrice(BiddingItemType.NORMAL, revenue_value);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });

                                }
                            });
                        } catch (Exception e) {
                            LogUtils.d(TAG, "on normal ad loaded exception");
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "on normalAd load exception");
        }
    }

    @MainThread
    public void showAd() {
        LogUtils.d(TAG, "showAd on " + Thread.currentThread().getName() + " thread");
        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                if (m_nativeAd != null) {
                    // compareAndSet consumes the flag, so a second showAd call before the next
                    // load cannot show the same native ad again.
                    if (NATIVE_AD_LOADED.compareAndSet(true, false)) {
                        m_nativeAd.show(activity);
                        return;
                    }
                }
                if (m_normalAd != null) {
                    if (NORMAL_AD_LOADED.compareAndSet(true, false)) {
                        m_userEarnedReward = false;
                        m_normalAd.show(activity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                m_userEarnedReward = true;
                            }
                        });
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "showAd exception");
        }
        FunctionLibrary.onRewardedAdClosed(true);
    }

    /**
     * Reads only the two loaded flags, not whether the ad objects are still set.
     */
    public boolean isAdLoaded() {
        if (NATIVE_AD_LOADED.get()) {
            return true;
        }
        if (NORMAL_AD_LOADED.get()) {
            return true;
        }
        return false;
    }

    /**
     * Detaches and drops the standard ad and destroys the native ad inside its wrapper. Loaded
     * flags and bidding state are left unchanged.
     */
    public void destroy() {
        destroyCurNormalAd();
        destroyCurNativeAd();
    }
}
