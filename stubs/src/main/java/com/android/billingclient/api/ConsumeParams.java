// Stand-in for Google Play Billing: the purchase a consume request uses up.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * The builder's build throws IllegalArgumentException without a token, and
 * BillingClient.consumeAsync reads the token through the package field.
 */
public final class ConsumeParams {
    public static final class Builder {
        private String mPurchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            if (mPurchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new ConsumeParams(mPurchaseToken);
        }
    }

    final String mPurchaseToken;

    private ConsumeParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
