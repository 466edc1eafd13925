// Stand-in for the MyTarget (VK Ads) SDK: the reward granted by a watched rewarded ad.
package com.my.target.ads;

public final class Reward {
    public final String type;

    Reward(String type) {
        this.type = type;
    }
}
