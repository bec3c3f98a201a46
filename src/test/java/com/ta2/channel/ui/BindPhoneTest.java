/*
 * Drives the bind-phone and change-password screens that follow logging in with an account that
 * has no phone, checking what the SDK stores and what reaches the account API. Each test logs in a
 * fresh random account through the UserFlowTest helpers, waits for each screen by class, types
 * into views found by resource name and clicks. It then asserts on toasts, on the current user and
 * on request counts. Counts are read before the client-side checks, so an unchanged count
 * afterwards proves the input was refused before any request.
 */
package com.ta2.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.User;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.channel.tools.DTMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Device;

public class BindPhoneTest extends UserFlowTest {

    @Test
    public void loginWithoutPhoneOffersBindingThenPasswordChange() {
        // A new account has no phone, so this login ends on the bind page, not the game.
        logIn(newAccount(), "secret1");
        // Ten digits starting "20", e.g. "2034519876"; the stored number is this with area code
        // "1" in front, the same key bindPhone uses to find the sent code.
        String phone = newPhone("20", 10);
        bindPhone(await(BindPhoneNewActivity.class), "1", phone);
        // After a successful bind, the password page is offered next.
        ChangePasswordActivity change = await(ChangePasswordActivity.class);
        User user = Ta2Sdk.getInstance().getCurrentUser();
        assertEquals("1" + phone, user.getPhoneNumber());

        changePassword(change, "secret1", "secret2", "secret2");
        // The page finishes only after the update request succeeds, and that happens
        // asynchronously, so this polls rather than checking once.
        assertTrue("closed once the server took it", Device.await(change::isFinishing, 10000));
        assertEquals("secret2", user.getPassword());
        // Auto-login reads the saved first-user password, so it must follow the change or the next
        // start would log in with the old one.
        assertEquals("saved for the next auto-login", "secret2", LocalStorageHelper.getInstance().getFirstUserPassword());
        assertTrue(user.isLogin());
    }

    @Test
    public void bindPageChecksInputAndShowsServerRejection() {
        logIn(newAccount(), "secret1");
        BindPhoneNewActivity bind = await(BindPhoneNewActivity.class);
        // Read before the invalid inputs below, so the comparisons at the end can show nothing was
        // sent.
        int codes = sent("registerVerification");
        int binds = sent("auth/bind");
        tipAfter(text(DTMessage.PhoneEmpty), () -> click(bind, "ta2_btn_requirecode"));
        // Six digits is short enough to fail the length check.
        type(bind, "ta2_edit_phone", "555012");
        tipAfter(text(DTMessage.PhoneLengthError), () -> click(bind, "ta2_btn_requirecode"));
        type(bind, "ta2_edit_code", "12345");
        // The phone is still too short and the code has five digits, and binding is refused
        // locally with this tip.
        tipAfter(text(DTMessage.PhoneAreaVerificationCodeError), () -> click(bind, "ta2_btn_bindphone_ok"));
        assertEquals(codes, sent("registerVerification"));
        assertEquals(binds, sent("auth/bind"));

        // a code the stand-in never sent
        type(bind, "ta2_edit_phone", newPhone("20", 10));
        type(bind, "ta2_edit_code", "000000");
        // This tip text comes from the server's reply, not from a DTMessage resource.
        tipAfter("wrong verification code", () -> click(bind, "ta2_btn_bindphone_ok"));
        assertSame(bind, Device.current());
        assertFalse(bind.isFinishing());
        // A refused bind leaves the user's phone as the empty string.
        assertEquals("", Ta2Sdk.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void changePasswordChecksInputAndShowsServerRejection() {
        logIn(newAccount(), "secret1");
        await(BindPhoneNewActivity.class);
        Device.launch(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        ChangePasswordActivity change = await(ChangePasswordActivity.class);
        int updates = sent("password/update");
        tipAfter(text(DTMessage.NewPasswordCheckNotEqual), () -> changePassword(change, "secret1", "secret2", "secret3"));
        tipAfter(text(DTMessage.PasswordLengthError), () -> changePassword(change, "secret1", "abc", "abc"));
        assertEquals(updates, sent("password/update"));

        tipAfter("wrong original password", () -> changePassword(change, "secret9", "secret2", "secret2"));
        assertFalse(change.isFinishing());
        assertEquals("secret1", Ta2Sdk.getInstance().getCurrentUser().getPassword());
    }
}
