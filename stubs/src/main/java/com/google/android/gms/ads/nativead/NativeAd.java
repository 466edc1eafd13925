// Stand-in for the Google Mobile Ads SDK: a loaded native ad. Its assets are the stand-in
// creative's: a headline, a body naming the ad unit, a call to action and a solid icon. The first
// time an ad view shows it, it records an impression and reports its paid value later on the main
// looper.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.StandInAdServer;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable mDrawable;

        Image(Drawable drawable) {
            mDrawable = drawable;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }

    private final String mAdUnitId;
    private OnPaidEventListener mOnPaidEventListener;
    private boolean mImpressionRecorded;
    private boolean mDestroyed;

    /** Made by AdLoader only. */
    public NativeAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "Native ad for " + mAdUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image(new ColorDrawable(Color.rgb(255, 152, 0)));
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void destroy() {
        mDestroyed = true;
        mOnPaidEventListener = null;
    }

    /** Called by NativeAdView when it shows this ad. */
    void recordImpression() {
        if (mImpressionRecorded || mDestroyed) {
            return;
        }
        mImpressionRecorded = true;
        StandInAdServer.post(() -> {
            if (!mDestroyed && mOnPaidEventListener != null) {
                mOnPaidEventListener.onPaidEvent(StandInAdServer.impressionValue());
            }
        });
    }
}
