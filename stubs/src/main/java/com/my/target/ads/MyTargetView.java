// Stand-in for the MyTarget (VK Ads) SDK: the banner view. A load answers later on the main
// thread; a loaded banner is drawn as one solid block of its size and, with refresh on, loads
// again every 60 s until destroyed.
package com.my.target.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.my.target.common.Requests;
import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends FrameLayout {
    private static final long REFRESH_MS = 60000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = this::load;
    private int mSlotId = 0;
    private AdSize mAdSize = AdSize.ADSIZE_320x50;
    private boolean mRefreshAd = false;
    private MyTargetViewListener mListener = null;
    private boolean mDestroyed = false;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        mSlotId = slotId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getSize() {
        return mAdSize;
    }

    public void setRefreshAd(boolean refreshAd) {
        mRefreshAd = refreshAd;
    }

    public void setListener(MyTargetViewListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.removeCallbacks(mRefresh);
        Requests.post(() -> {
            if (mDestroyed) return;
            IAdLoadingError error = Requests.check(getContext(), mSlotId);
            if (error != null) {
                if (mListener != null) mListener.onNoAd(error, this);
                return;
            }
            setMinimumHeight(mAdSize.getHeightPixels());
            // This stub paints the banner as one solid colour instead of ad content, whereas the
            // real MyTarget banner renders the creative it receives.
            setBackgroundColor(Color.rgb(0, 119, 255));
            if (mListener != null) mListener.onLoad(this);
            if (mListener != null && isAttachedToWindow()) mListener.onShow(this);
            if (mRefreshAd) mHandler.postDelayed(mRefresh, REFRESH_MS);
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mHandler.removeCallbacks(mRefresh);
        setBackground(null);
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView myTargetView);

        void onNoAd(IAdLoadingError error, MyTargetView myTargetView);

        void onClick(MyTargetView myTargetView);

        void onShow(MyTargetView myTargetView);
    }

    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(50);

        private final int mHeightDp;

        private AdSize(int heightDp) {
            mHeightDp = heightDp;
        }

        public int getHeightPixels() {
            return Math.round(mHeightDp * Resources.getSystem().getDisplayMetrics().density);
        }
    }
}
