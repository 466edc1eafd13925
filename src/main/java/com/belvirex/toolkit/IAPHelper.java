package com.belvirex.toolkit;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Buys one-time products through Play Billing. Each purchase gets one answer: onConsumeSuccess
 * with the product ID once the paid purchase is consumed, or onPurchaseFailed. The fields are
 * used on the UI thread only, where the billing answers arrive too.
 */
public class IAPHelper {
    private BillingClient m_billingClient = null;
    private boolean m_connecting = false;
    /**
     * The product a purchase waits with until the connection is set up. Only one waits: a newer
     * purchase fails the older one.
     */
    private String m_waitingSkuName = null;

    /**
     * The end of every purchase flow. A paid purchase is consumed before it is granted, so the
     * product can be bought again.
     */
    private final PurchasesUpdatedListener m_purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
                // Cancelled by the buyer or refused by the store.
                FunctionLibrary.onPurchaseFailed();
                return;
            }
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consume(purchase);
                } else {
                    // A pending purchase is not paid yet, so nothing is granted.
                    FunctionLibrary.onPurchaseFailed();
                }
            }
        }
    };

    private void consume(final Purchase purchase) {
        BillingClient billingClient = m_billingClient;
        if (billingClient == null) {
            FunctionLibrary.onPurchaseFailed();
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (String skuName : purchase.getProducts()) {
                        FunctionLibrary.onConsumeSuccess(skuName);
                    }
                } else {
                    // Not granted; the purchase stays unconsumed in the store.
                    FunctionLibrary.onPurchaseFailed();
                }
            }
        });
    }

    private void failWaitingPurchase() {
        if (m_waitingSkuName != null) {
            m_waitingSkuName = null;
            FunctionLibrary.onPurchaseFailed();
        }
    }

    private void launchBillingFlow(ProductDetails productDetails) {
        try {
            Activity activity = FunctionLibrary.getAppActivity();
            BillingClient billingClient = m_billingClient;
            if (activity != null && billingClient != null) {
                BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                        .build();
                BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
                // A launched flow ends in onPurchasesUpdated.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    return;
                }
            }
        } catch (Exception e) {
        }
        FunctionLibrary.onPurchaseFailed();
    }

    /**
     * The flow starts only for the product asked for; an unknown ID comes back as an empty list.
     */
    private void queryProduct(@NonNull BillingClient billingClient, final String skuName) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuName)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                ProductDetails found = null;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails productDetails : productDetailsList) {
                        if (skuName.equals(productDetails.getProductId())) {
                            found = productDetails;
                        }
                    }
                }
                if (found == null) {
                    FunctionLibrary.onPurchaseFailed();
                    return;
                }
                final ProductDetails productDetails = found;
                FunctionLibrary.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchBillingFlow(productDetails);
                    }
                });
            }
        });
    }

    /**
     * Builds the client on first use and connects it. A connection that is set up or under way is
     * left as it is. When it is set up, the waiting purchase goes on; when it fails, that purchase
     * fails.
     */
    private void startConnection() {
        try {
            if (m_billingClient == null) {
                Activity activity = FunctionLibrary.getAppActivity();
                if (activity == null) {
                    failWaitingPurchase();
                    return;
                }
                m_billingClient = BillingClient.newBuilder(activity)
                        .setListener(m_purchasesUpdatedListener)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .build();
            }
            if (m_connecting || m_billingClient.isReady()) {
                return;
            }
            m_connecting = true;
            final BillingClient billingClient = m_billingClient;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // A client ended by onDestroy has no one left to answer.
                    if (billingClient != m_billingClient) {
                        return;
                    }
                    m_connecting = false;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        String skuName = m_waitingSkuName;
                        m_waitingSkuName = null;
                        if (skuName != null) {
                            queryProduct(billingClient, skuName);
                        }
                    } else {
                        failWaitingPurchase();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The next purchase connects again.
                    if (billingClient != m_billingClient) {
                        return;
                    }
                    m_connecting = false;
                    failWaitingPurchase();
                }
            });
        } catch (Exception e) {
            m_connecting = false;
            failWaitingPurchase();
        }
    }

    public void connect() {
        FunctionLibrary.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startConnection();
            }
        });
    }

    public void onDestroy() {
        m_waitingSkuName = null;
        m_connecting = false;
        BillingClient billingClient = m_billingClient;
        m_billingClient = null;
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Without a connection (initializeIAP not called yet, or the connection failed or dropped)
     * the purchase connects first and goes on from there.
     */
    public void purchase(final String skuName) {
        FunctionLibrary.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (skuName == null || skuName.isEmpty()) {
                    FunctionLibrary.onPurchaseFailed();
                    return;
                }
                BillingClient billingClient = m_billingClient;
                if (billingClient != null && billingClient.isReady()) {
                    try {
                        queryProduct(billingClient, skuName);
                    } catch (Exception e) {
                        FunctionLibrary.onPurchaseFailed();
                    }
                } else {
                    failWaitingPurchase();
                    m_waitingSkuName = skuName;
                    startConnection();
                }
            }
        });
    }
}
