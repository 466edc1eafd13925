// Stand-in for the Bigo Ads SDK: loads interstitials and answers later on the main thread.
package sg.bigo.ads.api;

public class InterstitialAdLoader {
    private final AdLoadListener<InterstitialAd> mListener;

    private InterstitialAdLoader(AdLoadListener<InterstitialAd> listener) {
        mListener = listener;
    }

    public void loadAd(InterstitialAdRequest request) {
        Requests.post(() -> {
            if (mListener == null) return;
            AdError error = Requests.check(request.slotId);
            if (error != null) {
                mListener.onError(error);
            } else {
                // Hands back a local ad; the real SDK fetches one from Bigo's servers.
                mListener.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public static final class Builder {
        private AdLoadListener<InterstitialAd> mListener = null;

        public Builder withAdLoadListener(AdLoadListener<InterstitialAd> listener) {
            mListener = listener;
            return this;
        }

        public InterstitialAdLoader build() {
            return new InterstitialAdLoader(mListener);
        }
    }
}
