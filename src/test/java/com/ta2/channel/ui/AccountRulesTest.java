/*
 * Checks the rules the account flows rely on. Input checks stop a request before it is sent. Saved
 * users are ordered newest first, and the login screen's drop-down offers the others. The area
 * code picker searches and remembers the chosen code. Server rejections reach the screen as tips.
 * tipFor types name/text pairs, clears earlier toasts, taps a button, and compares the tip shown
 * with the string resource of that name; a check has passed when the request counts stay
 * unchanged. row and marked find an area code row by its label and report whether its selection
 * image is visible.
 */
package com.ta2.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ta2.channel.tools.LocalStorageHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.host.Device;
import stubs.server.StubServers;

/** The rules the account flows rest on. */
public class AccountRulesTest extends ScreenTest {

    /** Fills the named fields (name, text, name, text...), taps the button; the tip must be the named string. */
    static void tipFor(String button, String tip, String... fields) {
        // Fields come in name, text pairs; an odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            type(fields[i], fields[i + 1]);
        }
        // Clearing the toasts first means a tip left over from an earlier step cannot pass as this
        // one's.
        ShadowToast.reset();
        click(button);
        // The resource name doubles as the failure message, so a failing assertion names the check
        // that failed.
        assertEquals(tip, string(tip), tip());
    }

    @Test
    public void loginInputChecksTipAndSendNothingThenAnUnknownAccountIsRegistered() {
        openLoginScreen();
        int logins = sent("login");
        String a = "ta2_edit_account_login", p = "ta2_edit_password_login", go = "ta2_btn_entergame_login";
        // Fields keep their text between calls, so each call changes only what the next check
        // needs. A blank "  " counts as empty, and " abc12 " fails on length, which shows the text
        // is trimmed before it is measured.
        tipFor(go, "ta2_tipstext_accountempty", a, "  ", p, "secret77");
        tipFor(go, "ta2_tipstext_accountlengtherror", a, " abc12 ");
        tipFor(go, "ta2_tipstext_accountformaterror", a, "abc_def1");
        tipFor(go, "ta2_tipstext_passwordempty", a, "player01", p, "");
        // "12345" is too short a password, while "player01" and "secret77" pass every check.
        tipFor(go, "ta2_tipstext_passwordlengtherror", p, "12345");
        assertEquals(logins, sent("login"));

        type(a, unique("new", 8));
        type(p, "secret77");
        // An account that does not exist yet is registered and logged in directly, with its own
        // tip.
        click(go);
        assertTrue(Device.await(() -> received("onLoginSuccess"), 15000));
        assertEquals(string("ta2_no_user_direct_reg_tips"), tip());
    }

    @Test
    public void registerInputChecksTipAndSendNothing() {
        openLoginScreen();
        click("ta2_text_register");
        awaitTop(RegisterActivity.class);
        int registers = sent("register");
        String a = "ta2_edit_account_register", p = "ta2_edit_password_register", go = "ta2_btn_registerAccount_register";
        tipFor(go, "ta2_tipstext_accountempty", a, "", p, "secret77");
        // On this screen a 15-letter account is too long, yet "ab" passes the account checks, so
        // the next tip is about the blank password.
        tipFor(go, "ta2_tipstext_accountlengtherror", a, "abcdefghijklmno");
        tipFor(go, "ta2_tipstext_accountformaterror", a, "ab-c");
        tipFor(go, "ta2_tipstext_passwordempty", a, "ab", p, " ");
        // A 21-character password fails the length check on registration.
        tipFor(go, "ta2_tipstext_passwordlengtherror", p, "123456789012345678901");
        assertEquals(registers, sent("register"));

        click("ta2_text_phone");
        awaitTop(PhoneRegisterActivity.class);
        int codes = sent("registerVerification"), logins = sent("login");
        String phone = "ta2_edit_phonereg_phone", code = "ta2_edit_code", pw = "ta2_edit_newPassword";
        tipFor("ta2_btn_requirecode", "ta2_text_phoneempty", phone, "");
        // With the default area code, a 6-digit number fails on length and "2025550123" passes.
        tipFor("ta2_btn_requirecode", "ta2_text_phonelengtherror", phone, "555012");
        tipFor("ta2_btn_phonereg_ok", "ta2_tipstext_passwordempty", phone, "2025550123", pw, "");
        tipFor("ta2_btn_phonereg_ok", "ta2_tipstext_passwordlengtherror", pw, "12345");
        // A 5-digit code is refused before anything is sent, which is why the counts for both the
        // code request and login are unchanged.
        tipFor("ta2_btn_phonereg_ok", "ta2_text_verification_code_error", pw, "secret77", code, "12345");
        assertEquals(codes, sent("registerVerification"));
        assertEquals(logins, sent("login"));
    }

    static List<String> accounts() {
        List<String> l = new java.util.ArrayList<>();
        for (LocalStorageHelper.MiniUser u : LocalStorageHelper.getInstance().getAllUsers()) {
            l.add(u.account + "/" + u.password);
        }
        return l;
    }

    @Test
    public void savedUsersComeNewestFirstAndTheLoginListOffersTheOthers() throws InterruptedException {
        LocalStorageHelper store = LocalStorageHelper.getInstance();
        // Four users are saved, with a short sleep between saves so that each gets a distinct
        // time. The empty account is kept, and saving alpha1 a second time leaves one entry
        // holding the newer password pw3.
        for (String[] u : new String[][]{{"alpha1", "pw1"}, {"", ""}, {"beta22", "pw2"}, {"alpha1", "pw3"}}) {
            store.UpdateUser(u[0], u[1]);
            Thread.sleep(5);
        }
        assertEquals(List.of("alpha1/pw3", "beta22/pw2", "/"), accounts());
        // initUsers(null, null) leaves the saved list and its order unchanged.
        store.initUsers(null, null);
        assertEquals(List.of("alpha1/pw3", "beta22/pw2", "/"), accounts());

        top().startActivity(new Intent(top(), LoginActivity.class));
        awaitTop(LoginActivity.class);
        LoginActivity login = (LoginActivity) top();
        // The login screen fills in the newest saved user.
        assertEquals("alpha1", text("ta2_edit_account_login"));
        assertEquals("pw3", text("ta2_edit_password_login"));
        click("ta2_btn_clearAccount_login");
        assertTrue(login.popupWindow.isShowing());
        ListView list = login.listView;
        // The drop-down lists only beta22: it leaves out both the account already shown and the
        // empty one.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("beta22", ((TextView) row.findViewById(row.getResources().getIdentifier(
                "account_id", "id", row.getContext().getPackageName()))).getText().toString());
        row.performClick();
        assertFalse(login.popupWindow.isShowing());
        assertEquals("beta22", text("ta2_edit_account_login"));
        assertEquals("pw2", text("ta2_edit_password_login"));
        // After beta22 is picked, the list held by the screen contains only alpha1, the other
        // named account.
        assertEquals(1, login.allusers.size());
        assertEquals("alpha1", login.allusers.get(0).account);
    }

    static View row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(row.getResources().getIdentifier("ta2_pac_text", "id",
                    row.getContext().getPackageName()))).getText().toString().equals(label)) {
                return row;
            }
        }
        // Fails the test if no row carries the label.
        throw new AssertionError(label + " not listed");
    }

    static boolean marked(View row) {
        return row.findViewById(row.getResources().getIdentifier("ta2_pac_img_select", "id",
                row.getContext().getPackageName())).getVisibility() == View.VISIBLE;
    }

    @Test
    public void areaCodeSearchIgnoresCaseAndThePickedCodeIsSentAndMarkedNextTime() {
        openLoginScreen();
        click("ta2_text_fp");
        awaitTop(ForgetPasswordActivity.class);
        click("ta2_btn_fp_show_phone_area_code");
        awaitTop(PhoneAreaCodeActivity.class);
        ListView list = view("ta2_list_code");
        // The list starts with 185 codes, and United States +1 is marked as the default.
        assertEquals(185, list.getAdapter().getCount());
        assertTrue(marked(row(list, "United States +1")));
        int kings = 0;
        for (int i = 0; i < 185; i++) {
            // Counts the labels phone_code0 to phone_code184 that contain "king" in lower case, so
            // the search below is compared with a case-blind match.
            kings += string("phone_code" + i).toLowerCase().contains("king") ? 1 : 0;
        }
        // The search " KING" finds the same number of rows, so it ignores case and the leading
        // space.
        type("ta2_edit_find", " KING");
        assertEquals(kings, list.getAdapter().getCount());
        type("ta2_edit_find", "");
        assertEquals(185, list.getAdapter().getCount());
        type("ta2_edit_find", "united");
        row(list, "United Kingdom +44").performClick();
        awaitTop(ForgetPasswordActivity.class);
        // Picking United Kingdom puts "+44" into the field, and the SMS then goes to "44" + phone.
        assertEquals("+44", text("ta2_edit_fp_phone_area_code"));

        String phone = unique("7", 9);
        type("ta2_edit_phone", phone);
        click("ta2_btn_requirecode");
        assertTrue(Device.await(() -> StubServers.lastSmsCode("44" + phone) != null, 10000));

        click("ta2_edit_fp_phone_area_code");
        awaitTop(PhoneAreaCodeActivity.class);
        list = view("ta2_list_code");
        // Opening the picker again marks the code chosen last time instead of the default.
        assertTrue(marked(row(list, "United Kingdom +44")));
        assertFalse(marked(row(list, "United States +1")));
    }

    @Test
    public void serverRejectionsOfTakenAccountAndWrongCodeReachTheScreenAsTips() {
        String taken = unique("tk", 8);
        account(taken, "secret77");
        openLoginScreen();
        click("ta2_text_register");
        awaitTop(RegisterActivity.class);
        type("ta2_edit_account_register", taken);
        type("ta2_edit_password_register", "secret77");
        click("ta2_btn_registerAccount_register");
        // The server's "account already exists" text is shown as the tip, and the register screen
        // stays on top.
        assertTrue(Device.await(() -> "account already exists".equals(tip()), 10000));
        assertTrue(top() instanceof RegisterActivity);

        click("ta2_text_phone");
        awaitTop(PhoneRegisterActivity.class);
        String phone = unique("", 10);
        type("ta2_edit_phonereg_phone", phone);
        click("ta2_btn_requirecode");
        assertTrue(Device.await(() -> StubServers.lastSmsCode("1" + phone) != null, 10000));
        // Whatever code was actually sent, this picks a different six-digit code, so the server
        // must refuse it.
        type("ta2_edit_code", StubServers.lastSmsCode("1" + phone).equals("123456") ? "654321" : "123456");
        type("ta2_edit_newPassword", "secret77");
        click("ta2_btn_phonereg_ok");
        assertTrue(Device.await(() -> "wrong verification code".equals(tip()), 10000));
        assertTrue(top() instanceof PhoneRegisterActivity);
        // The wrong-code tip is shown, the screen stays on top, and the game is never told of a
        // login.
        assertFalse(received("onLoginSuccess"));
    }
}
