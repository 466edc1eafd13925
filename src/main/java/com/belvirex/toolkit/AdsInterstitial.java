/*
 * Keeps one native interstitial and one standard interstitial from the Google Mobile Ads library
 * loaded side by side, and shows one of them on request. Loading starts in delayLoadNativeAd or
 * delayLoadNormalAd, which schedule work on the controller's AdExecutor. That work moves to the
 * activity's UI thread, where the load request is made. Load callbacks set per-type loaded and
 * loading flags, retry with backoff, or switch to waiting for the network after an internal error.
 * Closing an ad or failing to show it discards the ad, schedules a fresh load and notifies
 * FunctionLibrary, while paid events record prices that showAd compares.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.belvirex.toolkit.AdNative.NativeAdListener;
import com.belvirex.toolkit.AdNative.NativeAdWrapper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

public class AdsInterstitial {
    /**
     * Held weakly so this object never keeps the controller alive; each accessor below treats a
     * cleared reference as no activity, no executor and destroyed.
     */
    private final WeakReference<AdsController> mController;

    /**
     * Cap on consecutive backoff retries per ad type after non-internal load errors; once it is
     * reached, the failure path resets the counter and schedules nothing.
     */
    private final int MAX_RELOAD_TIMES = 3;
    /**
     * One retry counter per ad type, reset to zero on a successful load, on an internal error and
     * after the cap is hit.
     */
    private int mNativeAdReloadTimes;
    private int mNormalAdReloadTimes;
    private NativeAdWrapper mNativeAd;
    private InterstitialAd mNormalAd;

    /**
     * Last revenue value reported by each type's paid event, in currency units; zero until a paid
     * event arrives, and showAd gives a zero-priced type first turn.
     */
    private double mNativePrice;
    private double mNormalPrice;

    /**
     * Set while waiting for connectivity after an internal load error; while it is true both
     * delayLoad methods return without scheduling, and only onNetworkAvailable clears it.
     */
    private final AtomicBoolean mOnListenNetwork = new AtomicBoolean(false);

    /**
     * Loading flags are claimed by compareAndSet in delayLoad and released by the load callbacks,
     * so each ad type has at most one request in flight; loaded flags are set on success and
     * cleared by the show methods as the ad is shown.
     */
    private final AtomicBoolean mIsNativeAdLoaded = new AtomicBoolean(false);
    private final AtomicBoolean mIsNativeAdLoading = new AtomicBoolean(false);
    private final AtomicBoolean mIsNormalAdLoaded = new AtomicBoolean(false);
    private final AtomicBoolean mIsNormalAdLoading = new AtomicBoolean(false);

    /**
     * True from the moment an ad is shown until it closes or fails to show; destroy uses it to
     * detect an ad cut off while on screen.
     */
    private final AtomicBoolean mShowingAd = new AtomicBoolean(false);

    /**
     * Builds the wrapper once and reuses it for every later load; its listener drives all native
     * state changes after a request.
     */
    @MainThread
    private void createNativeAdIfNeeded() {
        if (mNativeAd == null) {
            mNativeAd = new NativeAdWrapper("Native_Interstitial", false, "ca-app-pub-0000000000000000/0000000000", new NativeAdListener() {
                @Override
                public void onAdClosed() {
                    mShowingAd.set(false);

                    if (!isDestroyed()) {
                        destroyCurNativeAd();
                        // showNativeAd already cleared the loaded flag, so this reload passes the
                        // checks in delayLoadNativeAd.
                        delayLoadNativeAd(1000L);

                        FunctionLibrary.onInterstitialAdClosed();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError err) {
                    if (!isDestroyed()) {
                        // Released before any retry, because delayLoadNativeAd must be able to
                        // claim this flag again.
                        mIsNativeAdLoading.set(false);

                        // An internal error skips backoff: the counter resets and loading pauses
                        // until onNetworkAvailable restarts it.
                        if (err.getCode() == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                            mNativeAdReloadTimes = 0;

                            listenNetwork();
                        } else {
                            if (mNativeAdReloadTimes < MAX_RELOAD_TIMES) {
                                ++mNativeAdReloadTimes;

                                // exponential backoff before retrying
                                // With the count now 1, 2 or 3, the delay is 2^(count+1) seconds:
                                // 4000, 8000 or 16000 ms.
                                delayLoadNativeAd((long) Math.pow(2D, (mNativeAdReloadTimes + 1)) * 1000L);
                            } else {
                                // After the third retry fails, the counter resets and nothing is
                                // rescheduled here, so the next load has to come from another
                                // delayLoadNativeAd call.
                                mNativeAdReloadTimes = 0;
                            }
                        }
                    }
                }

                @Override
                public void onAdLoaded(@NonNull NativeAd ad) {
                    // After destroy, a late-arriving ad is destroyed at once instead of being
                    // stored.
                    if (isDestroyed()) {
                        ad.destroy();
                    } else {
                        if (mNativeAd != null) {
                            mNativeAd.setCurNativeAd(ad);
                        }

                        mNativeAdReloadTimes = 0;
                        mIsNativeAdLoading.set(false);
                        mIsNativeAdLoaded.set(true);

                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_2", "req_native_suc");
                    }
                }

                @Override
                public void onPaidEvent(int precisionType, long valueMicros, String currencyCode) {
                    // The bookkeeping is posted to the UI thread, and the event is dropped if no
                    // activity is bound.
                    Activity activity = getBindActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bundle params = new Bundle();
                                    // Converts micros to currency units, for example 2500 micros
                                    // becomes 0.0025.
                                    double price = valueMicros / 1000000D;
                                    params.putDouble("value", price);
                                    params.putString("currency", "USD");
                                    params.putString("ad_format", "native interstitial");
                                    params.putInt("precision_type", precisionType);

                                    FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", params);
                                    FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", params);

                                    new RecordRevenueTask().execute(price);

                                    // Remembered for the choice between the two ad types in
                                    // showAd.
                                    mNativePrice = price;
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @MainThread
    private void destroyCurNativeAd() {
        // Releases only the ad currently held; the wrapper stays for the next load.
        if (mNativeAd != null) {
            mNativeAd.destroyCurNativeAD();
        }
    }

    @MainThread
    private void destroyCurNormalAd() {
        if (mNormalAd != null) {
            // Callbacks are detached before the reference is dropped, so the discarded ad can no
            // longer reach this object's flags.
            mNormalAd.setFullScreenContentCallback(null);
            mNormalAd.setOnPaidEventListener(null);

            mNormalAd = null;
        }
    }

    public AppActivity getBindActivity() {
        AdsController controller = mController.get();
        return controller != null ? controller.getBindActivity() : null;
    }

    public AdExecutor getAdThread() {
        AdsController controller = mController.get();
        return controller != null ? controller.getAdThread() : null;
    }

    /**
     * A collected controller counts as destroyed, so every callback becomes a no-op once destroy
     * clears the reference.
     */
    public boolean isDestroyed() {
        AdsController controller = mController.get();
        return controller == null || controller.isDestroyed();
    }

    /**
     * The controller must outlive its use here, because only a weak reference is kept.
     */
    public AdsInterstitial(@NonNull AdsController controller) {
        mController = new WeakReference<>(controller);
    }

    @MainThread
    private void doLoadNativeAd() {
        // Runs on the UI thread via loadNativeAd, and any exception thrown while starting the
        // request is swallowed.
        if (!isDestroyed()) {
            try {
                createNativeAdIfNeeded();
                AppActivity activity = getBindActivity();
                if (activity != null && mNativeAd != null) {
                    mNativeAd.loadAd(activity);

                    FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_1", "req_native");
                }
            } catch (Exception ignored) {
            }
        }
    }

    @MainThread
    private void doLoadNormalAd() {
        if (!isDestroyed()) {
            try {
                Context context = getBindActivity();
                if (context != null) {
                    AdRequest request = new AdRequest.Builder().build();
                    // The ad unit id is read from the app's string resources, and the callback
                    // below handles the result.
                    InterstitialAd.load(context, context.getString(R.string.admob_interstitial_id), request, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            if (!isDestroyed()) {
                                try {
                                    mNormalAdReloadTimes = 0;
                                    mIsNormalAdLoading.set(false);
                                    mIsNormalAdLoaded.set(true);
                                    mNormalAd = ad;

                                    // Dismissal and show failure are handled the same way: the ad
                                    // is discarded, a reload follows after one second, and
                                    // FunctionLibrary is told the ad closed.
                                    mNormalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdClicked() {
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            mShowingAd.set(false);

                                            if (!isDestroyed()) {
                                                destroyCurNormalAd();
                                                delayLoadNormalAd(1000L);

                                                FunctionLibrary.onInterstitialAdClosed();
                                            }
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError err) {
                                            mShowingAd.set(false);

                                            if (!isDestroyed()) {
                                                destroyCurNormalAd();
                                                delayLoadNormalAd(1000L);

                                                FunctionLibrary.onInterstitialAdClosed();
                                            }
                                        }

                                        @Override
                                        public void onAdImpression() {
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                        }
                                    });

                                    // Does the same revenue bookkeeping as the native listener,
                                    // but on whatever thread the library delivers the event,
                                    // without a move to the UI thread.
                                    mNormalAd.setOnPaidEventListener(new OnPaidEventListener() {
                                        @Override
                                        public void onPaidEvent(@NonNull AdValue value) {
                                            try {
                                                Bundle params = new Bundle();
                                                double price = value.getValueMicros() / 1000000D;
                                                params.putDouble("value", price);
                                                params.putString("currency", "USD");
                                                params.putString("ad_format", "interstitial");
                                                params.putInt("precision_type", value.getPrecisionType());

                                                FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", params);
                                                FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", params);

                                                new RecordRevenueTask().execute(price);

                                                mNormalPrice = price;
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });

                                    FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_2", "req_normal_suc");
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError err) {
                            if (!isDestroyed()) {
                                mIsNormalAdLoading.set(false);

                                // Mirrors the native failure handling: internal errors wait for
                                // the network, and other errors retry up to three times.
                                if (err.getCode() == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                                    mNormalAdReloadTimes = 0;

                                    listenNetwork();
                                } else {
                                    if (mNormalAdReloadTimes < MAX_RELOAD_TIMES) {
                                        ++mNormalAdReloadTimes;

                                        // exponential backoff before retrying
                                        // Same 4000/8000/16000 ms schedule as the native path.
                                        delayLoadNormalAd((long) Math.pow(2D, (mNormalAdReloadTimes + 1)) * 1000L);
                                    } else {
                                        mNormalAdReloadTimes = 0;
                                    }
                                }
                            }
                        }
                    });

                    FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_1", "req_normal");
                }
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isAdLoaded() {
        return mIsNativeAdLoaded.get() || mIsNormalAdLoaded.get();
    }

    /**
     * compareAndSet activates the network watch once per waiting period, even when both ad types
     * fail with internal errors.
     */
    private void listenNetwork() {
        if (!isDestroyed()) {
            AdExecutor executor = getAdThread();
            if (executor != null && mOnListenNetwork.compareAndSet(false, true)) {
                executor.execute(NetworkManager.getInstance()::activate);
            }
        }
    }

    /**
     * Moves from the executor thread to the UI thread, where doLoadNativeAd runs; the weak
     * reference stops the queued task from keeping this object alive.
     */
    private void loadNativeAd() {
        if (!isDestroyed()) {
            Activity activity = getBindActivity();
            if (activity != null) {
                final WeakReference<AdsInterstitial> ref = new WeakReference<>(this);
                activity.runOnUiThread(() -> {
                    AdsInterstitial interstitial = ref.get();
                    if (interstitial != null) {
                        interstitial.doLoadNativeAd();
                    }
                });
            }
        }
    }

    private void loadNormalAd() {
        if (!isDestroyed()) {
            Activity activity = getBindActivity();
            if (activity != null) {
                final WeakReference<AdsInterstitial> ref = new WeakReference<>(this);
                activity.runOnUiThread(() -> {
                    AdsInterstitial interstitial = ref.get();
                    if (interstitial != null) {
                        interstitial.doLoadNormalAd();
                    }
                });
            }
        }
    }

    /**
     * Acts only if listenNetwork armed the flag. Clearing it first lets the delayLoad calls below
     * pass their network check, and the two loads are staggered by one second.
     */
    public void onNetworkAvailable() {
        if (mOnListenNetwork.compareAndSet(true, false)) {
            AdExecutor executor = getAdThread();
            if (executor != null) {
                executor.execute(NetworkManager.getInstance()::inactivate);
            }

            delayLoadNativeAd(1000L);
            delayLoadNormalAd(2000L);
        }
    }

    @MainThread
    private boolean showNativeAd() {
        boolean shown = false;

        AppActivity activity = getBindActivity();
        if (activity != null) {
            // compareAndSet consumes the loaded flag, so a second show call cannot display the
            // same ad twice; the flag stays clear until the next successful load.
            if (mNativeAd != null && mIsNativeAdLoaded.compareAndSet(true, false)) {
                mShowingAd.set(true);
                mNativeAd.show(activity);

                shown = true;
            }
        }

        return shown;
    }

    @MainThread
    private boolean showNormalAd() {
        boolean shown = false;

        AppActivity activity = getBindActivity();
        if (activity != null) {
            if (mNormalAd != null && mIsNormalAdLoaded.compareAndSet(true, false)) {
                mShowingAd.set(true);
                mNormalAd.show(activity);

                shown = true;
            }
        }

        return shown;
    }

    /**
     * The guards must pass in order: the controller is alive, no network wait is active, no ad of
     * this type is loaded, and the loading flag is claimed. Only then is a load scheduled after ms
     * milliseconds.
     */
    public void delayLoadNativeAd(long ms) {
        if (!isDestroyed()) {
            if (!mOnListenNetwork.get()) {
                if (!mIsNativeAdLoaded.get()) {
                    if (mIsNativeAdLoading.compareAndSet(false, true)) {
                        AdExecutor executor = getAdThread();
                        if (executor != null) {
                            final WeakReference<AdsInterstitial> ref = new WeakReference<>(this);
                            executor.schedule(() -> {
                                AdsInterstitial interstitial = ref.get();
                                if (interstitial != null) {
                                    interstitial.loadNativeAd();
                                }
                            }, ms);
                        }
                    }
                }
            }
        }
    }

    public void delayLoadNormalAd(long ms) {
        if (!isDestroyed()) {
            if (!mOnListenNetwork.get()) {
                if (!mIsNormalAdLoaded.get()) {
                    if (mIsNormalAdLoading.compareAndSet(false, true)) {
                        AdExecutor executor = getAdThread();
                        if (executor != null) {
                            final WeakReference<AdsInterstitial> ref = new WeakReference<>(this);
                            executor.schedule(() -> {
                                AdsInterstitial interstitial = ref.get();
                                if (interstitial != null) {
                                    interstitial.loadNormalAd();
                                }
                            }, ms);
                        }
                    }
                }
            }
        }
    }

    @MainThread
    public void destroy() {
        try {
            // Clearing the controller reference first makes isDestroyed true, so any callback
            // firing during or after teardown does nothing.
            mController.clear();

            mIsNativeAdLoaded.set(false);
            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }

            mIsNormalAdLoaded.set(false);
            destroyCurNormalAd();

            // An ad still on screen will not report its close through this object, so AdsManager
            // is flagged to send that close notification on the next warm start.
            if (mShowingAd.compareAndSet(true, false)) {
                AdsManager.getInstance().setForceCloseInterstitialAd(true);
            }
        } catch (Exception ignored) {
        }
    }

    @MainThread
    public void pause() {

    }

    @MainThread
    public void resume() {

    }

    @MainThread
    public void showAd() {
        try {
            if (getBindActivity() != null) {
                // When both are ready, a type whose last paid price is still zero goes first, with
                // native checked before normal; otherwise native wins ties and higher prices. For
                // example, native 0.002 and normal 0.003 are both nonzero, and 0.002 >= 0.003
                // fails, so the normal ad is shown.
                if (mIsNativeAdLoaded.get() && mIsNormalAdLoaded.get()) {
                    if (mNativePrice == 0D && showNativeAd()) {
                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_native");
                        return;
                    }

                    if (mNormalPrice == 0D && showNormalAd()) {
                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_normal");
                        return;
                    }

                    if (mNativePrice >= mNormalPrice && showNativeAd()) {
                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_native");
                        return;
                    }

                    if (showNormalAd()) {
                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_normal");
                        return;
                    }
                } else {
                    // With only one type ready, or none, native is tried first and then normal.
                    if (showNativeAd()) {
                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_native");
                        return;
                    }

                    if (showNormalAd()) {
                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_normal");
                        return;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Reached when nothing was shown or an exception occurred, so FunctionLibrary still gets a
        // close notification.
        FunctionLibrary.onInterstitialAdClosed();
    }
}
