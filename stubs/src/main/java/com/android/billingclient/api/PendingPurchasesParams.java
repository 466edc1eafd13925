// Stand-in for Google Play Billing: the pending-purchase support a client must declare.
package com.android.billingclient.api;

/**
 * build throws unless enableOneTimeProducts ran, and BillingClient.Builder only checks that one
 * was given.
 */
public final class PendingPurchasesParams {
    public static final class Builder {
        private boolean mOneTimeProducts;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            mOneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            if (!mOneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new PendingPurchasesParams();
        }
    }

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
