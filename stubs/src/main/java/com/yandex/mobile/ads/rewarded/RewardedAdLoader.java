// Stand-in for the Yandex Mobile Ads SDK: loads rewarded ads and answers later on the main
// thread; a cancelled load never answers.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.Requests;

public class RewardedAdLoader {
    private final Context mContext;
    private RewardedAdLoadListener mListener = null;
    private int mGeneration = 0;

    public RewardedAdLoader(Context context) {
        mContext = context;
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        final int generation = mGeneration;
        final String adUnitId = configuration.getAdUnitId();
        Requests.post(() -> {
            if (generation != mGeneration || mListener == null) return;
            AdRequestError error = Requests.check(mContext, adUnitId);
            if (error != null) {
                mListener.onAdFailedToLoad(error);
            } else {
                // Any request with an ad unit id is filled while a network is up, unlike the
                // Yandex SDK, which can also fail with no fill.
                mListener.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void cancelLoading() {
        ++mGeneration;
    }
}
