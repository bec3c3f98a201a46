package com.ta2.sdk;

import static org.junit.Assert.assertTrue;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.ui.FirstLoginActivity;
import com.ta2.channel.ui.FloatView;
import com.ta2.channel.ui.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubs.game.Game;
import stubs.host.Device;
import stubs.server.StubServers;

/** Starts the app as the device does, from its launcher, until the game is told the init result. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    @Before
    public void startApp() {
        newProcess();
        StubServers.start();
        Game.received.clear();
        Device.launchApp();
        assertTrue("game told of init", Device.await(() -> received("onInitSuccess"), 20000));
    }

    /**
     * Each test is a new process: nobody logged in, auto-login allowed, and no toolbar or progress
     * dialog kept in the SDK's statics from an earlier test's windows, which Robolectric has replaced.
     */
    private static void newProcess() {
        Ta2Sdk.getInstance().getCurrentUser().clear();
        try {
            set(LoginHelper.class, LoginHelper.getInstance(), "progressDialog", null);
            set(LoginHelper.class, LoginHelper.getInstance(), "canAutoLogin", true);
            for (String flag : new String[]{"mInitToolbar", "mBigShow", "mSmallShow"}) {
                set(FloatView.class, null, flag, false);
            }
            for (String timer : new String[]{"stopWeltFloatButton", "stopHideHalfFloatButton"}) {
                Method stop = FloatView.class.getDeclaredMethod(timer);
                stop.setAccessible(true);
                stop.invoke(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** TNativeStub.login() with no account saved opens the first-login page; its log-in button opens the login screen. */
    protected static void openLoginScreen() {
        TNativeStub.login();
        assertTrue("first-login page shown", Device.await(() -> Device.current() instanceof FirstLoginActivity, 10000));
        assertTrue(IdentifyUtil.getButton(Device.current(), "ta2_btn_firstlogin_login").performClick());
        assertTrue("login screen shown", Device.await(() -> Device.current() instanceof LoginActivity, 10000));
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
