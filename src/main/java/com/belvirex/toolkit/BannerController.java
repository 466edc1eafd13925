/*
 * Places an adaptive banner ad at the bottom of the activity and tells FunctionLibrary its pixel
 * height. createContainer adds a full-width container and waits for its first global layout, and
 * only then does createBanner build the AdView, size it to the window width in dp and issue one
 * load request. When a load completes, the height is stored and reported only if it changed. Paid
 * events are logged to analytics, with revenue recorded on the UI thread. destroy removes the
 * banner and container and resets the shared flags so the sequence can run again.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.AppActivity;

public class BannerController {
    private final String TAG = "BannerController";
    private FrameLayout m_containerView = null;
    private ViewTreeObserver.OnGlobalLayoutListener m_containerLayoutListener = null;
    private AdView m_banner = null;
    /**
     * Default size, kept if calAdSize fails.
     */
    private AdSize m_adSize = AdSize.BANNER;
    /**
     * Requested visibility, applied when the banner is created and on each change through
     * setBannerVisible.
     */
    private boolean m_bannerVisible = true;
    /**
     * Makes createBanner run once per container even if several layout passes fire before the
     * listener is removed; destroy resets it.
     */
    private final AtomicBoolean INITIAL_CONTAINER_COMPLETE = new AtomicBoolean(false);
    /**
     * Last reported banner height in pixels; 0 means no load since creation or since the last
     * destroy.
     */
    private final AtomicInteger BANNER_HEIGHT = new AtomicInteger(0);

    /**
     * Computes an anchored adaptive size from the width in dp, truncating: 1080 px at density 2.75
     * gives 392 dp. On API 30 and newer the current window bounds width replaces the display
     * width. On any exception m_adSize keeps its previous value.
     */
    private void calAdSize(AppActivity activity) {
        try {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                widthPixels = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
            }
            float density = displayMetrics.density;
            int adWidth = (int) (widthPixels / density);
            m_adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } catch (Exception e) { }
    }

    /**
     * Needs m_containerView from createContainer and runs from that container's layout listener.
     * It adds the AdView to the container, sizes it, applies the stored visibility, attaches
     * listeners and issues a single load.
     */
    @MainThread
    private void createBanner() {
        LogUtils.d(TAG, "create banner on..." + Thread.currentThread().getName() + " thread");
        AppActivity activity = FunctionLibrary.getAppActivity();
        if (activity == null) return;
        try {
            m_banner = new AdView(activity);
            m_containerView.addView(m_banner);
            m_banner.setBackgroundColor(Color.TRANSPARENT);
            m_banner.setAdUnitId(activity.getString(R.string.admob_banner_id));
            calAdSize(activity);
            m_banner.setAdSize(m_adSize);
            // Keeps the ad's child views from taking focus.
            m_banner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            m_banner.setVisibility(m_bannerVisible ? View.VISIBLE : View.GONE);
            m_banner.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdClosed() {
                    // Called when the user is about to return
                    // to the app after tapping on an ad.
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    // Called when an ad request failed.
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when an impression is recorded
                    // for an ad.
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    LogUtils.d(TAG, "onAdLoaded on..." + Thread.currentThread().getName() + " thread");
                    try {
                        if (m_banner != null) {
                            AppActivity activity = FunctionLibrary.getAppActivity();
                            if (activity != null) {
                                // getAndSet returns the old height, so FunctionLibrary hears only
                                // of changes: a first load goes from 0 to, say, 150 and notifies,
                                // while later loads at the same size stay silent.
                                int pixelHeight = m_adSize.getHeightInPixels(activity);
                                int curHeight = BANNER_HEIGHT.getAndSet(pixelHeight);
                                if (curHeight != pixelHeight) {
                                    FunctionLibrary.updateBannerHeight(pixelHeight);
                                }
                            }
                        }
                    } catch (Exception e) { }
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }
            });
            m_banner.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    try {
                        LogUtils.d(TAG, "onPaidEvent on..." + Thread.currentThread().getName() + " thread");
                        Bundle params = new Bundle();
                        // Micros become currency units, so 2500 micros gives 0.0025.
                        double price = adValue.getValueMicros() / 1000000.0;
                        params.putDouble("value", price);
                        params.putString("currency", "USD");
                        params.putString("ad_format", "banner");
                        params.putInt("precision_type", adValue.getPrecisionType());
                        FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", params);
                        FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", params);
                        // Analytics logging runs on the callback's thread; only revenue recording
                        // is posted to the UI thread.
                        GlobalExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new RecordRevenueTask().execute(price);
                            }
                        });
                    } catch (Exception e) { }
                }
            });
            m_banner.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) { }
    }

    /**
     * Adds a full-width container pinned to the bottom of the activity content and defers banner
     * creation until the container's first global layout.
     */
    @MainThread
    public void createContainer() {
        try {
            LogUtils.d(TAG, "create banner container on..." + Thread.currentThread().getName() + " thread");
            Activity activity = FunctionLibrary.getAppActivity();
            if (activity == null) return;
            m_containerView = new FrameLayout(activity);
            // Height wraps content, so the container takes the banner's height and nothing more.
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(m_containerView, layoutParams);
            // create the banner once the container has been laid out
            m_containerLayoutListener = () -> {
                if (INITIAL_CONTAINER_COMPLETE.compareAndSet(false, true)) {
                    createBanner();
                    // The listener removes itself once the banner is created, so later layout
                    // passes no longer call it.
                    if (m_containerView != null && m_containerLayoutListener != null) {
                        m_containerView.getViewTreeObserver().removeOnGlobalLayoutListener(m_containerLayoutListener);
                        m_containerLayoutListener = null;
                    }
                }
            };
            m_containerView.getViewTreeObserver().addOnGlobalLayoutListener(m_containerLayoutListener);
        } catch (Exception e) { }
    }

    /**
     * Detaches the paid listener before destroying the AdView, then removes the layout listener
     * and the container. Resetting INITIAL_CONTAINER_COMPLETE lets a later container create a new
     * banner. Resetting BANNER_HEIGHT to 0 makes that banner's first load report its height again.
     */
    @MainThread
    public void destroy() {
        try {
            if (m_banner != null) {
                m_banner.setOnPaidEventListener(null);
                m_banner.destroy();
                m_banner = null;
            }
            if (m_containerView != null) {
                if (m_containerLayoutListener != null) {
                    m_containerView.getViewTreeObserver().removeOnGlobalLayoutListener(m_containerLayoutListener);
                }
                m_containerView.removeAllViews();
                // The next createContainer adds a new container, so this one leaves the activity.
                if (m_containerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) m_containerView.getParent()).removeView(m_containerView);
                }
                m_containerView = null;
            }
            m_containerLayoutListener = null;
            INITIAL_CONTAINER_COMPLETE.set(false);
            BANNER_HEIGHT.set(0);
        } catch (Exception e) { }
    }

    /**
     * Pixel height of the last loaded banner, or 0 before any load or after destroy; a hidden
     * banner still reports its height.
     */
    public int getBannerHeight() {
        int pixelHeight = 0;
        try {
            pixelHeight = BANNER_HEIGHT.get();
        } catch (Exception e) { }
        return pixelHeight;
    }

    /**
     * Forwards the lifecycle to the AdView; nothing happens before the banner is created or after
     * destroy.
     */
    @MainThread
    public void pause() {
        if (m_banner != null) {
            m_banner.pause();
        }
    }

    @MainThread
    public void resume() {
        if (m_banner != null) {
            m_banner.resume();
        }
    }

    /**
     * The value is stored even before the banner exists, and createBanner applies it then; GONE
     * removes the banner from layout, so the wrap-content container collapses.
     */
    @MainThread
    public void setBannerVisible(boolean value) {
        if (m_bannerVisible != value) {
            m_bannerVisible = value;
            if (m_banner != null) {
                m_banner.setVisibility(m_bannerVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
