// Stand-in for the Bigo Ads SDK: a banner request for one slot and its allowed sizes.
package sg.bigo.ads.api;

public final class BannerAdRequest {
    final String slotId;
    final AdSize[] adSizes;

    private BannerAdRequest(String slotId, AdSize[] adSizes) {
        this.slotId = slotId;
        this.adSizes = adSizes;
    }

    public static final class Builder {
        private String mSlotId = null;
        private AdSize[] mAdSizes = {AdSize.BANNER};

        public Builder withSlotId(String slotId) {
            mSlotId = slotId;
            return this;
        }

        public Builder withAdSizes(AdSize... adSizes) {
            mAdSizes = adSizes;
            return this;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(mSlotId, mAdSizes);
        }
    }
}
