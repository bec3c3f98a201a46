/*
 * Checks that while the privacy-policy box is unticked, every sign-in and register control on the
 * login screen stops at a tip, sending no request and opening no page, while the policy link still
 * works. Request counts are read before the clicks and compared after a short run of the device.
 */
package com.ta2.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.tools.DTMessage;

import org.junit.Test;

import stubs.host.Device;

public class PrivacyPolicyTest extends UserFlowTest {

    @Test
    public void untickedBoxStopsEveryLoginAndRegisterActionAndLinkOpensPolicy() {
        openLoginScreen();
        LoginActivity login = await(LoginActivity.class);
        // The click leaves the box unticked, and everything below relies on that state.
        click(login, "ta2_img_ys_select");
        type(login, "ta2_edit_account_login", newAccount());
        type(login, "ta2_edit_password_login", "secret1");
        int logins = sent("login");
        int guests = sent("account/generate");
        // Each control gets its own tipAfter, so one that failed to show the tip is named by the
        // failing assertion.
        for (String action : new String[]{"ta2_btn_entergame_login", "ta2_img_goole", "ta2_img_facebook", "ta2_img_guest"}) {
            tipAfter(text(DTMessage.PrivacyPolicyLoginTips), () -> click(login, action));
        }
        tipAfter(text(DTMessage.PrivacyPolicyRegisterTips), () -> click(login, "ta2_text_register"));
        // Gives any delayed work time to run before asserting that nothing happened.
        Device.run(300);
        assertSame(login, Device.current());
        // The Google and Facebook buttons would open an outside sign-in page; none may have
        // opened.
        assertTrue("no sign-in page opened", Device.external.isEmpty());
        assertFalse(LoginHelper.getInstance().isShowProgressDialog());
        assertEquals(logins, sent("login"));
        assertEquals(guests, sent("account/generate"));

        // The policy link is not gated by the box; closing the policy page must return to the same
        // login instance.
        click(login, "ta2_text_pp");
        click(await(PrivacyPolicyActivity.class), "ta2_btn_back_privacy_policy");
        assertSame(login, await(LoginActivity.class));
    }
}
