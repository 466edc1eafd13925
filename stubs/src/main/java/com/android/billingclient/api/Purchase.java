// Stand-in for Google Play Billing: a purchase the store made. The app never creates one; the
// stand-in's flows end unpaid, so only test code makes purchases.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mProductId;
    private final String mPurchaseToken;
    private final int mPurchaseState;

    Purchase(String productId, String purchaseToken, int purchaseState) {
        mProductId = productId;
        mPurchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
    }

    @NonNull
    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    @NonNull
    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
