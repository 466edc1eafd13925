// Stand-in for the Google Mobile Ads SDK: the reward a rewarded ad grants (nobody reads its amount
// or type here, so it carries nothing).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
