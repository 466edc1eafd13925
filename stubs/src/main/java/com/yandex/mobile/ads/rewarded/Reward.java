// Stand-in for the Yandex Mobile Ads SDK: the reward granted by a watched rewarded ad.
package com.yandex.mobile.ads.rewarded;

public final class Reward {
    private final int mAmount;
    private final String mType;

    Reward(int amount, String type) {
        mAmount = amount;
        mType = type;
    }

    @Override
    public String toString() {
        return "Reward(" + mAmount + " " + mType + ")";
    }
}
