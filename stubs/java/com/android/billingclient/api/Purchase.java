/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing); see BillingClient.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final String packageName;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;

    /**
     * One bought product. Tests put these in BillingClient.TestStore.owned; the obfuscated ids are
     * what the purchase flow was given (null when none was).
     */
    public Purchase(String productId, String orderId, String purchaseToken, String packageName,
                    int purchaseState, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = obfuscatedAccountId == null && obfuscatedProfileId == null ? null
                : new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /** Null when the purchase flow was given neither obfuscated id. */
    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
