/*
 * Keeps one rewarded ad ready by trying a native rewarded ad and a standard rewarded ad in the
 * sorted order of a small bidding list, then shows whichever is loaded, native first.
 * delayLoadNext schedules on the controller's executor, loadNext moves to the UI thread, and
 * doLoadNext starts one load for the first candidate not marked skipped. A failure marks that type
 * skipped, counts it and retries after an exponential backoff. A success resets the counter and
 * the skip flags and notifies FunctionLibrary. After an ad closes, a new load is scheduled one
 * second later. The controller is held weakly, and once it is gone most entry points return early.
 */
package com.belvirex.toolkit;

import android.app.Activity;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

public class AdsRewarded {
    /**
     * Held weakly so this object does not keep the controller alive; once it is cleared or
     * collected, isDestroyed reports true and loading stops.
     */
    private final WeakReference<AdsController> mController;
    /**
     * Candidates that doLoadNext tries in sorted order; addBiddingItemIfNeeded fills the list
     * once, with at most one item per ad type.
     */
    private final List<BiddingItem> mBiddingList = new ArrayList<BiddingItem>();
    /**
     * Created lazily on the first native load and reused for later loads; only destroy releases
     * the wrapper itself.
     */
    private NativeAdWrapper mNativeAd = null;
    /**
     * Set when a native ad loads and cleared by showAd with compareAndSet, so each loaded native
     * ad is shown at most once.
     */
    private final AtomicBoolean mIsNativeAdLoaded = new AtomicBoolean(false);
    private RewardedAd mNormalAd = null;
    /**
     * Reset before each standard ad is shown and set by the reward listener; on dismissal it tells
     * FunctionLibrary whether the reward was earned.
     */
    private final AtomicBoolean mUserEarnedReward = new AtomicBoolean(false);
    /**
     * Set when a standard ad loads and consumed by showAd with compareAndSet, so the same
     * RewardedAd is never shown twice.
     */
    private final AtomicBoolean mIsNormalAdLoaded = new AtomicBoolean(false);
    /**
     * True from showAd until the ad closes or fails to show; destroy uses it to ask AdsManager to
     * force-close an ad still on screen.
     */
    private final AtomicBoolean mShowingAd = new AtomicBoolean(false);
    /**
     * Consecutive failed loads of either type, which drive getNextDelay; any successful load sets
     * it back to zero.
     */
    private int mReloadTimes;

    public AdsRewarded(@NonNull AdsController controller) {
        mController = new WeakReference<AdsController>(controller);
    }

    @MainThread
    private void addBiddingItemIfNeeded() {
        // items are kept across reloads so skip flags and prices stay effective
        if (!mBiddingList.isEmpty()) {
            return;
        }
        // The remote flag defaults to true, so native is a candidate unless remote config turns it
        // off; insertion order matters only until the sort in doLoadNext.
        if (FunctionLibrary.getRemoteBool("native_rewarded_enabled", true)) {
            mBiddingList.add(new BiddingItem(BiddingItemType.NATIVE));
            mBiddingList.add(new BiddingItem(BiddingItemType.NORMAL));
        } else {
            mBiddingList.add(new BiddingItem(BiddingItemType.NORMAL));
        }
    }

    /**
     * Drops only the current native ad; the wrapper and its listener stay for the next load.
     */
    @MainThread
    private void destroyCurNativeAd() {
        if (mNativeAd != null) {
            mNativeAd.destroyCurNativeAD();
        }
    }

    /**
     * Detaches callbacks before dropping the reference, so a discarded ad no longer reports paid
     * events or dismissals into this object.
     */
    @MainThread
    private void destroyCurNormalAd() {
        if (mNormalAd != null) {
            mNormalAd.setFullScreenContentCallback(null);
            mNormalAd.setOnPaidEventListener(null);
            mNormalAd = null;
        }
    }

    /**
     * Starts one load for the first candidate not marked skipped. Both branches leave the labeled
     * block, so the reset and reload below run only when every candidate is skipped. In that case
     * all flags are cleared and loadNext posts another pass at once, which begins again from the
     * first item. An exception inside the try falls back to the standard ad.
     */
    @MainThread
    private void doLoadNext() {
        if (isDestroyed()) return;
        try {
            // load next ad
            addBiddingItemIfNeeded();
            // Sorting uses BiddingItem's natural ordering, so which ad type is tried first depends
            // on its compareTo and on the skip and price values kept on each item.
            Collections.sort(mBiddingList);
            loading:
            //noinspection UnnecessaryLabelOnBreakStatement
            {
                for (BiddingItem item : mBiddingList) {
                    if (!item.skip()) {
                        switch (item.getType()) {
                            default: {
                                loadNormalAd();
                                break;
                            }
                            case NATIVE: {
                                loadNativeAd();
                                break loading;
                            }
                        } // endswitch
                        // Reached after the default branch, whose break only leaves the switch;
                        // without this break the loop would start a second load in the same pass.
                        break loading;
                    }
                }
                // reset skip status
                for (BiddingItem item : mBiddingList) {
                    item.setSkip(false);
                }
                // reloading
                loadNext();
            }
        } catch (Exception e) {
            loadNormalAd();
        }
    }

    /**
     * Backoff in milliseconds is 1000 × 2^(mReloadTimes+1), capped at 60000. Callers increment
     * mReloadTimes first, so the first failure waits 4000 ms and the second 8000 ms. From the
     * fifth failure (64000) the 60000 cap applies.
     */
    @MainThread
    private long getNextDelay() {
        return Math.min(
                (long) (1000 * Math.pow(2, mReloadTimes + 1)),
                60 * 1000 // maximum is 1 minute
        );
    }

    /**
     * Loads through a single reusable wrapper whose unit id comes from remote config, with a
     * resource string as default. Results arrive through the listener below, which updates the
     * same flags and bidding items as the standard path.
     */
    @MainThread
    private void loadNativeAd() {
        if (isDestroyed()) return;
        try {
            Context context = getBindActivity();
            if (context == null) return;
            if (mNativeAd == null) {
                String nativeId = FunctionLibrary.getRemoteString(
                        "native_rewarded_id",
                        context.getString(R.string.admob_default_native_rewarded_id));
                mNativeAd = new NativeAdWrapper("Native_Rewarded", true, nativeId, new NativeAdListener() {
                    @Override
                    public void onAdClosed() {
                        mShowingAd.set(false);
                        if (isDestroyed()) {
                            return;
                        }
                        // cache next ad
                        destroyCurNativeAd();
                        // Releases the shown native ad and schedules the next load one second
                        // later. The close is reported with true, while the standard path reports
                        // mUserEarnedReward instead.
                        delayLoadNext(1000L);
                        FunctionLibrary.onRewardedAdClosed(true);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Marks native skipped so the next pass moves on to the other candidate,
                        // then retries after the backoff delay; delayLoadNext does the destroyed
                        // check for this callback.
                        setBiddingSkip(BiddingItemType.NATIVE, true);
                        ++mReloadTimes;
                        delayLoadNext(getNextDelay());
                    }

                    @Override
                    public void onAdLoaded(@NonNull NativeAd nativeAd) {
                        if (isDestroyed()) {
                            // Must call destroy method of native ads when they are no longer needed.
                            nativeAd.destroy();
                            return;
                        }
                        try {
                            if (mNativeAd != null) {
                                mNativeAd.setCurNativeAd(nativeAd);
                            }
                            // A success resets the backoff and clears every skip flag, so the next
                            // pass starts again from the top of the sorted list.
                            mReloadTimes = 0;
                            mIsNativeAdLoaded.set(true);
                            resetBiddingSkip();
                            FunctionLibrary.onRewardedAdLoaded();
                        } catch (Exception e) { }
                    }

                    @Override
                    public void onPaidEvent(int precisionType, long valueMicros, String currencyCode) {
                        Activity activity = getBindActivity();
                        if (activity == null) return;
                        // Posted to the UI thread because setBiddingPrice changes mBiddingList,
                        // which the class's @MainThread methods also read and sort.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bundle params = new Bundle();
                                    // Converts micros to currency units: for example, 1500 micros
                                    // becomes 0.0015.
                                    double price = valueMicros / 1000000.0;
                                    params.putDouble("value", price);
                                    params.putString("currency", "USD");
                                    params.putString("ad_format", "native rewarded");
                                    params.putInt("precision_type", precisionType);
                                    FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", params);
                                    FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", params);
                                    new RecordRevenueTask().execute(price);
                                    setBiddingPrice(BiddingItemType.NATIVE, price);
                                } catch (Exception e) { }
                            }
                        });
                    }
                });
            }
            // mNativeAd is non-null here because it was just created if missing; each load reuses
            // the same wrapper.
            mNativeAd.loadAd(context);
        } catch (Exception e) { }
    }

    /**
     * Callable from the executor thread, so it posts doLoadNext to the UI thread; the weak
     * reference keeps the posted task from holding this object alive.
     */
    private void loadNext() {
        if (isDestroyed()) return;
        Activity activity = getBindActivity();
        if (activity == null) return;
        WeakReference<AdsRewarded> wrThis = new WeakReference<AdsRewarded>(this);
        activity.runOnUiThread(() -> {
            AdsRewarded rewarded = wrThis.get();
            if (rewarded != null) {
                rewarded.doLoadNext();
            }
        });
    }

    /**
     * Requests a standard rewarded ad with the unit id from resources; unlike the native path,
     * each successful load yields a new RewardedAd that replaces mNormalAd.
     */
    @MainThread
    private void loadNormalAd() {
        if (isDestroyed()) return;
        try {
            Context context = getBindActivity();
            if (context == null) return;
            String adUnitId = context.getString(R.string.admob_rewarded_id);
            RewardedAd.load(
                    context,
                    adUnitId,
                    new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            if (isDestroyed()) {
                                return;
                            }
                            // Same handling as a native failure: skip this type, count the failure
                            // and retry after the backoff.
                            setBiddingSkip(BiddingItemType.NORMAL, true);
                            ++mReloadTimes;
                            delayLoadNext(getNextDelay());
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            if (isDestroyed()) {
                                return;
                            }
                            try {
                                mNormalAd = rewardedAd;
                                mReloadTimes = 0;
                                mIsNormalAdLoaded.set(true);
                                resetBiddingSkip();
                                FunctionLibrary.onRewardedAdLoaded();
                                mNormalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        mShowingAd.set(false);
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        // Reports whether the reward listener fired during this
                                        // showing, then drops the ad and schedules the next load
                                        // one second later.
                                        FunctionLibrary.onRewardedAdClosed(mUserEarnedReward.get());
                                        // cache next rewarded ad
                                        destroyCurNormalAd();
                                        delayLoadNext(1000L);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // Called when ad fails to show.
                                        mShowingAd.set(false);
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        // A failed show is reported as a close with true, which
                                        // matches showAd's fallback when nothing can be shown.
                                        FunctionLibrary.onRewardedAdClosed(true);
                                        // cache next rewarded ad
                                        destroyCurNormalAd();
                                        delayLoadNext(1000L);
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                    }
                                });
                                mNormalAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(AdValue adValue) {
                                        try {
                                            Bundle params = new Bundle();
                                            // Same micros conversion as the native path; the price
                                            // is stored on the NORMAL bidding item.
                                            double price = adValue.getValueMicros() / 1000000.0;
                                            params.putDouble("value", price);
                                            params.putString("currency", "USD");
                                            params.putString("ad_format", "rewarded");
                                            params.putInt("precision_type", adValue.getPrecisionType());
                                            FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", params);
                                            FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", params);
                                            new RecordRevenueTask().execute(price);
                                            setBiddingPrice(BiddingItemType.NORMAL, price);
                                        } catch (Exception e) { }
                                    }
                                });
                            } catch (Exception e) { }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Makes every ad type eligible again for the next pass.
     */
    @MainThread
    private void resetBiddingSkip() {
        for (BiddingItem item : mBiddingList) {
            item.setSkip(false);
        }
    }

    /**
     * Updates the first item of the given type, which is the only one because
     * addBiddingItemIfNeeded adds at most one per type; nothing changes if no such item exists.
     */
    @MainThread
    private void setBiddingPrice(BiddingItemType type, double price) {
        for (BiddingItem item : mBiddingList) {
            if (item.getType() == type) {
                item.setPrice(price);
                break;
            }
        }
    }

    /**
     * Like setBiddingPrice, this changes only the first item of the type; a skipped item is passed
     * over by doLoadNext until the flags are reset.
     */
    @MainThread
    private void setBiddingSkip(BiddingItemType type, boolean value) {
        for (BiddingItem item : mBiddingList) {
            if (item.getType() == type) {
                item.setSkip(value);
                break;
            }
        }
    }

    /**
     * Runs loadNext on the controller's AdExecutor after delay ms. It does nothing when destroyed
     * or when no executor is available, and that ends the reload cycle.
     */
    public void delayLoadNext(long delay) {
        if (isDestroyed()) return;
        AdExecutor scheduler = getAdThread();
        if (scheduler == null) return;
        WeakReference<AdsRewarded> wrThis = new WeakReference<AdsRewarded>(this);
        scheduler.schedule(() -> {
            AdsRewarded rewarded = wrThis.get();
            if (rewarded != null) {
                rewarded.loadNext();
            }
        }, delay);
    }

    /**
     * Clearing the controller reference first makes isDestroyed true, so callbacks that arrive
     * later return early or find no executor to reschedule on. The native wrapper is destroyed
     * outright and the standard ad is detached. If an ad was still on screen, AdsManager is told
     * to force-close it.
     */
    @MainThread
    public void destroy() {
        try {
            mController.clear();
            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
            destroyCurNormalAd();
            // forcing close rewarded ad
            if (mShowingAd.compareAndSet(true, false)) {
                AdsManager.getInstance().setForceCloseRewardedAd(true);
            }
        } catch (Exception e) { }
    }

    /**
     * Returns null once the controller is gone.
     */
    public AdExecutor getAdThread() {
        AdsController controller = mController.get();
        return (controller != null) ? controller.getAdThread() : null;
    }

    public AppActivity getBindActivity() {
        AdsController controller = mController.get();
        return (controller != null) ? controller.getBindActivity() : null;
    }

    /**
     * True if either type is ready; showAd tries the native ad first.
     */
    public boolean isAdLoaded() {
        return mIsNativeAdLoaded.get() || mIsNormalAdLoaded.get();
    }

    /**
     * A cleared or collected controller counts as destroyed.
     */
    public boolean isDestroyed() {
        AdsController controller = mController.get();
        return (controller != null) ? controller.isDestroyed() : true;
    }

    /**
     * Shows the native ad if one is loaded, otherwise the standard ad; compareAndSet consumes the
     * loaded flag, so a repeated call cannot show the same ad twice.
     */
    @MainThread
    public void showAd() {
        if (isDestroyed()) return;
        AppActivity activity = null;
        try {
            activity = getBindActivity();
            if (activity != null) {
                if (mNativeAd != null && mIsNativeAdLoaded.compareAndSet(true, false)) {
                    mShowingAd.set(true);
                    mNativeAd.show(activity);
                    return; // success
                }
                if (mNormalAd != null && mIsNormalAdLoaded.compareAndSet(true, false)) {
                    mShowingAd.set(true);
                    // Cleared for each showing so a reward earned on an earlier ad does not carry
                    // over to this one.
                    mUserEarnedReward.set(false);
                    mNormalAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Handle the reward.
                            mUserEarnedReward.set(true);
                        }
                    });
                    return; // success
                }
            }
        } catch (Exception e) {

        }

        // Reached when no activity is bound, neither ad is loaded or showing threw, so the caller
        // still gets a close with true. A destroyed instance returns at the top and reports
        // nothing.
        FunctionLibrary.onRewardedAdClosed(true);
    }

    @MainThread
    public void pause() {
    }

    @MainThread
    public void resume() {
    }
}
