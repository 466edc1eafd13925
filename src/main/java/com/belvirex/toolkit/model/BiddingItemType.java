package com.belvirex.toolkit.model;

/**
 * The two rewarded sources that bid against each other: a native ad shown full screen, and a
 * normal rewarded ad.
 */
public enum BiddingItemType {
    NATIVE,
    NORMAL
}
