// Stand-in for the Bigo Ads SDK: loads banners and answers later on the main thread.
package sg.bigo.ads.api;

public class BannerAdLoader {
    private final AdLoadListener<BannerAd> mListener;

    private BannerAdLoader(AdLoadListener<BannerAd> listener) {
        mListener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        Requests.post(() -> {
            if (mListener == null) return;
            AdError error = Requests.check(request.slotId);
            if (error == null && (request.adSizes == null || request.adSizes.length == 0)) {
                error = new AdError(AdError.ERROR_CODE_INVALID_REQUEST, "No banner size");
            }
            if (error != null) {
                mListener.onError(error);
            } else {
                // Builds a local banner of the first size; the real SDK fetches one from Bigo's
                // servers.
                mListener.onAdLoaded(new BannerAd(Requests.context(), request.adSizes[0]));
            }
        });
    }

    public static final class Builder {
        private AdLoadListener<BannerAd> mListener = null;

        public Builder withAdLoadListener(AdLoadListener<BannerAd> listener) {
            mListener = listener;
            return this;
        }

        public BannerAdLoader build() {
            return new BannerAdLoader(mListener);
        }
    }
}
