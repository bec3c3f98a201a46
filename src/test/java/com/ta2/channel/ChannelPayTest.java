package com.ta2.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.ta2.channel.inf.ISdkUPay;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.ui.PayCenterActivity;
import com.ta2.sdk.PayUser;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.game.Game;
import stubs.host.Device;
import stubs.server.StubServers;

public class ChannelPayTest extends PayUser {

    static String orderId() throws Exception {
        return new JSONObject(Ta2Sdk.getInstance().getOrder().getSdkOrder()).getString("order_id");
    }

    @Test
    public void nativePayCentreWeChatFinishesOrFailsAndAlipayHandsOverAndPolls() throws Exception {
        login();
        Activity centre = order("gem_60", PayCenterActivity.class);
        assertEquals("60 Gems", text(centre, "ta2_paycenter_orderinfo_desc"));
        assertEquals("6.00元", text(centre, "ta2_paycenter_orderinfo_price"));
        String id = orderId();
        assertEquals("600", StubServers.order(id).get("amount"));
        // Base64 of the game's cp_ext_data "hero?lvl>9", with its '+' and padding intact
        assertEquals("aGVybz9sdmw+OQ==", find("https://en.example:9602/NewOrder/create", "cp_ext", "").get("cp_ext"));
        IdentifyUtil.getView(centre, "tapay_wechat").performClick();
        assertTrue(Device.await(() -> received("onPayFinish()"), 10000));
        assertEquals("6.00", sent(API + "wechat_jump_pay", "ta2_order_id", id).get("money"));
        assertTrue(centre.isFinishing());

        centre = order("gem_60", PayCenterActivity.class);
        StubServers.notifyPaid(orderId());
        IdentifyUtil.getView(centre, "tapay_wechat").performClick();
        assertTrue(Device.await(() -> received("onPayFailed(1, failed)"), 10000));

        centre = order("gem_60", PayCenterActivity.class);
        String alipay = orderId();
        int seen = Game.received.size();
        IdentifyUtil.getView(centre, "tapay_ali").performClick();
        sent(API + "jump_pay", "ta2_order_id", alipay);
        assertTrue(Device.await(() -> Game.received.lastIndexOf("onPayFinish()") >= seen, 10000));
        assertTrue(Device.await(() -> logged("msp", "resultStatus"), 15000));
        sent(API + "check_order_status", "order_id", alipay);
        StubServers.notifyPaid(alipay); // lets the polling end
    }

    @Test
    public void h5PayOpensThePayPageInABrowserAndTellsTheGame() throws Exception {
        login();
        Ta2Sdk.getInstance().setIapType(ServerConfig.IapType.IapType_H5Pay.ordinal());
        pay("gem_300");
        assertTrue(Device.await(() -> received("onPayFinish()"), 10000));
        Device.step();
        Intent browser = Device.external.get(Device.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith(API + "jump_pay?order_id=") && url.contains(orderId()) && url.endsWith("&app_id=10086"));
        assertEquals("3000", StubServers.order(orderId()).get("amount"));
    }

    @Test
    public void payTurnsPriceTextIntoFenAndRefusesTextThatIsNoNumber() {
        ISdkUPay ignore = new ISdkUPay() {
            @Override
            public void onSdkPayFinish() {
            }

            @Override
            public void onSdkPayFailed(int errCode, String errMsg) {
            }
        };
        String tid = "fen-" + System.nanoTime();
        for (String price : new String[]{"19.99", "0.29", "6.00"}) {
            Ta2Sdk.getInstance().pay(Device.current(), "p", "n", "d", price, tid, ignore);
        }
        try {
            Ta2Sdk.getInstance().pay(Device.current(), "p", "n", "d", "6,00", tid, ignore);
            fail("a comma price is no number");
        } catch (NumberFormatException expected) {
            // thrown before any request
        }
        Set<String> amounts = new HashSet<>();
        Device.await(() -> {
            amounts.clear();
            for (Map<String, String> p : StubServers.received(API + "order/store")) {
                if (tid.equals(p.get("tid"))) {
                    amounts.add(p.get("amount"));
                }
            }
            return amounts.size() >= 3;
        }, 10000);
        assertEquals(Set.of("1999", "29", "600"), amounts);
    }
}
