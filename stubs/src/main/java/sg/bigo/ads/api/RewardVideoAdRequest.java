// Stand-in for the Bigo Ads SDK: a rewarded video request for one slot.
package sg.bigo.ads.api;

public final class RewardVideoAdRequest {
    final String slotId;

    private RewardVideoAdRequest(String slotId) {
        this.slotId = slotId;
    }

    public static final class Builder {
        private String mSlotId = null;

        public Builder withSlotId(String slotId) {
            mSlotId = slotId;
            return this;
        }

        public RewardVideoAdRequest build() {
            return new RewardVideoAdRequest(mSlotId);
        }
    }
}
