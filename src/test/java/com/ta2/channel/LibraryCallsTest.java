package com.ta2.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ta2.channel.tools.Utils;
import com.ta2.sdk.GameTest;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubs.host.Device;
import stubs.server.StubServers;

public class LibraryCallsTest extends GameTest {

    @Test
    public void utilsHelpersAndServerConfFromGateway() {
        assertTrue(Utils.isEmail("ann.lee@mail.example.com"));
        assertFalse(Utils.isEmail("ann@example"));
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(md5, Utils.stringMD5("abc"));
        assertEquals(md5, Utils.stringMD5("a", "bc"));
        assertEquals("", Utils.stringMD5(""));
        assertEquals(Utils.stringMD5(Utils.stringMD5(md5)), Utils.stringRepeatMD5("abc", 2));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utils.Encrypt("abc"));
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", Utils.stringToSign("key", "The quick brown fox jumps over the lazy dog"));
        Activity activity = Device.current();
        assertEquals("版本号：1.0.18", Utils.getAppVersionCode(activity));
        assertTrue(Utils.getActivityList(activity).contains(activity.getClass().getName()));

        String url = "http://gateway.example:8082/api/channel_sdk/getGameDescById";
        int asked = StubServers.received(url).size();
        boolean[] success = {false};
        Ta2Sdk.getInstance().getServerConfig().requestServerConf(Ta2Sdk.getInstance().getConfig(), new Ta2Sdk.CallBack() {
            @Override
            public void onSuccess() {
                success[0] = true;
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
        assertTrue(Device.await(() -> success[0], 10000));
        List<Map<String, String>> got = StubServers.received(url);
        assertEquals(asked + 1, got.size());
        assertEquals(Ta2Sdk.getInstance().getConfig().getAppId(), got.get(asked).get("game_id"));
    }
}
