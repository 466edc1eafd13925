/*
 * Shows an anchored adaptive AdMob banner inside a bottom-centred FrameLayout added over the bound
 * activity's content. initialize adds the container and a global-layout listener; the first layout
 * pass calls onContainerReady, which builds the AdView sized to the current width and loads it.
 * When an ad loads, its pixel height is stored and reported through FunctionLibrary if it changed.
 * Paid events are logged to Firebase and recorded as revenue. The owning AdsController is held
 * weakly, and a cleared or destroyed controller makes the banner treat itself as destroyed.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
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

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.AppActivity;

public class AdsBanner {
    /**
     * Held weakly so the banner does not keep its controller alive. destroy clears it, which makes
     * isDestroyed true from then on.
     */
    private final WeakReference<AdsController> mController;

    private AdView mBanner;
    private FrameLayout mContainerView;
    /**
     * Kept so destroy can unregister it. It stays registered after the banner is built, and
     * mContainerReady stops repeat builds.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mContainerLayoutListener;

    /**
     * Remembered so a banner created later starts in the last requested state.
     */
    private boolean mBannerVisible = true;
    private AdSize mBannerSize = AdSize.BANNER;
    /**
     * Zero until the first ad loads and again after destroy. Atomic so getHeight can read it from
     * any thread.
     */
    private final AtomicInteger mBannerHeight = new AtomicInteger(0);
    private boolean mContainerReady;

    public AdsBanner(@NonNull AdsController controller) {
        mController = new WeakReference<>(controller);
    }

    @MainThread
    public void initialize() {
        Activity bindActivity = getBindActivity();
        if (bindActivity != null) {
            try {
                mContainerView = new FrameLayout(bindActivity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                bindActivity.addContentView(mContainerView, lp);

                // The banner is created once the container has been laid out.
                WeakReference<AdsBanner> reference = new WeakReference<>(this);
                mContainerLayoutListener = () -> {
                    AdsBanner adsBanner = reference.get();
                    if (adsBanner != null) {
                        adsBanner.onContainerReady();
                    }
                };
                mContainerView.getViewTreeObserver().addOnGlobalLayoutListener(mContainerLayoutListener);
            } catch (Exception ignored) {
            }
        }
    }

    @MainThread
    public void pause() {
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    @MainThread
    public void resume() {
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    @MainThread
    public void destroy() {
        try {
            // Clearing the controller first makes isDestroyed true, so a late layout or ad-loaded
            // callback stops early.
            mController.clear();

            if (mBanner != null) {
                // The paid listener is detached before destroy, so no revenue is logged from the
                // torn-down view.
                mBanner.setOnPaidEventListener(null);
                mBanner.destroy();
                mBanner = null;
            }

            if (mContainerView != null) {
                if (mContainerLayoutListener != null) {
                    mContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(mContainerLayoutListener);
                }

                // The empty container stays in the activity's content view; only its children are
                // removed.
                mContainerView.removeAllViews();
            }

            mContainerView = null;
            mContainerLayoutListener = null;
            mBannerHeight.set(0);
        } catch (Exception ignored) {
        }
    }

    public AppActivity getBindActivity() {
        AdsController controller = mController.get();
        if (controller != null) {
            return controller.getBindActivity();
        }

        return null;
    }

    public int getHeight() {
        return mBannerHeight.get();
    }

    public boolean isDestroyed() {
        AdsController controller = mController.get();
        if (controller != null) {
            return controller.isDestroyed();
        }

        // A cleared or collected controller counts as destroyed.
        return true;
    }

    @MainThread
    public void setVisible(boolean visible) {
        if (mBannerVisible == visible) {
            return;
        }

        mBannerVisible = visible;
        if (mBanner != null) {
            mBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @MainThread
    private void onContainerReady() {
        if (isDestroyed()) {
            return;
        }

        // Global layout fires on every layout pass; this flag makes only the first pass build the
        // banner.
        if (mContainerReady) {
            return;
        }

        mContainerReady = true;

        createBanner();
    }

    @MainThread
    private void createBanner() {
        if (isDestroyed()) {
            return;
        }

        Context activity = getBindActivity();
        if (activity == null) {
            return;
        }

        try {
            mBanner = new AdView(activity);
            mContainerView.addView(mBanner);

            mBanner.setBackgroundColor(Color.TRANSPARENT);
            mBanner.setAdUnitId(activity.getString(R.string.admob_banner_id));
            mBannerSize = getBannerSize();
            mBanner.setAdSize(mBannerSize);
            mBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mBanner.setVisibility(mBannerVisible ? View.VISIBLE : View.GONE);
            mBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                }

                @Override
                public void onAdLoaded() {
                    if (isDestroyed()) {
                        return;
                    }

                    AppActivity bindActivity = getBindActivity();
                    if (bindActivity == null) {
                        return;
                    }

                    try {
                        // Example: a 50 dp tall size at density 3.0 gives 150 pixels. The game is
                        // told only when this differs from the stored height, so reloads at the
                        // same size send nothing.
                        int newHeight = mBannerSize.getHeightInPixels(bindActivity);
                        int oldHeight = mBannerHeight.getAndSet(newHeight);
                        if (oldHeight != newHeight) {
                            FunctionLibrary.updateBannerHeight(newHeight);
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdImpression() {
                }
            });
            mBanner.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    try {
                        Bundle params = new Bundle();
                        // Converts micros to currency units: 12500 micros becomes 0.0125. The same
                        // bundle is sent with both events.
                        double value = adValue.getValueMicros() / 1000000.0;
                        params.putDouble("value", value);
                        params.putString("currency", "USD");
                        params.putString("ad_format", "banner");
                        params.putInt("precision_type", adValue.getPrecisionType());
                        FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", params);
                        FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", params);

                        new RecordRevenueTask().execute(value);
                    } catch (Exception ignored) {
                    }
                }
            });
            mBanner.loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }
    }

    @MainThread
    private AdSize getBannerSize() {
        AdSize adSize = AdSize.BANNER;

        AppActivity bindActivity = getBindActivity();
        if (bindActivity != null) {
            try {
                Resources resources = bindActivity.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();

                int width = displayMetrics.widthPixels;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    WindowMetrics windowMetrics = bindActivity.getWindowManager().getCurrentWindowMetrics();
                    Rect bounds = windowMetrics.getBounds();
                    width = bounds.width();
                }

                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(bindActivity, (int) (width / displayMetrics.density));
            } catch (Exception ignored) {
            }
        }

        return adSize;
    }
}
