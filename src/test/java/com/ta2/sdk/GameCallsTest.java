/*
 * Calls the SDK through TNativeStub as a game would, and checks the effects: role fields on the
 * plugin's user, events sent to AppsFlyer and Kochava, requests recorded by the stub servers, and
 * callbacks to the game. It also checks that every locale's plugin URLs use HTTPS and how the
 * local and remote log switches behave. Server requests are read back as form parameter maps per
 * URL, and asynchronous effects are polled with Device.await. Tests that change a global setting
 * restore it in a finally block, so a failure does not leak it into later tests.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.events.Event;
import com.ta2.channel.Ta2Sdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.host.Device;
import stubs.server.StubServers;

public class GameCallsTest extends GameTest {

    private static final String STORE = "http://mkt.example/api/store";
    private static final String REPORT = "https://en.example:9603/game/report/report";
    /**
     * Role JSON passed to submitData; the test reads the server, role id and names back from the
     * plugin's user.
     */
    private static final String ROLE = "{\"server_id\":3,\"server_name\":\"S3\",\"role_id\":77,\"role_name\":\"Hero\","
            + "\"role_level\":5,\"vip_level\":1,\"free_token\":0,\"party_name\":\"G\",\"role_create_time\":1,\"role_levelup_time\":2}";

    /** AppsFlyer's own debug log of the events it sends. */
    private static boolean appsFlyerSent(String event) {
        // AppsFlyer writes this line only while its debug log is on, which is why the test turns
        // it on first and off again afterwards.
        return Device.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("AppsFlyer")
                && l.msg.endsWith("sendTrackingWithEvent: " + event)), 10000);
    }

    @Test
    public void submitDataFillsRoleTellsAppsFlyerAndSendsLevelStoreEvent() {
        AppsFlyerLib.getInstance().setDebugLog(true);
        // Type 0 must fill the user and send EnterServer; type 1 sends CreateCharacter, and type 2
        // sends the level event checked below.
        TNativeStub.submitData(0, ROLE);
        TUser user = TPluginChannel.getInstance().user;
        assertEquals(3, user.getServerId());
        assertEquals("S3", user.getServerName());
        assertEquals(77, user.getRoleId());
        assertEquals("Hero", user.getRoleName());
        assertTrue(appsFlyerSent("EnterServer"));
        TNativeStub.submitData(1, ROLE);
        assertTrue(appsFlyerSent("CreateCharacter"));
        AppsFlyerLib.getInstance().setDebugLog(false);

        // The count before the call is also the index of the first new request, read at
        // get(posted).
        int posted = StubServers.received(STORE).size();
        TNativeStub.submitData(2, ROLE);
        List<Event> kochava = Tracker.getInstance().getSentEvents();
        // The newest Kochava event must be the one type 2 just sent.
        assertEquals("20004", kochava.get(kochava.size() - 1).getEventName());
        assertTrue(Device.await(() -> StubServers.received(STORE).size() > posted, 10000));
        Map<String, String> p = StubServers.received(STORE).get(posted);
        assertEquals("20004", p.get("node_id"));
        assertEquals(Ta2Sdk.USER_SIGN, p.get("user_sign"));
    }

    @Test
    public void exitTellsGameOnGameExit() {
        TNativeStub.exit();
        // Shorter limit than the other tests, since exit only has to call the game back.
        assertTrue(Device.await(() -> received("onGameExit()"), 5000));
    }

    /**
     * Reports carry the logged line, prefixed with its tag, in the msg parameter; matching by
     * prefix ignores any trailing text.
     */
    private static boolean reported(String line) {
        for (Map<String, String> p : StubServers.received(REPORT)) {
            if (p.get("msg").startsWith(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyLocaleReachesThePluginServerOverHttps() {
        try {
            // Each locale chooses its own plugin host, so all four are checked; finally puts back
            // ENGLISH, the locale the other tests use.
            for (Locale locale : new Locale[]{Locale.ENGLISH, Locale.KOREA, Locale.TAIWAN, Locale.CHINA}) {
                TUrl.setLocale(locale);
                for (String url : new String[]{TUrl.initUrl(), TUrl.checkLoginUrl(Device.current()),
                        TUrl.createOrderUrl(Device.current()), TUrl.reportUrl()}) {
                    assertTrue(url, url.startsWith("https://"));
                }
            }
        } finally {
            TUrl.setLocale(Locale.ENGLISH);
        }
    }

    @Test
    public void openLogLogsLocallyAndReportsSdkLinesUntilCloseLog() {
        String init = "https://en.example:9602/index/init";
        // Cleared so that the TSdk lines counted below are only those from this run.
        ShadowLog.clear();
        int reports = StubServers.received(REPORT).size();
        try {
            TNativeStub.openLog();
            TPluginChannel.getInstance().initTSDKPay();
            assertTrue(Device.await(() -> ShadowLog.getLogsForTag("TSdk").stream().anyMatch(l -> l.msg.equals("Set ta2 opid:7")), 10000));
        } finally {
            TNativeStub.closeLog();
        }
        // Lines are counted after closeLog, and each one must produce exactly one report, e.g. 4
        // TSdk lines add 4 report requests.
        int lines = ShadowLog.getLogsForTag("TSdk").size();
        assertTrue(Device.await(() -> StubServers.received(REPORT).size() == reports + lines, 10000));
        assertTrue(reported("TSdk: Set ta2 opid:7"));

        // Second init with logging closed: waiting for its request proves the code ran, and the
        // extra run gives late logs time to appear.
        ShadowLog.clear();
        int inits = StubServers.received(init).size();
        TPluginChannel.getInstance().initTSDKPay();
        assertTrue(Device.await(() -> StubServers.received(init).size() > inits, 10000));
        Device.run(1000);
        assertTrue(ShadowLog.getLogsForTag("TSdk").isEmpty());
        // No new report may arrive once the log is closed.
        assertEquals(reports + lines, StubServers.received(REPORT).size());
    }

    @Test
    public void localAndRemoteLogSwitchApartFromEachOther() {
        try {
            // The first line is logged with only the local switch on and the second with only the
            // remote one on, so each switch's effect shows on its own.
            TLog.openLocalLog();
            TLog.d("T6", "local only");
            TLog.closeLocalLog();
            TLog.openRemoteLog();
            TLog.d("T6", "remote only");
            assertTrue(Device.await(() -> reported("T6: remote only"), 10000));
        } finally {
            TLog.closeRemoteLog();
        }
        // The local-only line must not have been reported.
        assertFalse(reported("T6: local only"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T6");
        // Exactly one T6 line was written locally, so the remote-only line did not also go to the
        // local log.
        assertEquals(1, logs.size());
        assertEquals("local only", logs.get(0).msg);
    }
}
