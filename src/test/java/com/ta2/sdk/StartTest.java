/*
 * Checks what a fresh app start does. The launcher reaches MainActivity, the game receives its
 * first three callbacks in order, and the start stores the plugin pay ids and a tracking user
 * sign. startApp clears those static values before the inherited start, so the assertions see what
 * this start set rather than what an earlier test left.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ta2.channel.StoreEventEnum;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.sdk.unity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.game.Game;
import stubs.host.Device;

public class StartTest extends GameTest {

    @Before
    @Override
    public void startApp() {
        // a fresh process: no user sign, no pay ids yet
        Ta2Sdk.USER_SIGN = "";
        PayHelper.setAppId("");
        PayHelper.setWxAppId("");
        PayHelper.setOpId("");
        super.startApp();
    }

    @Test
    public void launcherPlaysSplashIntoMainActivityAndGameIsToldChannelAndInit() {
        assertTrue(Device.current() instanceof MainActivity);
        // Game.received lists calls in arrival order, so indexes 0 to 2 pin down the order of the
        // first three.
        assertEquals("onJniEnvPrepare()", Game.received.get(0));
        assertEquals("onChannelConfig(1001, ta2_google)", Game.received.get(1));
        assertEquals("onInitSuccess()", Game.received.get(2));
        // Android 10 and later: no storage permission asked, no dialog
        assertNull(shadowOf(Device.current()).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startKeepsTheTrackingUserSignAndThePluginPayIds() throws Exception {
        // The pay ids arrive asynchronously. The test waits until opId is non-empty before it
        // reads all three.
        assertTrue(Device.await(() -> !pay("opId").isEmpty(), 10000));
        assertEquals("10086", pay("appId"));
        assertEquals("wx5d1c2e3f4a5b6c7d", pay("wxAppId"));
        assertEquals("7", pay("opId"));

        List<Map<String, String>> posts = stubs.server.StubServers.received("http://mkt.example/api/store");
        // The last post to the store endpoint is taken as the init event. It carries an empty
        // user_sign, yet once the start has run a sign is set and saved under userSign.
        Map<String, String> init = posts.get(posts.size() - 1);
        assertEquals(StoreEventEnum.STORE_NODE_INITSDK, init.get("node_id"));
        assertEquals("", init.get("user_sign"));
        assertFalse(Ta2Sdk.USER_SIGN.isEmpty());
        assertEquals(Ta2Sdk.USER_SIGN, LocalStorageHelper.getInstance().getValue("userSign"));
    }

    /**
     * Reads a private static String field of PayHelper by name; a missing field fails the test as
     * an AssertionError.
     */
    private static String pay(String name) {
        try {
            Field f = PayHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
