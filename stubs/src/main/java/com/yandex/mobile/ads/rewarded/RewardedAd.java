// Stand-in for the Yandex Mobile Ads SDK: a loaded rewarded ad. It can be shown once; showing
// reports shown and impression, then the reward, then dismissed, each later on the main thread.
// Tests may make the user close the ad before the reward (setClosedEarlyForTest).
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.Requests;

public class RewardedAd {
    private static volatile boolean sClosedEarly = false;

    private final String mAdUnitId;
    private RewardedAdEventListener mListener = null;
    private boolean mShown = false;

    RewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** Test only: while set, the user closes every shown rewarded ad before it grants the reward. */
    public static void setClosedEarlyForTest(boolean closedEarly) {
        sClosedEarly = closedEarly;
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        final String reason = mShown ? "Ad already shown"
                : (activity == null || activity.isFinishing() || activity.isDestroyed()) ? "No live activity" : null;
        mShown = true;
        if (reason != null) {
            Requests.post(() -> {
                if (mListener != null) mListener.onAdFailedToShow(new AdError(reason));
            });
            return;
        }
        final boolean closedEarly = sClosedEarly;
        Requests.post(() -> {
            if (mListener != null) mListener.onAdShown();
            if (mListener != null) mListener.onAdImpression(new ImpressionData(mAdUnitId));
        });
        Requests.post(() -> {
            if (!closedEarly && mListener != null) mListener.onRewarded(new Reward(1, "reward"));
            if (mListener != null) mListener.onAdDismissed();
        });
    }
}
