/*
 * Stand-in for Google Play Billing's QueryPurchasesParams (com.android.billingclient:billing); see
 * BillingClient. The stand-in store holds one-time products only, so the type is checked for
 * presence and not kept.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            if (productType == null) {
                throw new IllegalArgumentException("a product type is required");
            }
            return new QueryPurchasesParams();
        }
    }
}
