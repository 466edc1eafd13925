// Stand-in for the Bigo Ads SDK: a loaded banner. Its view is one solid block of the banner size.
package sg.bigo.ads.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class BannerAd {
    private final FrameLayout mView;
    private AdInteractionListener mListener = null;

    BannerAd(Context context, AdSize adSize) {
        float density = context.getResources().getDisplayMetrics().density;
        mView = new FrameLayout(context);
        mView.setMinimumWidth(Math.round(adSize.widthDp * density));
        mView.setMinimumHeight(Math.round(adSize.heightDp * density));
        mView.setBackgroundColor(Color.rgb(0, 200, 150));
    }

    public View adView() {
        return mView;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
        mView.setBackground(null);
    }
}
