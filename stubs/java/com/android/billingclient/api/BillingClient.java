/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), only the
 * members com.ta2.channel.GooglePay calls. It talks to no store.
 *
 * All clients share one in-process store, BillingClient.TestStore. By default it is unpaid: it
 * knows no products, owns no purchases, and a launched purchase flow ends with the user
 * cancelling (USER_CANCELED, no purchase). Only tests change it:
 *   TestStore.products  products queryProductDetailsAsync finds
 *                       (new ProductDetails(productId, ProductType.INAPP, priceMicros, currency));
 *   TestStore.owned     owned, unconsumed purchases: queryPurchasesAsync returns them all, and
 *                       consumeAsync succeeds for a PURCHASED one (removing it) and answers
 *                       ITEM_NOT_OWNED for any other token (new Purchase(..., PurchaseState.PURCHASED
 *                       or PENDING, ...));
 *   TestStore.paid      true: a launched flow completes, a PURCHASED purchase carrying the flow's
 *                       product and obfuscated ids joins owned and goes to the PurchasesUpdatedListener;
 *   TestStore.launched  what each launched flow was given: product id, obfuscated account id and
 *                       obfuscated profile id (read only);
 *   TestStore.reset()   back to unpaid.
 * startConnection always connects. Every listener is called later on the main thread (posted to
 * the main looper), never from inside the call.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    /** The in-process store; see the top of this file. Only tests write it. */
    public static final class TestStore {
        public static final List<ProductDetails> products = new ArrayList<>();
        public static final List<Purchase> owned = new ArrayList<>();
        public static boolean paid;
        public static final List<String[]> launched = new ArrayList<>();
        private static int orders;

        private TestStore() {
        }

        public static void reset() {
            products.clear();
            owned.clear();
            launched.clear();
            paid = false;
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The stand-in keeps no context: it reaches no service. */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("pending purchases must be enabled");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        final BillingResult result = connectionResult();
        final List<ProductDetails> found = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product wanted : params.getProductList()) {
                for (ProductDetails details : TestStore.products) {
                    if (details.getProductId().equals(wanted.getProductId())
                            && details.getProductType().equals(wanted.getProductType())) {
                        found.add(details);
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result, found);
            }
        });
    }

    /**
     * Starts the (imagined) purchase screen and returns at once; its outcome reaches the
     * PurchasesUpdatedListener later.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!connected) {
            return connectionResult();
        }
        final String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        for (Purchase purchase : TestStore.owned) {
            if (purchase.getProducts().contains(productId)) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned: " + productId);
            }
        }
        TestStore.launched.add(new String[]{productId, params.getObfuscatedAccountId(), params.getObfuscatedProfileId()});
        final String packageName = activity.getPackageName();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TestStore.paid) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user cancelled"), null);
                    return;
                }
                TestStore.orders++;
                Purchase purchase = new Purchase(productId, "GPA.TEST-" + TestStore.orders,
                        UUID.randomUUID().toString(), packageName, Purchase.PurchaseState.PURCHASED,
                        params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
                TestStore.owned.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult result = connectionResult();
        final List<Purchase> purchases = connected ? new ArrayList<>(TestStore.owned) : new ArrayList<Purchase>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        BillingResult result = connectionResult();
        if (connected) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
            for (Purchase purchase : TestStore.owned) {
                if (purchase.getPurchaseToken().equals(token)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    TestStore.owned.remove(purchase);
                    result = new BillingResult(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        final BillingResult answer = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(answer, token);
            }
        });
    }

    private BillingResult connectionResult() {
        return connected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }
}
