// Stand-in for the Google Mobile Ads SDK: a banner view. loadAd asks StandInAdServer; a filled
// banner takes its size's height, reports loaded and an impression with its paid value, all
// later on the main looper. A destroyed view reports nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;
    private OnPaidEventListener mOnPaidEventListener;
    private boolean mPaused;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (mDestroyed) {
            return;
        }
        // A missing ad size arrives as an invalid-request error through the listener, whereas the
        // real AdView throws IllegalStateException when the size or ad unit id is unset.
        LoadAdError error = mAdSize == null
                ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad size is not set", "com.google.android.gms.ads")
                : StandInAdServer.check(getContext(), mAdUnitId);
        StandInAdServer.post(() -> {
            if (mDestroyed) {
                return;
            }
            if (error != null) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(error);
                }
                return;
            }
            showCreative();
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            StandInAdServer.post(() -> {
                if (mDestroyed) {
                    return;
                }
                if (mAdListener != null) {
                    mAdListener.onAdImpression();
                }
                if (mOnPaidEventListener != null) {
                    mOnPaidEventListener.onPaidEvent(StandInAdServer.impressionValue());
                }
            });
        });
    }

    /** The stand-in's creative: one solid strip of the banner's size with a label. */
    private void showCreative() {
        removeAllViews();
        TextView creative = new TextView(getContext());
        creative.setText("Test banner");
        creative.setGravity(Gravity.CENTER);
        creative.setTextColor(Color.WHITE);
        creative.setBackgroundColor(Color.rgb(30, 136, 229));
        addView(creative, new LayoutParams(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()), Gravity.CENTER));
    }

    /**
     * This only stores the flag, which nothing here reads; the real AdView pauses its extra
     * processing.
     */
    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void destroy() {
        mDestroyed = true;
        mAdListener = null;
        mOnPaidEventListener = null;
        removeAllViews();
    }
}
