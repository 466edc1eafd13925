// Stand-in for Google Play Billing: the client of the Play Store's billing service. It answers
// unpaid: every purchase flow ends with USER_CANCELED and no purchase. The connection fails on a
// device without the Play Store app, product queries and consumes fail while offline, and every
// answer comes later on the main looper.
package com.android.billingclient.api;

import standin.StandInNetwork;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private PendingPurchasesParams mPendingPurchasesParams;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases(@NonNull PendingPurchasesParams params) {
            mPendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (mPendingPurchasesParams == null) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(mContext.getApplicationContext(), mListener);
        }
    }

    /**
     * Null in the app: nothing outside the tests sets it, so every flow ends unpaid. Test code in
     * this package alone fills it; a flow then ends with the purchase it returns.
     */
    static Function<ProductDetails, Purchase> sPaidFlow = null;

    private static final String PLAY_STORE = "com.android.vending";
    // Product IDs the store accepts: lowercase letters, digits, '_' and '.', starting with a
    // letter or digit. No other ID can name a product.
    private static final Pattern PRODUCT_ID = Pattern.compile("[a-z0-9][a-z0-9_.]*");
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1;
    private static final int CLOSED = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    // Tokens of purchases paid and not yet consumed.
    private final Set<String> mOwnedTokens = new HashSet<>();
    private int mState = DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public void startConnection(@NonNull final BillingClientStateListener listener) {
        mHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(connect())));
    }

    // The billing service lives in the Play Store app; a closed client never connects again.
    private synchronized int connect() {
        if (mState == CLOSED) {
            return BillingResponseCode.DEVELOPER_ERROR;
        }
        try {
            mContext.getPackageManager().getPackageInfo(PLAY_STORE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            mState = DISCONNECTED;
            return BillingResponseCode.BILLING_UNAVAILABLE;
        }
        mState = CONNECTED;
        return BillingResponseCode.OK;
    }

    public synchronized boolean isReady() {
        return mState == CONNECTED;
    }

    public synchronized void endConnection() {
        mState = CLOSED;
    }

    public void queryProductDetailsAsync(@NonNull final QueryProductDetailsParams params, @NonNull final ProductDetailsResponseListener listener) {
        mHandler.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            int code = serviceState();
            if (code == BillingResponseCode.OK) {
                for (QueryProductDetailsParams.Product product : params.mProductList) {
                    if (ProductType.INAPP.equals(product.mProductType) && PRODUCT_ID.matcher(product.mProductId).matches()) {
                        found.add(new ProductDetails(product.mProductId));
                    }
                }
            }
            listener.onProductDetailsResponse(new BillingResult(code), found);
        });
    }

    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        if (!isReady()) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final ProductDetails productDetails = params.mProductDetailsParamsList.get(0).mProductDetails;
        mHandler.post(() -> {
            Function<ProductDetails, Purchase> paidFlow = sPaidFlow;
            Purchase purchase = paidFlow != null ? paidFlow.apply(productDetails) : null;
            if (purchase == null) {
                // The buyer leaves the purchase screen without paying.
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                synchronized (BillingClient.this) {
                    mOwnedTokens.add(purchase.getPurchaseToken());
                }
            }
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(@NonNull final ConsumeParams params, @NonNull final ConsumeResponseListener listener) {
        mHandler.post(() -> {
            int code = serviceState();
            if (code == BillingResponseCode.OK) {
                synchronized (BillingClient.this) {
                    if (!mOwnedTokens.remove(params.mPurchaseToken)) {
                        code = BillingResponseCode.ITEM_NOT_OWNED;
                    }
                }
            }
            listener.onConsumeResponse(new BillingResult(code), params.mPurchaseToken);
        });
    }

    // Requests to the store need the connection and a network.
    private int serviceState() {
        if (!isReady()) {
            return BillingResponseCode.SERVICE_DISCONNECTED;
        }
        if (!StandInNetwork.isOnline(mContext)) {
            return BillingResponseCode.NETWORK_ERROR;
        }
        return BillingResponseCode.OK;
    }
}
