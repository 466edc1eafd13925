// Stand-in for the Yandex Mobile Ads SDK: a loaded interstitial. It can be shown once; showing
// reports shown and impression, then dismissed, each later on the main thread.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.Requests;

public class InterstitialAd {
    private final String mAdUnitId;
    private InterstitialAdEventListener mListener = null;
    private boolean mShown = false;

    InterstitialAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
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
        Requests.post(() -> {
            if (mListener != null) mListener.onAdShown();
            if (mListener != null) mListener.onAdImpression(new ImpressionData(mAdUnitId));
        });
        Requests.post(() -> {
            if (mListener != null) mListener.onAdDismissed();
        });
    }
}
