/*
 * Loads native ads for one ad unit and shows them over the game's activity. loadAd hands each
 * loaded ad to the listener. The owner then passes it back through setCurNativeAd, and show
 * displays whichever ad is current, so setCurNativeAd must come before show. show inflates a
 * full-screen NativeAdView, fills in the headline, body, icon and call to action, and adds the
 * view on top of the activity's content. The close button removes that view and reports
 * onAdClosed. mListener, mCurNativeAd and mShowingView are the shared state; a null mListener
 * marks the wrapper as destroyed.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Native ads shown full screen over the game, used as interstitial and rewarded sources.
 */
public class AdNative {

    /**
     * Callbacks of one NativeAdWrapper, delivered on the main thread.
     */
    public interface NativeAdListener {
        void onAdLoaded(@NonNull NativeAd nativeAd);

        void onAdFailedToLoad(@NonNull LoadAdError loadAdError);

        void onAdClosed();

        /**
         * The values are passed through unchanged from the ad's AdValue: the precision type, the
         * amount in micros and the currency code.
         */
        void onPaidEvent(int precisionType, long valueMicros, String currencyCode);
    }

    /**
     * Loads native ads for one unit and shows the current one. The owner stores a loaded ad with
     * setCurNativeAd and releases it with destroyCurNativeAD.
     */
    public static class NativeAdWrapper {
        private final String mName;
        private final boolean mRewarded;
        private final String mAdUnitId;
        /**
         * Each callback copies this field into a local and skips its work when it is null, so no
         * callback reaches the owner after destroy().
         */
        private NativeAdListener mListener;
        /**
         * The only ad this wrapper owns. It is destroyed when it is replaced, released or
         * destroyed.
         */
        private NativeAd mCurNativeAd;
        /**
         * This is non-null only while an ad view is attached to the activity. It keeps show from
         * adding a second view.
         */
        private NativeAdView mShowingView;

        public NativeAdWrapper(String name, boolean rewarded, String adUnitId, NativeAdListener listener) {
            mName = name;
            mRewarded = rewarded;
            mAdUnitId = adUnitId;
            mListener = listener;
        }

        /**
         * Requests one native ad. The result arrives through the listener; the loaded ad reports
         * its paid events through onPaidEvent.
         */
        @MainThread
        public void loadAd(Context context) {
            if (context == null || mListener == null) {
                return;
            }
            LogUtils.d(mName, "load native ad " + mAdUnitId);
            AdLoader adLoader = new AdLoader.Builder(context, mAdUnitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                            NativeAdListener listener = mListener;
                            if (listener == null) {
                                // Destroyed while loading: nobody will show or release it.
                                nativeAd.destroy();
                                return;
                            }
                            // The listener is read again on each paid event, so paid events stop
                            // being reported once destroy() has run.
                            nativeAd.setOnPaidEventListener(adValue -> {
                                NativeAdListener paidListener = mListener;
                                if (paidListener != null) {
                                    paidListener.onPaidEvent(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                                }
                            });
                            // Here the ad is only handed over. It becomes current only when the
                            // owner calls setCurNativeAd; until then the owner must release it.
                            listener.onAdLoaded(nativeAd);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            LogUtils.d(mName, "native ad failed: " + loadAdError.getCode());
                            NativeAdListener listener = mListener;
                            if (listener != null) {
                                listener.onAdFailedToLoad(loadAdError);
                            }
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        /**
         * Replaces the current ad; the previous one is released.
         */
        @MainThread
        public void setCurNativeAd(NativeAd nativeAd) {
            // Passing the same ad again keeps it alive. Passing null releases the current ad and
            // leaves none.
            if (mCurNativeAd != null && mCurNativeAd != nativeAd) {
                mCurNativeAd.destroy();
            }
            mCurNativeAd = nativeAd;
        }

        @MainThread
        public void destroyCurNativeAD() {
            // The view that displays the ad is detached and destroyed before the ad itself is
            // released.
            removeShowingView();
            if (mCurNativeAd != null) {
                mCurNativeAd.destroy();
                mCurNativeAd = null;
            }
        }

        /**
         * Releases everything without calling the listener, also while the ad is on screen.
         */
        @MainThread
        public void destroy() {
            // Clearing the listener first also means that an ad which arrives later from a pending
            // loadAd is destroyed at once.
            mListener = null;
            destroyCurNativeAD();
        }

        /**
         * Shows the current ad over the whole activity. Its close button removes the view and
         * calls onAdClosed. With no ad to show, onAdClosed is still called, so the owner is not
         * left waiting.
         */
        @MainThread
        public void show(Activity activity) {
            NativeAd nativeAd = mCurNativeAd;
            // With no activity or no ad, the owner still gets onAdClosed. A second show while a
            // view is on screen does nothing, because that view will report its own close.
            if (activity == null || nativeAd == null || mShowingView != null) {
                if (mShowingView == null) {
                    notifyClosed();
                }
                return;
            }
            try {
                // The view is inflated without a parent, because addContentView attaches it below
                // with full-screen layout params.
                NativeAdView adView = (NativeAdView) LayoutInflater.from(activity).inflate(R.layout.native_ad_fullscreen, null, false);

                TextView headline = adView.findViewById(R.id.native_ad_headline);
                headline.setText(nativeAd.getHeadline());
                adView.setHeadlineView(headline);

                TextView body = adView.findViewById(R.id.native_ad_body);
                body.setText(nativeAd.getBody());
                adView.setBodyView(body);

                ImageView icon = adView.findViewById(R.id.native_ad_icon);
                NativeAd.Image image = nativeAd.getIcon();
                // An ad may have no icon; the icon view is then hidden instead of left empty.
                if (image != null) {
                    icon.setImageDrawable(image.getDrawable());
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
                adView.setIconView(icon);

                Button callToAction = adView.findViewById(R.id.native_ad_call_to_action);
                callToAction.setText(nativeAd.getCallToAction());
                adView.setCallToActionView(callToAction);

                Button close = adView.findViewById(R.id.native_ad_close);
                // A rewarded ad grants its reward on close, so its button says so.
                close.setText(mRewarded ? R.string.native_ad_claim : R.string.native_ad_close);
                close.setOnClickListener(v -> {
                    // A click that comes from a view already removed or replaced is ignored, so
                    // each show reports onAdClosed at most once.
                    if (mShowingView == adView) {
                        removeShowingView();
                        notifyClosed();
                    }
                });

                adView.setNativeAd(nativeAd);
                activity.addContentView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // mShowingView is set only after the view has been added, so a failure above
                // leaves it null.
                mShowingView = adView;
            } catch (Exception e) {
                // A failure while filling in or attaching the view still answers with onAdClosed,
                // so the owner can go on.
                LogUtils.d(mName, "show failed: " + e);
                removeShowingView();
                notifyClosed();
            }
        }

        private void notifyClosed() {
            NativeAdListener listener = mListener;
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        private void removeShowingView() {
            NativeAdView view = mShowingView;
            // The field is cleared before detaching, so a close click arriving meanwhile fails the
            // identity check in the click handler.
            mShowingView = null;
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                // The view is destroyed after it leaves its parent.
                view.destroy();
            }
        }
    }
}
