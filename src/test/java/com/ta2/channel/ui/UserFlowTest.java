package com.ta2.channel.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.sdk.unity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import stubs.game.Game;
import stubs.host.Device;
import stubs.server.StubServers;

/** Account-screen flows: users log in through the screens. */
public abstract class UserFlowTest extends ScreenTest {
    private static final Random RANDOM = new Random();

    protected static String newAccount() {
        return "fl" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** A random national number of the given length, starting with lead. */
    protected static String newPhone(String lead, int digits) {
        StringBuilder phone = new StringBuilder(lead);
        while (phone.length() < digits) {
            phone.append(RANDOM.nextInt(10));
        }
        return phone.toString();
    }

    /** With nobody saved, the login screen through the first-login page; the account logs in and the game is told. */
    protected static void logIn(String account, String password) {
        openLoginScreen();
        enterAndLogIn(account, password);
    }

    /** On the open login screen: types the account and password and logs in, until the game is told. */
    protected static void enterAndLogIn(String account, String password) {
        Activity login = await(LoginActivity.class);
        int logins = count("onLoginSuccess");
        type(login, "ta2_edit_account_login", account);
        type(login, "ta2_edit_password_login", password);
        click(login, "ta2_btn_entergame_login");
        assertTrue("game told of login", Device.await(() -> count("onLoginSuccess") > logins, 10000));
    }

    /** Leaves the bind-phone page that follows a login without a phone, back to the game. */
    protected static void skipBindPhone() {
        click(await(BindPhoneNewActivity.class), "ta2_btn_close");
        await(MainActivity.class);
    }

    /** On the bind-phone page: asks for a code, enters the one the stand-in sent and binds. */
    protected static void bindPhone(BindPhoneNewActivity bind, String areaCode, String phone) {
        type(bind, "ta2_edit_phone", phone);
        click(bind, "ta2_btn_requirecode");
        assertTrue("code sent", Device.await(() -> StubServers.lastSmsCode(areaCode + phone) != null, 10000));
        type(bind, "ta2_edit_code", StubServers.lastSmsCode(areaCode + phone));
        click(bind, "ta2_btn_bindphone_ok");
    }

    protected static void changePassword(ChangePasswordActivity change, String old, String password, String check) {
        type(change, "ta2_edit_oldPassword_cgPass", old);
        type(change, "ta2_edit_newPassword_cgPass", password);
        type(change, "ta2_edit_newPasswordCheck_cgPass", check);
        click(change, "ta2_btn_queryChange_cgPass");
    }

    protected static int count(String call) {
        synchronized (Game.received) {
            return (int) Game.received.stream().filter(c -> c.startsWith(call)).count();
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T await(Class<T> screen) {
        assertTrue(screen.getSimpleName() + " shown", Device.await(() -> screen.isInstance(Device.current()), 10000));
        return (T) Device.current();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity a, String id) {
        return (T) a.findViewById(IdentifyUtil.getResourceId(a, id));
    }

    protected static String shown(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    protected static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    protected static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    protected static String text(DTMessage tip) {
        return IdentifyUtil.getString(RuntimeEnvironment.getApplication(), tip.getTextIdentify());
    }

    /** Runs the action; a new tip with the text must follow. */
    protected static void tipAfter(String text, Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        assertTrue("tip \"" + text + "\", latest \"" + ShadowToast.getTextOfLatestToast() + "\"", Device.await(
                () -> ShadowToast.shownToastCount() > shown && text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    protected static boolean toolbarShown() {
        Device.step();
        return FloatView.mBigShow && FloatView.mFLoatButtonView.isAttachedToWindow();
    }
}
