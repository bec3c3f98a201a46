/*
 * Runs each account flow through the real screens against stub servers: login by account,
 * auto-login of a saved account, registration by account, by phone and as a guest, quick
 * registration, and password reset. Inherited helpers such as openLoginScreen, type, click,
 * awaitTop, sent and received drive and observe the screens. awaitGameLogin parses the game's
 * recorded onLoginSuccess call, smsCode reads the code the stub SMS server sent, and lastSent
 * returns the newest request to an API path. Each test makes its own account names or numbers with
 * unique, because the stub servers keep their state between tests.
 */
package com.ta2.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.ta2.channel.StoreEventEnum;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.sdk.TNativeStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubs.game.Game;
import stubs.host.Device;
import stubs.server.StubServers;

/** The account flows, each from where its user starts it to where the game is told. */
public class AccountFlowsTest extends ScreenTest {

    /** The game's onLoginSuccess arguments: plugin user id, plugin token, channel user, channel token. */
    static String[] awaitGameLogin() {
        // Waits up to the 15000 limit for the game to record an onLoginSuccess call.
        assertTrue("game told of login", Device.await(() -> received("onLoginSuccess"), 15000));
        // The recorded list is scanned while its lock is held.
        synchronized (Game.received) {
            for (String c : Game.received) {
                if (c.startsWith("onLoginSuccess(")) {
                    // "onLoginSuccess(" is 15 characters long, so this cuts off the prefix and the
                    // closing parenthesis and splits on ", ". For example, "onLoginSuccess(12, t1,
                    // 7, k1)" gives [12, t1, 7, k1].
                    return c.substring(15, c.length() - 1).split(", ");
                }
            }
        }
        return null;
    }

    static String smsCode(String mobile) {
        // Waits until the stub SMS server holds a code for this number, which is the area code
        // digits followed by the phone number.
        assertTrue("SMS sent to " + mobile, Device.await(() -> StubServers.lastSmsCode(mobile) != null, 10000));
        return StubServers.lastSmsCode(mobile);
    }

    static Map<String, String> lastSent(String api) {
        // When sent counts the requests made to this same path, sent(api) - 1 is the index of the
        // newest one.
        return StubServers.received(API + api).get(sent(api) - 1);
    }

    @Test
    public void loginWithRegisteredAccountReachesGameAndShowsToolbar() {
        String account = unique("log", 8);
        account(account, "secret77");
        openLoginScreen();
        // The floating toolbar is not yet shown on the login screen; it shows once login has
        // finished.
        assertFalse(FloatView.mBigShow);
        type("ta2_edit_account_login", account);
        type("ta2_edit_password_login", "secret77");
        click("ta2_btn_entergame_login");
        String[] login = awaitGameLogin();
        awaitTop(BindPhoneNewActivity.class);
        // The login success screen opens after the login screen, and the bind-phone screen ends on
        // top.
        assertTrue(opened.indexOf("LoginSuccessActivity") > opened.indexOf("LoginActivity"));
        String channelUser = Ta2Sdk.getInstance().getCurrentUser().getUserId();
        assertEquals(channelUser, login[2]);
        assertEquals(Ta2Sdk.getInstance().getCurrentUser().getAccessToken(), login[3]);
        // The plugin user id the game gets is numeric and differs from the channel user id.
        assertTrue(login[0].matches("\\d+") && !login[0].equals(channelUser));
        List<Map<String, String>> checks = StubServers.received("https://en.example:9601/login");
        // The last request to the plugin login check carries the channel user id.
        assertEquals(channelUser, checks.get(checks.size() - 1).get("channel_user"));
        assertTrue(FloatView.mBigShow);
    }

    @Test
    public void savedAccountLogsInAfterCountdownAndCancelOpensLoginScreen() {
        String account = unique("auto", 8);
        account(account, "secret77");
        // Saving the account here is what makes the next login call open the auto-login screen.
        LocalStorageHelper.getInstance().UpdateUser(account, "secret77");

        TNativeStub.login();
        awaitTop(AutoLoginActivity.class);
        assertEquals(string("ta2_text_account") + account, text("ta2_text_sa"));
        awaitGameLogin();
        assertEquals(account, lastSent("login").get("account"));
        // After the countdown the account logs in and the auto-login screen closes.
        assertFalse(top() instanceof AutoLoginActivity);

        TNativeStub.login();
        awaitTop(AutoLoginActivity.class);
        int logins = sent("login");
        // Cancelling during the countdown opens the login screen with the account filled in.
        click("ta2_text_sa_cancel");
        awaitTop(LoginActivity.class);
        assertEquals(account, text("ta2_edit_account_login"));
        Device.run(3500);
        // Waiting 3500 past the cancel shows that no login request was sent after all.
        assertEquals(logins, sent("login"));
    }

    @Test
    public void accountRegisterLogsInAndTellsGame() {
        openLoginScreen();
        click("ta2_text_register");
        awaitTop(RegisterActivity.class);
        String account = unique("reg", 8);
        type("ta2_edit_account_register", account);
        type("ta2_edit_password_register", "secret77");
        click("ta2_btn_registerAccount_register");
        String[] login = awaitGameLogin();
        assertEquals(account, lastSent("register").get("account"));
        assertEquals(Ta2Sdk.getInstance().getCurrentUser().getUserId(), login[2]);
        // A registered account becomes the first saved user.
        assertEquals(account, LocalStorageHelper.getInstance().getFirstUserAccount());
        assertFalse(top() instanceof RegisterActivity);
    }

    @Test
    public void phoneRegisterWithPickedAreaCodeAndSmsCodeLogsIn() {
        openLoginScreen();
        click("ta2_text_register");
        awaitTop(RegisterActivity.class);
        click("ta2_text_phone");
        awaitTop(PhoneRegisterActivity.class);
        click("ta2_btn_show_phone_area_code");
        awaitTop(PhoneAreaCodeActivity.class);
        type("ta2_edit_find", "singap");
        ListView list = view("ta2_list_code");
        // The search "singap" leaves exactly one row, which the test then taps.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        awaitTop(PhoneRegisterActivity.class);
        // The field shows the code with a plus sign, but the SMS and login requests use "65" +
        // phone, without it.
        assertEquals("+65", text("ta2_edit_phone_area_code"));

        String phone = unique("9", 7);
        type("ta2_edit_phonereg_phone", phone);
        click("ta2_btn_requirecode");
        type("ta2_edit_code", smsCode("65" + phone));
        type("ta2_edit_newPassword", "secret77");
        click("ta2_btn_phonereg_ok");
        String[] login = awaitGameLogin();
        assertEquals("65" + phone, lastSent("login").get("mobile"));
        assertEquals(Ta2Sdk.getInstance().getCurrentUser().getUserId(), login[2]);
        // After a phone registration the current user counts as bound to a phone.
        assertTrue(Ta2Sdk.getInstance().getCurrentUser().isBindphone());
        assertFalse(top() instanceof PhoneRegisterActivity);
    }

    @Test
    public void guestIconRegistersGeneratedAccountAndLogsIn() {
        openLoginScreen();
        int generated = sent("account/generate");
        click("ta2_img_guest");
        awaitGameLogin();
        // A tap on the guest icon asks for exactly one generated account, whose name starts with
        // "ta".
        assertEquals(generated + 1, sent("account/generate"));
        String account = lastSent("login").get("account");
        assertTrue(account.startsWith("ta"));
        assertEquals(account, LocalStorageHelper.getInstance().getFirstUserAccount());
        assertFalse(top() instanceof LoginActivity);
        // the guest login is reported once, after the login, and the saved account stays in the app's own files
        Device.run(1000);
        assertEquals(1, StubServers.received("http://mkt.example/api/store").stream()
                .filter(p -> StoreEventEnum.GUEST_LOGIN_SUCCESS.equals(p.get("node_id"))).count());
        Application app = RuntimeEnvironment.getApplication();
        // The saved-account database lives under the app's private files directory, not its
        // external one.
        assertTrue(new File(app.getFilesDir(), ".Ta2SDK/ta2sdk.db").exists());
        assertFalse(new File(app.getExternalFilesDir(""), ".Ta2SDK/ta2sdk.db").exists());
    }

    @Test
    public void firstLoginQuickRegisterOpensFastRegSuccessWhichLogsIn() {
        TNativeStub.login();
        awaitTop(FirstLoginActivity.class);
        click("ta2_btn_firstLogin_fastreg");
        awaitTop(FastRegSuccessActivity.class);
        String account = text("ta2_regsuccess_username");
        // The quick registration screen shows the generated credentials, and the password matches
        // the one saved as first user.
        assertEquals(LocalStorageHelper.getInstance().getFirstUserPassword(), text("ta2_regsuccess_pwd"));
        click("ta2_btn_fastreg_success_login");
        awaitTop(BindPhoneNewActivity.class);
        String[] login = awaitGameLogin();
        assertEquals(account, lastSent("login").get("account"));
        assertEquals(Ta2Sdk.getInstance().getCurrentUser().getUserId(), login[2]);
        // Logging in from the quick registration screen passes through the login success screen.
        assertTrue(opened.contains("LoginSuccessActivity"));
    }

    @Test
    public void fastRegSuccessNotYetDrawnWhenItsScreenshotIsDueCarriesOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastRegSuccessActivity.class)
                .putExtra("account", "ta" + unique("", 8)).putExtra("password", "pw123456");
        // The activity is only created, never drawn; 300 later it must still be open even though
        // its screenshot fell due.
        FastRegSuccessActivity reg = Robolectric.buildActivity(FastRegSuccessActivity.class, intent).create().get();
        Device.run(300);
        assertFalse(reg.isFinishing());
    }

    @Test
    public void forgotPasswordResetsStoredAndShownPasswordAndOldOneFails() {
        String phone = unique("", 10);
        // The account with number 1 + phone is set up directly through the API, with oldpass1 as
        // its password, before any screen opens.
        post("registerVerification", "mobile=1" + phone);
        post("login", "account_type=4&mobile=1" + phone + "&code=" + StubServers.lastSmsCode("1" + phone)
                + "&password=oldpass1&password_confirmation=oldpass1");
        openLoginScreen();
        type("ta2_edit_account_login", "1" + phone);
        click("ta2_text_fp");
        awaitTop(ForgetPasswordActivity.class);
        // Only the national number is typed; the area code 1 comes from the picker's default.
        type("ta2_edit_phone", phone);
        click("ta2_btn_requirecode");
        type("ta2_edit_code", smsCode("1" + phone));
        type("ta2_edit_newPassword", "newpass2");
        click("ta2_btn_forgetpassword_ok");
        awaitTop(LoginActivity.class);
        // The reset password is written into the login screen and into the saved user.
        assertEquals("newpass2", text("ta2_edit_password_login"));
        assertEquals("1" + phone, LocalStorageHelper.getInstance().getFirstUserAccount());
        assertEquals("newpass2", LocalStorageHelper.getInstance().getFirstUserPassword());

        type("ta2_edit_password_login", "oldpass1");
        click("ta2_btn_entergame_login");
        // The old password is refused with the server's tip, and the game is told of a failed
        // login.
        assertTrue(Device.await(() -> "wrong account or password".equals(tip()), 10000));
        assertTrue(Device.await(() -> received("onLoginFailed"), 10000));
        assertFalse(received("onLoginSuccess"));
        type("ta2_edit_password_login", "newpass2");
        click("ta2_btn_entergame_login");
        awaitGameLogin();
        // Logging in with the new password succeeds, and the account is the full number with its
        // area code.
        assertEquals("1" + phone, Ta2Sdk.getInstance().getCurrentUser().getUserAccount());
    }
}
