/*
 * Checks how tracking events are posted with the user sign, how a refused login is reported as an
 * HttpFailure event, and how events are held while no sign exists. The stub servers keep every
 * request they receive. Each test therefore records the current request counts and passes them to
 * awaitPosts as a start index, so it reads only the requests it caused. The sign comes from
 * Ta2Sdk.USER_SIGN in memory or from "userSign" in local storage, and tests clear both to act out
 * a first start. One test points storeBaseUrl at a local server that refuses every post, and
 * restores the URL in finally.
 */
package com.ta2.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ta2.channel.inf.ISdkLogin;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.sdk.GameTest;
import com.ta2.sdk.TPluginChannel;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.host.Device;
import stubs.server.StubServers;

public class StoreEventsTest extends GameTest {

    /**
     * STORE receives addStoreEvent and reportEvent posts, FAILURE receives the HttpFailure events,
     * and TOUTIAO receives the posts from logTouTiaoEvent, as the assertions below show.
     */
    private static final String STORE = "http://mkt.example/api/store";
    private static final String FAILURE = "http://mkt.example/api/uenvent/store";
    private static final String TOUTIAO = "https://mkt.gamestudio.example/api/uenvent/store";

    /**
     * Ignores both outcomes, because the results of newLogin are read instead through
     * getCurrentUser and the ISdkLogin listener.
     */
    private static final Ta2Sdk.CallBack DONE = new Ta2Sdk.CallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int errorCode, String msg) {
        }
    };

    private final Ta2Sdk sdk = Ta2Sdk.getInstance();

    /** The sign this start's INITSDK reply keeps in local storage. */
    private static String keptSign() {
        // A non-empty stored sign means the INITSDK reply of this start has arrived; the wait
        // fails after the 10000 limit.
        assertTrue(Device.await(() -> !LocalStorageHelper.getInstance().getValue("userSign").isEmpty(), 10000));
        return LocalStorageHelper.getInstance().getValue("userSign");
    }

    /** The requests to url from the index "from" on, once there are "count" of them. */
    private static List<Map<String, String>> awaitPosts(String url, int from, int count) {
        // Example: with from 3 and count 2, this waits for at least 5 requests and returns
        // everything from index 3 on, which may be more than two.
        assertTrue(Device.await(() -> StubServers.received(url).size() >= from + count, 10000));
        List<Map<String, String>> all = StubServers.received(url);
        // The result is a view over the list that received returned, so a caller that wants to
        // sort it copies it first.
        return all.subList(from, all.size());
    }

    @Test
    public void eventsReachTrackingWithUserSignAndServerRefusalAsHttpFailure() throws Exception {
        String sign = keptSign();
        // These counts are recorded before any event is sent, so each later awaitPosts skips
        // requests from earlier tests.
        int store = StubServers.received(STORE).size();
        int failure = StubServers.received(FAILURE).size();
        int toutiao = StubServers.received(TOUTIAO).size();

        // The two extra arguments travel as unique_num and number; reportEvent sends only a node
        // id, and its number arrives as "0".
        sdk.addStoreEvent(StoreEventEnum.GUEST_LOGIN_START, "7", "8");
        TPluginChannel.reportEvent("20041");
        // both are posted at once, so either may arrive first
        List<Map<String, String>> posts = new ArrayList<>(awaitPosts(STORE, store, 2));
        // After sorting, the assertions expect GUEST_LOGIN_START's node_id to come before "20041".
        posts.sort(Comparator.comparing(p -> p.get("node_id")));
        assertEquals(StoreEventEnum.GUEST_LOGIN_START, posts.get(0).get("node_id"));
        assertEquals("7", posts.get(0).get("unique_num"));
        assertEquals("8", posts.get(0).get("number"));
        assertEquals("20041", posts.get(1).get("node_id"));
        assertEquals("0", posts.get(1).get("number"));
        for (Map<String, String> p : posts) {
            assertEquals(sign, p.get("user_sign"));
        }

        // a login as the login screen runs it: a new account, then a wrong password
        String[] failed = {null};
        // The listener given to login receives the failure message that newLogin produces, just as
        // it would on the login screen.
        sdk.login(Device.current(), new ISdkLogin() {
            @Override
            public void onSdkLoginSuccess() {
            }

            @Override
            public void onSdkLoginFailed(int errCode, String errMsg) {
                failed[0] = errMsg;
            }
        });
        String appId = sdk.getConfig().getAppId();
        LoginHelper.getInstance().newLogin(appId, "player66", "secret66", DONE, "account");
        // The account must exist before the wrong password is tried, so that the second call is
        // refused as a bad password.
        assertTrue(Device.await(() -> sdk.getCurrentUser().isLogin(), 10000));
        LoginHelper.getInstance().newLogin(appId, "player66", "wrong666", DONE, "account");
        Map<String, String> refusal = awaitPosts(FAILURE, failure, 1).get(0);
        assertEquals("HttpFailure", refusal.get("event_name"));
        // The refusal event carries the user sign as batch_num. Its event_value is JSON holding
        // the server's responseString and the login URL taken from getServerUrl("login").
        assertEquals(sign, refusal.get("batch_num"));
        JSONObject value = new JSONObject(refusal.get("event_value"));
        assertEquals("wrong account or password", value.getString("responseString"));
        assertEquals("wrong account or password", failed[0]);
        assertEquals(sdk.getServerUrl("login"), value.getString("url"));

        // The event name is posted with a "TouTiao" prefix, and the last argument goes out as
        // user_sign in place of the kept sign.
        EventHelper.logTouTiaoEvent("", "Purchase", "6.99", "b66");
        Map<String, String> toutiaoPost = awaitPosts(TOUTIAO, toutiao, 1).get(0);
        assertEquals("TouTiaoPurchase", toutiaoPost.get("event_name"));
        assertEquals("b66", toutiaoPost.get("user_sign"));
    }

    @Test
    public void withoutSignEventsWaitForInitReplyAndASignKeptByAnEarlierStartIsUsedAtOnce() {
        String kept = keptSign();
        int store = StubServers.received(STORE).size();
        // a first start ever: no sign in memory nor in local storage
        Ta2Sdk.USER_SIGN = "";
        LocalStorageHelper.getInstance().setValue("userSign", "");
        // With no sign at all, this event is held rather than posted; 500 later the request count
        // has not moved.
        sdk.addStoreEvent(StoreEventEnum.USER_LOGIN_SUCCESS, "3", "4");
        Device.run(500);
        assertEquals(store, StubServers.received(STORE).size());
        // The INITSDK event is posted at once with an empty sign. Its reply supplies a fresh sign,
        // the held event is then sent with it, and saveEvents is emptied.
        sdk.addStoreEvent(StoreEventEnum.STORE_NODE_INITSDK);
        List<Map<String, String>> posts = awaitPosts(STORE, store, 2);
        assertEquals(StoreEventEnum.STORE_NODE_INITSDK, posts.get(0).get("node_id"));
        assertEquals("", posts.get(0).get("user_sign"));
        assertEquals(StoreEventEnum.USER_LOGIN_SUCCESS, posts.get(1).get("node_id"));
        assertEquals("3", posts.get(1).get("unique_num"));
        String fresh = posts.get(1).get("user_sign");
        // The fresh sign differs from the kept one, which shows it came from this reply and not
        // from an older value.
        assertFalse(fresh.isEmpty() || fresh.equals(kept));
        assertEquals(fresh, LocalStorageHelper.getInstance().getValue("userSign"));
        assertTrue(sdk.saveEvents.isEmpty());

        // a later process: nothing in memory, the sign of the earlier start in local storage
        Ta2Sdk.USER_SIGN = "";
        sdk.addStoreEvent(StoreEventEnum.USER_LOGIN_START);
        // The index store + 2 skips the two posts above; the new event is sent at once with the
        // sign read from storage.
        assertEquals(fresh, awaitPosts(STORE, store + 2, 1).get(0).get("user_sign"));
    }

    @Test
    public void aRefusedInitReplyKeepsTheQueuedEventsUntilASignComes() throws Exception {
        keptSign();
        // a tracking server that answers every post with a refusal
        HttpServer busy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        int[] posts = {0};
        busy.createContext("/", ex -> {
            posts[0]++;
            // statusCode 1 is the refusal that leaves the queue untouched.
            byte[] reply = "{\"statusCode\":1,\"statusDesc\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        busy.start();
        // The stub store URL is saved here and put back in finally, so later tests post to the
        // stub server again.
        String store = sdk.storeBaseUrl;
        try {
            sdk.storeBaseUrl = "http://localhost:" + busy.getAddress().getPort();
            Ta2Sdk.USER_SIGN = "";
            LocalStorageHelper.getInstance().setValue("userSign", "");
            sdk.addStoreEvent(StoreEventEnum.USER_LOGIN_SUCCESS, "3", "4");
            sdk.addStoreEvent(StoreEventEnum.STORE_NODE_INITSDK);
            // Only the INITSDK post reaches the server. The refused reply gives no sign, so the
            // held login event stays in saveEvents, and nothing is sent again within the next
            // 1000.
            assertTrue(Device.await(() -> posts[0] == 1, 10000));
            Device.run(1000);
            assertEquals(1, sdk.saveEvents.size());
            assertEquals(1, posts[0]);
        } finally {
            sdk.storeBaseUrl = store;
            busy.stop(0);
        }
    }

    @Test
    public void onlyMappedCodesNameAnAppsFlyerEventAndRegistrationRaisesTheFlagOnce() {
        // Registration and OPENSDK map to fixed AppsFlyer names, while an unmapped code and null
        // both map to "".
        assertEquals("af_complete_registration", StoreEventEnum.getAppsFlyer(StoreEventEnum.STORE_NODE_REGISTRATION));
        assertEquals("SDK登录", StoreEventEnum.getAppsFlyer(StoreEventEnum.STORE_NODE_OPENSDK));
        assertEquals("", StoreEventEnum.getAppsFlyer(StoreEventEnum.STORE_NODE_LEVEL));
        assertEquals("", StoreEventEnum.getAppsFlyer(null));

        // This first read clears any flag an earlier test may have raised.
        sdk.isRegistrationEvent();
        sdk.addStoreEvent(StoreEventEnum.STORE_NODE_LEVEL);
        // The flag is raised only by the registration event and cleared when read, so a second
        // read right after returns false.
        assertFalse(sdk.isRegistrationEvent());
        sdk.addStoreEvent(StoreEventEnum.STORE_NODE_REGISTRATION);
        assertTrue(sdk.isRegistrationEvent());
        assertFalse(sdk.isRegistrationEvent());
    }
}
