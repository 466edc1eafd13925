// Stand-in for Google Play Billing: the products a details query asks for.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    public static final class Product {
        final String mProductId;
        final String mProductType;

        private Product(String productId, String productType) {
            mProductId = productId;
            mProductType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mProductId;
            private String mProductType;

            private Builder() {
            }

            public Builder setProductId(@NonNull String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(@NonNull String productType) {
                mProductType = productType;
                return this;
            }

            public Product build() {
                if (mProductId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (mProductType == null) {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                return new Product(mProductId, mProductType);
            }
        }
    }

    public static final class Builder {
        private List<Product> mProductList;

        private Builder() {
        }

        public Builder setProductList(@NonNull List<Product> productList) {
            mProductList = new ArrayList<>(productList);
            return this;
        }

        /**
         * Only a missing or empty list is rejected here; Play Billing's build also rejects a list
         * that mixes product types.
         */
        public QueryProductDetailsParams build() {
            if (mProductList == null || mProductList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            return new QueryProductDetailsParams(mProductList);
        }
    }

    final List<Product> mProductList;

    private QueryProductDetailsParams(List<Product> productList) {
        mProductList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
