package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ta2.sdk.unity.MainActivity;

import org.junit.Test;

import stubs.game.Game;
import stubs.host.Device;

public class StartTest extends GameTest {

    @Test
    public void launcherPlaysSplashIntoMainActivityAndGameIsToldChannelAndInit() {
        assertTrue(Device.current() instanceof MainActivity);
        assertEquals("onJniEnvPrepare()", Game.received.get(0));
        assertEquals("onChannelConfig(1001, ta2_google)", Game.received.get(1));
        assertEquals("onInitSuccess()", Game.received.get(2));
    }
}
