/*
 * Drives a logged-in user through the game's logout and switch-account calls on TNativeStub, then
 * checks what follows: the game's onLogout callback, the user's login state, the toolbar, and the
 * login screen that comes next. Both tests first log a new account in and skip the bind-phone step
 * through inherited helpers. The toolbar checks depend on that login having finished.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.ui.LoginActivity;
import com.ta2.channel.ui.UserFlowTest;

import org.junit.Test;

import stubs.host.Device;

public class LogoutTest extends UserFlowTest {

    @Test
    public void logoutTellsGameHidesToolbarAndEndsAutoLogin() {
        String account = newAccount();
        logIn(account, "secret1");
        skipBindPhone();
        assertTrue("toolbar shown", toolbarShown());

        TNativeStub.logout();
        // Logout reaches the game asynchronously, so the device runs for at most ten seconds until
        // exactly one onLogout has been counted.
        assertTrue("game told of logout", Device.await(() -> count("onLogout") == 1, 10000));
        assertFalse(Ta2Sdk.getInstance().getCurrentUser().isLogin());
        assertFalse("toolbar hidden", toolbarShown());

        // the saved account is offered, not logged in again unasked
        TNativeStub.login();
        LoginActivity login = await(LoginActivity.class);
        assertEquals(account, shown(login, "ta2_edit_account_login"));
    }

    @Test
    public void switchAccountLogsOutAndNewLoginReachesGame() {
        logIn(newAccount(), "secret1");
        skipBindPhone();
        // Kept so the check at the end can show that the login after the switch produced a
        // different user id.
        String first = Ta2Sdk.getInstance().getCurrentUser().getUserId();

        TNativeStub.switchAccount();
        await(LoginActivity.class);
        assertTrue("game told of logout", Device.await(() -> count("onLogout") == 1, 10000));
        assertFalse("toolbar hidden", toolbarShown());

        enterAndLogIn(newAccount(), "secret2");
        assertNotEquals(first, Ta2Sdk.getInstance().getCurrentUser().getUserId());
        assertTrue("toolbar shown again", toolbarShown());
    }
}
