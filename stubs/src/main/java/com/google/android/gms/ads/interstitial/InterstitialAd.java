// Stand-in for the Google Mobile Ads SDK: an interstitial ad. load asks StandInAdServer and answers
// later on the main looper. Shown, it reports shown, impression, its paid value and dismissal, one
// after another on the main looper, to the callbacks set at that moment; an ad shows only once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.StandInAdServer;

public class InterstitialAd {
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mOnPaidEventListener;
    private boolean mShown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        LoadAdError error = StandInAdServer.check(context, adUnitId);
        StandInAdServer.post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void show(Activity activity) {
        if (mShown || activity == null || activity.isFinishing()) {
            StandInAdServer.post(() -> {
                if (mCallback != null) {
                    mCallback.onAdFailedToShowFullScreenContent(StandInAdServer.showError(
                            mShown ? "The ad has already been shown" : "No activity to show the ad"));
                }
            });
            return;
        }
        mShown = true;
        StandInAdServer.post(() -> {
            if (mCallback != null) {
                mCallback.onAdShowedFullScreenContent();
            }
            StandInAdServer.post(() -> {
                if (mCallback != null) {
                    mCallback.onAdImpression();
                }
                if (mOnPaidEventListener != null) {
                    mOnPaidEventListener.onPaidEvent(StandInAdServer.impressionValue());
                }
                StandInAdServer.post(() -> {
                    if (mCallback != null) {
                        mCallback.onAdDismissedFullScreenContent();
                    }
                });
            });
        });
    }
}
