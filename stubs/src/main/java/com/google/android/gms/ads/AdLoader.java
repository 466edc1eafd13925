// Stand-in for the Google Mobile Ads SDK: loads native ads. loadAd asks StandInAdServer; the
// native ad or the error arrives later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Context mContext;
    private final String mAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener mNativeAdListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mContext = builder.mContext;
        mAdUnitId = builder.mAdUnitId;
        mNativeAdListener = builder.mNativeAdListener;
        mAdListener = builder.mAdListener;
    }

    public void loadAd(AdRequest request) {
        // The error comes from StandInAdServer's local checks at the moment of the call; the
        // request argument is ignored and nothing is sent to an ad server.
        LoadAdError error = StandInAdServer.check(mContext, mAdUnitId);
        StandInAdServer.post(() -> {
            if (error != null) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(error);
                }
                return;
            }
            if (mNativeAdListener != null) {
                mNativeAdListener.onNativeAdLoaded(new NativeAd(mAdUnitId));
            }
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeAdListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
