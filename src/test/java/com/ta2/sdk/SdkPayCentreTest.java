/*
 * Checks the SDK pay centre that opens when an order is placed: the order details it shows, the
 * create-order request it sends for the plugin server's order, and how each pay choice and the
 * close button end it. The second test checks the failing cases, which reach the game as
 * onPayFailed. The first is an unknown product; the second is a plugin server reply missing
 * fields, served by a local HttpServer swapped in through TUrl's static baseUrl_en.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.sdk.ui.PayCenterActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import stubs.host.Device;
import stubs.server.StubServers;

public class SdkPayCentreTest extends PayUser {

    /**
     * Base url of the sdk server's requests as StubServers records them, used to find the
     * create-order and jump-pay calls.
     */
    private static final String SDK = "http://sdk.example:8088/api/channel_sdk/v1/";

    @Test
    public void switchOnOrderOpensSdkPayCentreWhoseChoicesHandTheOrderOn() {
        login();
        Activity centre = order("month_card", PayCenterActivity.class);
        // The centre's intent carries the sdk order id, and StubServers.order maps it to the
        // plugin server's cp_order for the lookup below.
        String orderId = centre.getIntent().getStringExtra("orderId");
        assertEquals("Month Card", text(centre, "ta2_paycenter_orderinfo_desc"));
        assertEquals("19.99元", text(centre, "ta2_paycenter_orderinfo_price"));
        // created for the plugin server's order, which the sdk order keeps
        Map<String, String> created = sent(SDK + "pay_create_order", "out_trade_no", StubServers.order(orderId).get("cp_order"));
        assertEquals("19.99", created.get("money"));
        assertEquals("month_card", created.get("store_id"));

        IdentifyUtil.getView(centre, "tapay_ali").performClick();
        assertEquals("19.99", sent(SDK + "jump_pay", "ta2_order_id", orderId).get("money"));
        // PayTask.payV2 got the signed order string and returned (no Alipay app here): its result is logged
        assertTrue(Device.await(() -> logged("msp", "resultStatus"), 15000));
        // Picking a pay choice hands the order on and finishes the centre without waiting for any
        // payment.
        assertTrue(centre.isFinishing());

        centre = order("month_card", PayCenterActivity.class);
        String wechatOrder = centre.getIntent().getStringExtra("orderId");
        IdentifyUtil.getView(centre, "tapay_wechat").performClick();
        sent(SDK + "wechat_jump_pay", "ta2_order_id", wechatOrder);
        // the PayReq reached the real WeChat API, which refuses it without the WeChat app
        assertTrue(Device.await(() -> logged("MicroMsg.SDK.WXApiImplV10", "sendReq failed"), 5000));
        assertTrue(centre.isFinishing());

        centre = order("month_card", PayCenterActivity.class);
        IdentifyUtil.getButton(centre, "ta2_btn_close_pay").performClick();
        assertTrue(centre.isFinishing());
        // Looks up the first order, whose payment never completed, so the server still records it
        // as unpaid.
        assertEquals("unpaid", StubServers.order(orderId).get("status"));
    }

    @Test
    public void requestOrderRefusalAndMalformedReplyReachTheGameAsPayFailed() throws Exception {
        login();
        pay("no_such_product");
        // The plugin server refuses an unknown product with code 1, and that code and message
        // reach the game unchanged.
        assertTrue(Device.await(() -> received("onPayFailed(1, unknown product_id)"), 10000));

        // a plugin server whose order reply lacks the order's fields
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 above lets the system pick a free port. Every path gets the same reply: code 0
        // with only an order field in data.
        server.createContext("/", ex -> {
            byte[] body = "{\"code\":0,\"data\":{\"order\":\"T1\"}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // baseUrl_en is static, so it is swapped by reflection and restored in finally; otherwise
        // later tests would keep calling the stopped server.
        Field base = TUrl.class.getDeclaredField("baseUrl_en");
        base.setAccessible(true);
        Object url = base.get(null);
        base.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/plugin");
        try {
            pay("gem_60");
            // The reply lacks timestamp, so reading it fails with org.json's "No value for
            // timestamp" message, which reaches the game with code -1.
            assertTrue(Device.await(() -> received("onPayFailed(-1, No value for timestamp)"), 10000));
        } finally {
            base.set(null, url);
            server.stop(0);
        }
    }
}
