package com.belvirex.toolkit.model;

import androidx.annotation.NonNull;

/**
 * One source in a bidding list: its type, the last price it paid (0 until a paid event) and
 * whether the next pass skips it. Sorting puts the higher price first; Collections.sort is stable,
 * so equal prices keep their insertion order.
 */
public class BiddingItem implements Comparable<BiddingItem> {
    private final BiddingItemType mType;
    private double mPrice;
    private boolean mSkip;

    public BiddingItem(@NonNull BiddingItemType type) {
        mType = type;
    }

    @Override
    public int compareTo(@NonNull BiddingItem other) {
        return Double.compare(other.mPrice, mPrice);
    }

    public BiddingItemType getType() {
        return mType;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public void setSkip(boolean skip) {
        mSkip = skip;
    }

    public boolean skip() {
        return mSkip;
    }
}
