// Stand-in for the Bigo Ads SDK: an interstitial request for one slot.
package sg.bigo.ads.api;

public final class InterstitialAdRequest {
    final String slotId;

    private InterstitialAdRequest(String slotId) {
        this.slotId = slotId;
    }

    public static final class Builder {
        private String mSlotId = null;

        public Builder withSlotId(String slotId) {
            mSlotId = slotId;
            return this;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(mSlotId);
        }
    }
}
