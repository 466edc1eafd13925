package com.android.billingclient.api;

import java.util.UUID;

/**
 * Test side of the billing stand-in: makes its purchase flows end paid. Nothing outside the tests
 * reaches this.
 */
public final class PaidFlow {
    /** Later flows end with a purchase in that state; whilePaying (may be null) runs as it is made. */
    public static void pay(final int purchaseState, final Runnable whilePaying) {
        BillingClient.sPaidFlow = productDetails -> {
            if (whilePaying != null) {
                whilePaying.run();
            }
            return new Purchase(productDetails.getProductId(), UUID.randomUUID().toString(), purchaseState);
        };
    }

    public static void unpaid() {
        BillingClient.sPaidFlow = null;
    }
}
