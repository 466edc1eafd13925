// Stand-in for the MyTarget (VK Ads) SDK: a rewarded ad for one slot. load answers later on the
// main thread; a loaded ad can be shown once, reporting display, reward and dismiss.
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.Requests;
import com.my.target.common.models.IAdLoadingError;

public class RewardedAd {
    private final int mSlotId;
    private final Context mContext;
    private RewardedAdListener mListener = null;
    private boolean mLoaded = false;
    private boolean mDestroyed = false;

    public RewardedAd(int slotId, Context context) {
        mSlotId = slotId;
        mContext = context;
    }

    public void setListener(RewardedAdListener listener) {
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
        });
        Requests.post(() -> {
            if (mListener != null) mListener.onReward(new Reward("default"), this);
            if (mListener != null) mListener.onDismiss(this);
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }

    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(IAdLoadingError error, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);

        void onDisplay(RewardedAd ad);
    }
}
