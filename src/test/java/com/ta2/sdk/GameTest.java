package com.ta2.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.game.Game;
import stubs.host.Device;
import stubs.server.StubServers;

/** Starts the app as the device does, from its launcher, until the game is told the init result. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    @Before
    public void startApp() {
        StubServers.start();
        Game.received.clear();
        Device.launchApp();
        assertTrue("game told of init", Device.await(() -> received("onInitSuccess"), 20000));
    }

    protected static boolean received(String call) {
        synchronized (Game.received) {
            for (String c : Game.received) {
                if (c.startsWith(call)) {
                    return true;
                }
            }
        }
        return false;
    }
}
