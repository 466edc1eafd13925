/*
 * Keeps up to two interstitial ads ready, one built through NativeAdWrapper and one standard
 * InterstitialAd, and shows whichever is loaded, preferring the kind whose last paid event
 * reported the higher value. Each kind has its own reload counter, pending flag, loaded flag and
 * last price. delayLoad* sets the pending flag and schedules a load on the ad thread, the load
 * callbacks clear it and set the loaded flag, and show* consumes the loaded flag. An
 * internal-error failure stops all scheduling until onNetworkAvailable is called, while other
 * failures retry with growing delays.
 */
package com.belvirex.toolkit;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.AnyThread;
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
import com.google.common.util.concurrent.AtomicDouble;
import com.belvirex.toolkit.AdNative.NativeAdListener;
import com.belvirex.toolkit.AdNative.NativeAdWrapper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.AppActivity;

public class InterstitialController {
    /**
     * Number of retries after a non-internal load failure before giving up until another load is
     * requested from outside; see the backoff trace in the native onAdFailedToLoad.
     */
    final private int MAX_RELOAD_TIMES = 3;

    private NativeAdWrapper mNativeAd = null;
    /**
     * Counts consecutive non-internal native load failures; reset to zero on success, on an
     * internal error, when the retries run out, and by destroy().
     */
    final private AtomicInteger NATIVE_AD_RELOAD_TIMES = new AtomicInteger(0);
    /**
     * True from the moment a native load is scheduled until its callback arrives or the load
     * cannot start; the compareAndSet in delayLoadNativeAd relies on it so a second call cannot
     * schedule another load while one is pending.
     */
    final private AtomicBoolean NATIVE_AD_WAITING_AND_LOADING = new AtomicBoolean(false);
    /**
     * Set when a native ad is ready and consumed by showNative, so one loaded ad is shown at most
     * once; while it is set, delayLoadNativeAd schedules nothing.
     */
    final private AtomicBoolean NATIVE_AD_LOADED = new AtomicBoolean(false);
    /**
     * Value in currency units from the latest native paid event, used by showAd to choose between
     * kinds; zero until a paid event arrives and again after destroy().
     */
    final private AtomicDouble NATIVE_PRICE = new AtomicDouble(0.0);

    /**
     * Same roles as the native fields above, for the standard interstitial; mNormalAd is replaced
     * on each successful load and dropped by destroyCurNormalAd.
     */
    private InterstitialAd mNormalAd = null;
    final private AtomicInteger NORMAL_AD_RELOAD_TIMES = new AtomicInteger(0);
    final private AtomicBoolean NORMAL_AD_WAITING_AND_LOADING = new AtomicBoolean(false);
    final private AtomicBoolean NORMAL_AD_LOADED = new AtomicBoolean(false);
    final private AtomicDouble NORMAL_PRICE = new AtomicDouble(0.0);

    /**
     * Code of the latest load failure of either kind; -1 means no failure since construction or
     * the last destroy().
     */
    final private AtomicInteger mLoadAdError = new AtomicInteger(-1);

    /**
     * Set while waiting for connectivity after an internal-error failure; both delayLoad methods
     * ignore every request until onNetworkAvailable clears it.
     */
    final private AtomicBoolean ON_LISTEN_NETWORK = new AtomicBoolean(false);

    public InterstitialController() { }

    @MainThread
    private void createNativeIfNeeded() {
        // The wrapper is built once and kept; destroy() only discards its current ad, so later
        // loads reuse the same wrapper and listener.
        if (mNativeAd == null) {
            mNativeAd = new NativeAdWrapper("Native_Interstitial", false, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new NativeAdListener() {
                @Override
                public void onAdClosed() {
                    // Notifies the game first, then discards the shown ad and schedules the next
                    // load after one second; NATIVE_AD_LOADED was already cleared by showNative,
                    // so it does not block delayLoadNativeAd.
                    FunctionLibrary.onInterstitialAdClosed();

                    destroyCurNativeAd();

                    delayLoadNativeAd(1000);
                }

                @Override
                public void onAdLoaded(@NonNull NativeAd nativeAd) {
                    // The wrapper keeps the loaded ad; the reload count and pending flag are reset
                    // so the next failure starts the backoff from the beginning.
                    if (mNativeAd != null) {
                        mNativeAd.setCurNativeAd(nativeAd);
                    }
                    NATIVE_AD_RELOAD_TIMES.set(0);
                    NATIVE_AD_WAITING_AND_LOADING.set(false);
                    NATIVE_AD_LOADED.set(true);

                    FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_2", "req_native_suc");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Cleared before any retry, because delayLoadNativeAd only schedules when it
                    // can switch this flag from false to true.
                    NATIVE_AD_WAITING_AND_LOADING.set(false);

                    // An internal error starts a wait for connectivity instead of retrying; while
                    // waiting, delayLoad calls for both kinds do nothing.
                    if (loadAdError.getCode() == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                        NATIVE_AD_RELOAD_TIMES.set(0);

                        listenNetwork();
                    } else {
                        // getAndIncrement compares the old count, but the delay uses the new one:
                        // failures with old counts 0, 1 and 2 retry after 2^2, 2^3 and 2^4
                        // seconds, that is 4000, 8000 and 16000 ms, and the next failure (old
                        // count 3) resets the counter and stops retrying.
                        if (NATIVE_AD_RELOAD_TIMES.getAndIncrement() < MAX_RELOAD_TIMES) {
                            long delayTime = (long) Math.pow(2.0, NATIVE_AD_RELOAD_TIMES.get() + 1) * 1000;
                            delayLoadNativeAd(delayTime);
                        } else {
                            NATIVE_AD_RELOAD_TIMES.set(0);
                        }
                    }

                    // Recorded after the retry decision, so getLoadAdError reports the latest
                    // failure of either ad kind.
                    mLoadAdError.set(loadAdError.getCode());
                }

                @Override
                public void onPaidEvent(int precisionType, long valueMicros, String currencyCode) {
                    // Bookkeeping runs on the UI thread; an exception there is swallowed, and
                    // because the price is stored last it then stays unchanged.
                    GlobalExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                // Converts micros to currency units, so 1500 micros becomes
                                // 0.0015; the same number is logged, passed to RecordRevenueTask
                                // and stored as the native price.
                                double dValue = valueMicros / 1000000.0d;
                                bundle.putDouble("value", dValue);
                                bundle.putString("currency", "USD");
                                bundle.putString("ad_format", "native interstitial");
                                bundle.putInt("precision_type", precisionType);
                                FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", bundle);
                                FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", bundle);

                                new RecordRevenueTask().execute(dValue);

                                NATIVE_PRICE.set(dValue);
                            } catch (Exception e) { }
                        }
                    });
                }
            });
        }
    }

    @MainThread
    private void destroyCurNativeAd() {
        // Only the wrapper's current ad is destroyed; the wrapper itself stays for reuse.
        if (mNativeAd != null) {
            mNativeAd.destroyCurNativeAD();
        }
    }

    @MainThread
    private void destroyCurNormalAd() {
        if (mNormalAd != null) {
            // Both callbacks are detached before the reference is dropped, so the discarded ad no
            // longer reports into this controller.
            mNormalAd.setFullScreenContentCallback(null);
            mNormalAd.setOnPaidEventListener(null);
            mNormalAd = null;
        }
    }

    private void listenNetwork() {
        // compareAndSet makes activate run once per wait, even when both kinds fail with an
        // internal error; onNetworkAvailable ends the wait.
        if (ON_LISTEN_NETWORK.compareAndSet(false, true)) {
            GlobalExecutor.runOnAdThread(NetworkManager.getInstance()::activate);
        }
    }

    @MainThread
    private void loadNativeAd() {
        // Runs as the task scheduled by delayLoadNativeAd with the pending flag already set; every
        // path that sends no request clears it, or later delayLoad calls would be ignored until
        // destroy().
        try {
            createNativeIfNeeded();

            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null && mNativeAd != null) {
                mNativeAd.loadAd(activity);

                // Logged once the request has been started; the matching success event is logged
                // in onAdLoaded.
                FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_1", "req_native");
            } else {
                // No request, so no callback clears the pending flag: it is cleared here.
                NATIVE_AD_WAITING_AND_LOADING.set(false);
            }
        } catch (Exception e) {
            NATIVE_AD_WAITING_AND_LOADING.set(false);
        }
    }

    @MainThread
    private void loadNormalAd() {
        // Same contract as loadNativeAd: the pending flag is set on entry and must be cleared on
        // every path that sends no request.
        try {
            Context context = FunctionLibrary.getAppActivity();
            if (context != null) {
                // The ad unit id comes from a string resource, and the result arrives later
                // through the callback below.
                InterstitialAd.load(context, context.getString(R.string.admob_interstitial_id),
                        new AdRequest.Builder().build(),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                try {
                                    NORMAL_AD_RELOAD_TIMES.set(0);
                                    NORMAL_AD_WAITING_AND_LOADING.set(false);
                                    NORMAL_AD_LOADED.set(true);

                                    // Stored so showNormal can show it; the callbacks attached
                                    // next are removed again by destroyCurNormalAd.
                                    mNormalAd = interstitialAd;

                                    mNormalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdClicked() {
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Dismissal and failure to show are handled alike:
                                            // notify the game, discard the ad and load another
                                            // after one second.
                                            FunctionLibrary.onInterstitialAdClosed();

                                            destroyCurNormalAd();

                                            delayLoadNormalAd(1000);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            FunctionLibrary.onInterstitialAdClosed();

                                            destroyCurNormalAd();

                                            delayLoadNormalAd(1000);
                                        }

                                        @Override
                                        public void onAdImpression() {
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                        }
                                    });

                                    mNormalAd.setOnPaidEventListener(new OnPaidEventListener() {
                                        @Override
                                        public void onPaidEvent(@NonNull AdValue adValue) {
                                            GlobalExecutor.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Bundle bundle = new Bundle();
                                                        // Same conversion and reporting as the native paid
                                                        // event, stored in NORMAL_PRICE for showAd.
                                                        double dValue = adValue.getValueMicros() / 1000000.0d;
                                                        bundle.putDouble("value", dValue);
                                                        bundle.putString("currency", "USD");
                                                        bundle.putString("ad_format", "interstitial");
                                                        bundle.putInt("precision_type", adValue.getPrecisionType());

                                                        FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", bundle);
                                                        FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", bundle);

                                                        new RecordRevenueTask().execute(dValue);

                                                        NORMAL_PRICE.set(dValue);
                                                    } catch (Exception e) { }
                                                }
                                            });
                                        }
                                    });

                                    FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_2", "req_normal_suc");
                                } catch (Exception e) { }
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Same retry rules as the native failure handler: retries after
                                // 4000, 8000 and 16000 ms, then stop; an internal error waits for
                                // connectivity instead.
                                NORMAL_AD_WAITING_AND_LOADING.set(false);

                                if (loadAdError.getCode() == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                                    NORMAL_AD_RELOAD_TIMES.set(0);

                                    listenNetwork();
                                } else {
                                    if (NORMAL_AD_RELOAD_TIMES.getAndIncrement() < MAX_RELOAD_TIMES) {
                                        long delayTime = (long) Math.pow(2.0, NORMAL_AD_RELOAD_TIMES.get() + 1) * 1000;
                                        delayLoadNormalAd(delayTime);
                                    } else {
                                        NORMAL_AD_RELOAD_TIMES.set(0);
                                    }
                                }

                                mLoadAdError.set(loadAdError.getCode());
                            }
                        }
                );

                FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_1", "req_normal");
            } else {
                NORMAL_AD_WAITING_AND_LOADING.set(false);
            }
        } catch (Exception e) {
            NORMAL_AD_WAITING_AND_LOADING.set(false);
        }
    }

    @MainThread
    private boolean showNative() {
        AppActivity activity = FunctionLibrary.getAppActivity();
        // The loaded flag is tested last and consumed by compareAndSet, so it stays set when there
        // is no activity or no wrapper and that ad can still be shown later.
        if (activity != null && mNativeAd != null && NATIVE_AD_LOADED.compareAndSet(true, false)) {
            mNativeAd.show(activity);
            return true;
        }
        return false;
    }

    @MainThread
    private boolean showNormal() {
        AppActivity activity = FunctionLibrary.getAppActivity();

        if (activity != null && mNormalAd != null && NORMAL_AD_LOADED.compareAndSet(true, false)) {
            mNormalAd.show(activity);
            return true;
        }
        return false;
    }

    /**
     * Schedules at most one load, and only when no network wait is active, no ad of this kind is
     * loaded and no load is pending. The pending flag is cleared by the load callbacks, by
     * destroy(), or when the scheduled load cannot start.
     */
    @AnyThread
    public void delayLoadNativeAd(long delayMillis) {
        if (!ON_LISTEN_NETWORK.get() && !NATIVE_AD_LOADED.get() && NATIVE_AD_WAITING_AND_LOADING.compareAndSet(false, true)) {
            GlobalExecutor.scheduleOnAdThread(this::loadNativeAd, delayMillis, true);
        }
    }

    @AnyThread
    public void delayLoadNormalAd(long delayMillis) {
        // Same gating as delayLoadNativeAd, using the standard-ad flags.
        if (!ON_LISTEN_NETWORK.get() && !NORMAL_AD_LOADED.get() && NORMAL_AD_WAITING_AND_LOADING.compareAndSet(false, true)) {
            GlobalExecutor.scheduleOnAdThread(this::loadNormalAd, delayMillis, true);
        }
    }

    @MainThread
    public void destroy() {
        // Discards both current ads and resets every per-kind counter, flag and price;
        // ON_LISTEN_NETWORK and the native wrapper are left as they are.
        destroyCurNormalAd();
        destroyCurNativeAd();

        NORMAL_AD_RELOAD_TIMES.set(0);
        NORMAL_AD_WAITING_AND_LOADING.set(false);
        NORMAL_AD_LOADED.set(false);
        NORMAL_PRICE.set(0.0);

        NATIVE_AD_RELOAD_TIMES.set(0);
        NATIVE_AD_WAITING_AND_LOADING.set(false);
        NATIVE_AD_LOADED.set(false);
        NATIVE_PRICE.set(0.0);

        mLoadAdError.set(-1);
    }

    public int getLoadAdError() { return mLoadAdError.get(); }

    public boolean isAdLoaded() {
        // True when either kind is ready; showAd still falls back to the close notification if no
        // activity is available.
        if (NATIVE_AD_LOADED.get()) {
            return true;
        }
        if (NORMAL_AD_LOADED.get()) {
            return true;
        }
        return false;
    }

    public void onNetworkAvailable() {
        // Acts only while a network wait is active. The flag is cleared before the delayLoad calls
        // because they ignore requests while it is set, and the two kinds are staggered by one
        // second.
        if (ON_LISTEN_NETWORK.compareAndSet(true, false)) {
            GlobalExecutor.runOnAdThread(NetworkManager.getInstance()::inactivate);

            delayLoadNativeAd(1000);
            delayLoadNormalAd(2000);
        }
    }

    @MainThread
    public void showAd() {
        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                // With both loaded, a kind whose price is still zero is tried first, native before
                // standard; otherwise the higher price wins and a tie goes to native. Example:
                // native 0.002 and standard 0.005 fail the first three checks, so the standard ad
                // is shown.
                if (NATIVE_AD_LOADED.get() && NORMAL_AD_LOADED.get()) {
                    if (NATIVE_PRICE.get() == 0.0) {
                        if (showNative()) {
                            FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_native");
                            return;
                        }
                    }
                    if (NORMAL_PRICE.get() == 0.0) {
                        if (showNormal()) {
                            FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_normal");
                            return;
                        }
                    }
                    if (NATIVE_PRICE.get() >= NORMAL_PRICE.get()) {
                        if (showNative()) {
                            FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_native");
                            return;
                        }
                    }
                    if (showNormal()) {
                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_normal");
                        return;
                    }
                } else {
                    // With at most one loaded, native is tried first, then standard; show* returns
                    // false for a kind that is not loaded.
                    if (showNative()) {
                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_native");
                        return;
                    } else if (showNormal()) {
                        FirebaseAnalyticsManager.getInstance().logEventSS("f_interstitial_record", "event_3", "show_normal");
                        return;
                    }
                }
            }
        } catch (Exception e) { }

        // Reached only when nothing was shown, including a missing activity or an exception, so
        // the game still receives its close notification.
        FunctionLibrary.onInterstitialAdClosed();
    }
}
