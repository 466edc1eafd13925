// Stand-in for the Yandex Mobile Ads SDK: the banner view. A load answers later on the main
// thread; a loaded banner is drawn as one solid block of its size.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.Requests;

public class BannerAdView extends FrameLayout {
    private String mAdUnitId = null;
    private BannerAdSize mAdSize = null;
    private BannerAdEventListener mListener = null;
    private boolean mDestroyed = false;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        mAdSize = adSize;
    }

    public BannerAdSize getAdSize() {
        return mAdSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        final String adUnitId = mAdUnitId;
        Requests.post(() -> {
            if (mDestroyed) return;
            AdRequestError error = mAdSize == null
                    ? new AdRequestError(Requests.CODE_INVALID_REQUEST, "No banner size")
                    : Requests.check(getContext(), adUnitId);
            if (error != null) {
                if (mListener != null) mListener.onAdFailedToLoad(error);
                return;
            }
            setMinimumWidth(mAdSize.getWidthInPixels(getContext()));
            setMinimumHeight(mAdSize.getHeightInPixels(getContext()));
            // The Yandex SDK renders the ad's creative, but this stub only paints one solid block
            // of the banner size, and it reports an impression only if the view is attached when
            // the load finishes.
            setBackgroundColor(Color.rgb(255, 204, 0));
            if (mListener != null) mListener.onAdLoaded();
            if (mListener != null && isAttachedToWindow()) mListener.onImpression(new ImpressionData(adUnitId));
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        setBackground(null);
    }
}
