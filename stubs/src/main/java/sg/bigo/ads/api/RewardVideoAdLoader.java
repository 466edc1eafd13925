// Stand-in for the Bigo Ads SDK: loads rewarded videos and answers later on the main thread.
package sg.bigo.ads.api;

public class RewardVideoAdLoader {
    private final AdLoadListener<RewardVideoAd> mListener;

    private RewardVideoAdLoader(AdLoadListener<RewardVideoAd> listener) {
        mListener = listener;
    }

    public void loadAd(RewardVideoAdRequest request) {
        Requests.post(() -> {
            if (mListener == null) return;
            AdError error = Requests.check(request.slotId);
            if (error != null) {
                mListener.onError(error);
            } else {
                // Hands back a local video ad; the real SDK fetches one from Bigo's servers.
                mListener.onAdLoaded(new RewardVideoAd());
            }
        });
    }

    public static final class Builder {
        private AdLoadListener<RewardVideoAd> mListener = null;

        public Builder withAdLoadListener(AdLoadListener<RewardVideoAd> listener) {
            mListener = listener;
            return this;
        }

        public RewardVideoAdLoader build() {
            return new RewardVideoAdLoader(mListener);
        }
    }
}
