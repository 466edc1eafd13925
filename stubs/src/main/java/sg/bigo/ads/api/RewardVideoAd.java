// Stand-in for the Bigo Ads SDK: a loaded rewarded video. It can be shown once, on a live
// activity; showing reports opened and impression, then the reward, then closed, each later on
// the main thread.
package sg.bigo.ads.api;

import android.app.Activity;

public class RewardVideoAd {
    private RewardAdInteractionListener mListener = null;
    private boolean mUsed = false;

    RewardVideoAd() {
    }

    public void setAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        final boolean fails = mUsed || activity == null || activity.isFinishing() || activity.isDestroyed();
        mUsed = true;
        if (fails) {
            Requests.post(() -> {
                if (mListener != null) mListener.onAdError(new AdError(AdError.ERROR_CODE_AD_EXPIRED, "Ad cannot be shown"));
            });
            return;
        }
        Requests.post(() -> {
            if (mListener != null) mListener.onAdOpened();
            if (mListener != null) mListener.onAdImpression();
        });
        Requests.post(() -> {
            if (mListener != null) mListener.onAdRewarded();
            if (mListener != null) mListener.onAdClosed();
        });
    }

    public void destroy() {
        mUsed = true;
        mListener = null;
    }
}
