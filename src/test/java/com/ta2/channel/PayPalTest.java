/*
 * Checks how PayPal payments kept in local storage under "paypal_issue" are verified again, and
 * how the pay centre handles the result PayPal's payment screen returns. reverify writes a stored
 * value, runs inspectPaypalment and then TimerPaymentLssueAll, and collects what the callback
 * reports until enough answers have come. The stored value is a comma-led list of
 * "paymentId|orderId" pairs. The tests check that a verified order turns paid on the stub server,
 * that storage ends empty, and that a repeated pair is asked about only once. login, order and
 * logged are inherited helpers.
 */
package com.ta2.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.channel.ui.PayCenterActivity;
import com.ta2.sdk.PayUser;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.host.Device;
import stubs.server.StubServers;

public class PayPalTest extends PayUser {

    /**
     * The stub server endpoint whose received requests are counted to see how often a payment id
     * was sent for verification.
     */
    private static final String VERIFY = "http://verify.example:8602/PayPal/verify";

    /** Re-verifies what storage holds; returns what the callback was told. */
    private static List<String> reverify(String stored, int answers) {
        // Each callback appends one entry: "ok" on success, or "code msg" on error. The list's
        // toString can then be compared whole, for example "[ok]" or "[1 payment not found, 1
        // payment not found]".
        List<String> told = new ArrayList<>();
        // The format the tests store is a leading comma, then pairs joined by commas, each written
        // as paymentId|orderId, for example ",PAY-7|7".
        LocalStorageHelper.getInstance().setValue("paypal_issue", stored);
        // The stored value is inspected first; only then is the timed pass started that reports to
        // the callback.
        PaymentIssue.getInstance().inspectPaypalment();
        PaymentIssue.getInstance().TimerPaymentLssueAll(new Ta2Sdk.CallBack() {
            @Override
            public void onSuccess() {
                told.add("ok");
            }

            @Override
            public void onError(int code, String msg) {
                told.add(code + " " + msg);
            }
        });
        // Waits until at least the expected number of reports has arrived, and fails the test if
        // the 20000 limit passes first.
        assertTrue(Device.await(() -> told.size() >= answers, 20000));
        return told;
    }

    @Test
    public void storedPaymentIsReverifiedAndDroppedAndThePayPalResultIsLogged() throws Exception {
        login();
        Activity centre = order("gem_60", PayCenterActivity.class);
        String orderId = ChannelPayTest.orderId();
        // Tells the stub server that payment PAY-<orderId> belongs to the order just placed, so
        // the verification below succeeds.
        StubServers.paypalPayment("PAY-" + orderId, orderId);
        assertEquals("[ok]", reverify(",PAY-" + orderId + "|" + orderId, 1).toString());
        assertEquals("paid", StubServers.order(orderId).get("status"));
        // Once a pair has been verified it is removed, which leaves the stored value empty.
        assertEquals("", LocalStorageHelper.getInstance().getValue("paypal_issue"));

        // what PayPal's payment screen hands back (its constructors are package-private)
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, String.class);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        // Without setAccessible, newInstance on these non-public constructors throws
        // IllegalAccessException.
        proof.setAccessible(true);
        confirmation.setAccessible(true);
        PaymentConfirmation confirm = confirmation.newInstance("sandbox",
                new PayPalPayment(new BigDecimal("6.00"), "USD", "60 Gems", PayPalPayment.PAYMENT_INTENT_SALE),
                proof.newInstance("approved", "PAY-" + orderId, "2024-01-01T00:00:00Z", "sale", "TX-1"));
        // Request code 100 with RESULT_OK carries the confirmation under the PayPal SDK's extra
        // key; the RESULT_CANCELED call after it has no data.
        shadowOf(centre).callOnActivityResult(100, Activity.RESULT_OK,
                new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", confirm));
        shadowOf(centre).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
        // Both outcomes are checked through the "Ta2" log tag: the approved payment logs its id,
        // and the cancel logs a fixed sentence.
        assertTrue(logged("Ta2", "PAY-" + orderId));
        assertTrue(logged("Ta2", "The user canceled."));
    }

    @Test
    public void storedPairsAreReadOnceEachAndRefusedOnesDroppedToo() {
        // The nanoTime suffixes make both payment ids unknown to the stub server, so each
        // verification is refused with "payment not found".
        String a = "PAY-A" + System.nanoTime(), b = "PAY-B" + System.nanoTime();
        // Three pairs are stored, a|S1 twice and b|S2 once, but only two answers are awaited,
        // because the repeated pair is read only once.
        List<String> told = reverify("," + a + "|S1," + a + "|S1," + b + "|S2", 2);
        Device.run(1500); // a pair read twice would be asked again a second after the last
        assertEquals("[1 payment not found, 1 payment not found]", told.toString());
        int asked = 0;
        // Because a is unique to this run, every request counted here with its payment_id was
        // caused by this test; exactly one shows the duplicate pair was not sent again.
        for (Map<String, String> p : StubServers.received(VERIFY)) {
            asked += p.get("payment_id").equals(a) ? 1 : 0;
        }
        assertEquals(1, asked);
        // Refused pairs are dropped from storage just like verified ones.
        assertEquals("", LocalStorageHelper.getInstance().getValue("paypal_issue"));
    }
}
