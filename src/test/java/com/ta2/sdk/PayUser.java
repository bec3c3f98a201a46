/*
 * Shared steps for pay tests. login() drives the login screen with fixed credentials, waits for
 * onLoginSuccess and then submits the role data the game would send, so tests call it before
 * ordering. order() and pay() place an order through TNativeStub. sent(), find() and logged() then
 * read back what reached StubServers or Robolectric's ShadowLog, each wait running the Device
 * until its condition holds or its timeout passes.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ta2.channel.tools.IdentifyUtil;

import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import stubs.host.Device;
import stubs.server.StubServers;

/** A player logged in through the login screen, who orders as the game does. */
public abstract class PayUser extends GameTest {

    protected static final String API = "http://localhost:8088/api/channel_sdk/v1/";

    /** The login screen opened, filled in and entered, then the role the game enters with. */
    protected static void login() {
        openLoginScreen();
        Activity a = Device.current();
        IdentifyUtil.getEditText(a, "ta2_edit_account_login").setText("payer01");
        IdentifyUtil.getEditText(a, "ta2_edit_password_login").setText("secret1");
        IdentifyUtil.getButton(a, "ta2_btn_entergame_login").performClick();
        assertTrue("logged in", Device.await(() -> received("onLoginSuccess"), 15000));
        TNativeStub.submitData(0, "{\"server_id\":3,\"server_name\":\"S3\",\"role_id\":42,\"role_name\":\"Hero\","
                + "\"role_level\":9,\"vip_level\":1,\"free_token\":0,\"party_name\":\"G\",\"role_create_time\":1,"
                + "\"role_levelup_time\":2}");
    }

    protected static void pay(String productId) {
        // cp_order_id takes System.nanoTime, so two orders placed in one test never share a game
        // order id.
        TNativeStub.pay("{\"cp_order_id\":\"cp-" + System.nanoTime() + "\",\"cp_ext_data\":\"hero?lvl>9\",\"product_id\":\""
                + productId + "\",\"product_num\":1}");
    }

    /** Orders the product and waits for the pay centre it opens. */
    protected static Activity order(String productId, Class<? extends Activity> centre) {
        Activity before = Device.current();
        pay(productId);
        // The second condition rejects the screen that was on top before ordering, so a pay centre
        // of the same class that is still showing does not count as the new one.
        assertTrue(Device.await(() -> centre.isInstance(Device.current()) && Device.current() != before, 10000));
        return Device.current();
    }

    protected static String text(Activity a, String id) {
        return ((TextView) IdentifyUtil.getView(a, id)).getText().toString();
    }

    /** Waits for a request to the url whose parameter holds the value; returns its parameters. */
    protected static Map<String, String> sent(String url, String param, String value) {
        // A one-element array lets the lambda store the match, since a lambda can only capture
        // effectively final locals.
        Map<String, String>[] found = new Map[1];
        // The await result is ignored here; the assert below reports a miss together with the url,
        // parameter and value.
        Device.await(() -> (found[0] = find(url, param, value)) != null, 10000);
        assertTrue(url + " with " + param + " " + value, found[0] != null);
        return found[0];
    }

    protected static Map<String, String> find(String url, String param, String value) {
        List<Map<String, String>> all = StubServers.received(url);
        // Scans from the newest request backwards, so the latest match wins. Matching uses
        // contains, so the value "cp-1" also matches "cp-12".
        for (int i = all.size() - 1; i >= 0; i--) {
            String v = all.get(i).get(param);
            if (v != null && v.contains(value)) {
                return all.get(i);
            }
        }
        // null means no recorded request matches yet, and sent keeps polling until its timeout.
        return null;
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The tag must match exactly and the message only needs to contain the text; items
            // with a null message are skipped.
            if (tag.equals(item.tag) && item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
