// Stand-in for Google Play Billing: a product the store offers.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class ProductDetails {
    private final String mProductId;

    ProductDetails(String productId) {
        mProductId = productId;
    }

    @NonNull
    public String getProductId() {
        return mProductId;
    }
}
