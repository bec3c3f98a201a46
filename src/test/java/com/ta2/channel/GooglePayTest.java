package com.ta2.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.TestStore;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.events.Event;
import com.ta2.sdk.PayUser;
import com.ta2.sdk.unity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;

import stubs.host.Device;
import stubs.server.StubServers;

/** The game built with use_google_pay 1 in its manifest. */
public class GooglePayTest extends PayUser {

    private static final String GEM60 = "com.ta2.darkgod.gem60";

    private static void useGooglePay(String value) {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.metaData
                .putString("use_google_pay", value);
    }

    @Before
    public void relaunchWithGooglePay() {
        TestStore.reset();
        TestStore.products.add(new ProductDetails(GEM60, BillingClient.ProductType.INAPP, 5_990_000, "USD"));
        useGooglePay("1");
        startApp();
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    @After
    public void storeBackToUnpaid() {
        TestStore.reset();
        useGooglePay("0");
    }

    private static String orderGem60() throws Exception {
        login();
        pay("gem_60");
        assertTrue(Device.await(() -> !TestStore.launched.isEmpty(), 10000));
        return new JSONObject(Ta2Sdk.getInstance().getOrder().getSdkOrder()).getString("order_id");
    }

    private static Purchase purchase(String orderId, int state, String price) {
        String token = UUID.randomUUID().toString();
        return new Purchase(GEM60, "GPA." + token.substring(0, 8), token, "com.ta2.darkgod.gp", state, orderId, price);
    }

    private static Event purchaseEvent(String googleOrder) {
        synchronized (Tracker.getInstance().getSentEvents()) {
            for (Event e : Tracker.getInstance().getSentEvents()) {
                if (e.getEventName().equals("Purchase") && googleOrder.equals(e.getData().get("order_id"))) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void googlePayLaunchesTheFlowWithOrderAndPriceAndAnUnpaidStoreReportsNothing() throws Exception {
        String orderId = orderGem60();
        String[] flow = TestStore.launched.get(0);
        assertEquals(GEM60, flow[0]);
        assertEquals(orderId, flow[1]);
        JSONObject price = new JSONObject(flow[2]);
        assertEquals(5.99, price.getDouble("price"), 1e-9);
        assertEquals("USD", price.getString("cur"));
        assertEquals("3", find(API + "order/store", "tid", StubServers.order(orderId).get("cp_order")).get("mode"));
        Device.run(1000);
        assertFalse(received("onPay"));
        assertNull(find(API + "pay/callback/google", "cp_order_id", orderId));
        assertEquals("unpaid", StubServers.order(orderId).get("status"));
    }

    @Test
    public void restoreConsumesAndReportsAnOwnedPurchaseAndLeavesAPendingOne() throws Exception {
        String orderId = orderGem60();
        Purchase paid = purchase(orderId, Purchase.PurchaseState.PURCHASED, "{\"price\":5.99,\"cur\":\"USD\"}");
        Purchase pending = purchase(orderId, Purchase.PurchaseState.PENDING, null);
        TestStore.owned.add(paid);
        TestStore.owned.add(pending);
        // the player closes the pages over the game, which resumes
        while (!(Device.current() instanceof MainActivity)) {
            Device.current().finish();
            Device.step();
        }
        Map<String, String> report = sent(API + "pay/callback/google", "cp_order_id", orderId);
        assertEquals(paid.getPurchaseToken(), report.get("purchaseToken"));
        assertEquals(paid.getOrderId(), report.get("order_id"));
        assertEquals(GEM60, report.get("productId"));
        assertTrue(Device.await(() -> "paid".equals(StubServers.order(orderId).get("status")), 5000));
        assertEquals(1, TestStore.owned.size());
        assertEquals(pending, TestStore.owned.get(0));
        assertNull(find(API + "pay/callback/google", "purchaseToken", pending.getPurchaseToken()));
        assertTrue(logged("AppsFlyer_6.13.0", "sendTrackingWithEvent: af_purchase"));
        assertEquals(5.99, purchaseEvent(paid.getOrderId()).getData().get("price"));
        assertEquals(paid.getPurchaseToken(), sent("http://mkt.example/api/store", "unique_num", paid.getOrderId()).get("number"));
    }

    @Test
    public void aPurchaseIsReportedOnlyAfterItsOwnConsumeAndAnUnreadablePriceGoesOutAsZero() {
        Purchase twice = purchase("S-none", Purchase.PurchaseState.PURCHASED, "{\"price\":1.5,\"cur\":\"EUR\"}");
        Purchase noPrice = purchase("S-none", Purchase.PurchaseState.PURCHASED, "price?");
        TestStore.owned.add(twice);
        TestStore.owned.add(noPrice);
        // two restores see the same purchases; the second one's consume is refused
        PayHelper.getInstance().googlePay.restorePurcharge();
        PayHelper.getInstance().googlePay.restorePurcharge();
        sent(API + "pay/callback/google", "purchaseToken", noPrice.getPurchaseToken());
        sent(API + "pay/callback/google", "purchaseToken", twice.getPurchaseToken());
        Device.run(500);
        int reports = 0;
        for (Map<String, String> p : StubServers.received(API + "pay/callback/google")) {
            reports += twice.getPurchaseToken().equals(p.get("purchaseToken")) ? 1 : 0;
        }
        assertEquals(1, reports);
        assertTrue(TestStore.owned.isEmpty());
        Map<String, Object> event = purchaseEvent(noPrice.getOrderId()).getData();
        assertEquals(0.0, event.get("price"));
        assertEquals("", event.get("currency"));
    }
}
