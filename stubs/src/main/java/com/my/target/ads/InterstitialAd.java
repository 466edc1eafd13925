// Stand-in for the MyTarget (VK Ads) SDK: an interstitial for one slot. load answers later on the
// main thread; a loaded ad can be shown once, reporting display, video completed and dismiss.
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.Requests;
import com.my.target.common.models.IAdLoadingError;

public class InterstitialAd {
    private final int mSlotId;
    private final Context mContext;
    private InterstitialAdListener mListener = null;
    private boolean mLoaded = false;
    private boolean mDestroyed = false;

    public InterstitialAd(int slotId, Context context) {
        mSlotId = slotId;
        mContext = context;
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        Requests.post(() -> {
            if (mDestroyed || mListener == null) return;
            IAdLoadingError error = Requests.check(mContext, mSlotId);
            if (error != null) {
                mListener.onNoAd(error, this);
            } else {
                mLoaded = true;
                mListener.onLoad(this);
            }
        });
    }

    /** Does nothing unless a load has succeeded and the ad has not been shown yet. */
    public void show() {
        if (!mLoaded || mDestroyed) return;
        mLoaded = false;
        Requests.post(() -> {
            if (mListener != null) mListener.onDisplay(this);
            if (mListener != null) mListener.onVideoCompleted(this);
        });
        Requests.post(() -> {
            if (mListener != null) mListener.onDismiss(this);
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(IAdLoadingError error, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }
}
