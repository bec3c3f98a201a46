/*
 * Checks Google and Facebook sign-in from the login screen, the automatic sign-in that runs on the
 * next start, and the cancel and error paths. Device.external records the pages the app opens
 * outside itself. tap clicks an icon and returns the newest of those pages. signedIn hands an
 * account back as that page's result and waits for the game's onLoginSuccess count to grow. The
 * saved "logintype" value chooses which provider the auto-login screen uses, and each test checks
 * that the same user id comes back. login, click, count, newAccount, shown and tipAfter are
 * inherited helpers.
 */
package com.ta2.channel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.channel.ui.AutoLoginActivity;
import com.ta2.channel.ui.LoginActivity;
import com.ta2.channel.ui.UserFlowTest;
import com.ta2.sdk.TNativeStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.host.Device;

public class SignInTest extends UserFlowTest {

    /** Taps the icon; returns the intent of the sign-in page the screen opened. */
    private static Intent tap(Activity screen, String icon) {
        // The count is taken before the click, so a page opened by this click can be told apart
        // from earlier ones.
        int opened = Device.external.size();
        click(screen, icon);
        return signInPage(opened);
    }

    private static Intent signInPage(int opened) {
        assertTrue("sign-in page opened", Device.await(() -> Device.external.size() > opened, 10000));
        // Once the list has grown, its last entry is the page just opened.
        return Device.external.get(Device.external.size() - 1);
    }

    /** The sign-in page closes with an account: the game is told, the screen closes. */
    private static void signedIn(Activity screen, Intent page, Intent account) {
        // Counting before the result is delivered keeps an earlier login from satisfying the wait.
        int logins = count("onLoginSuccess");
        // receiveResult delivers the page's outcome to the screen's onActivityResult, as if the
        // page had closed with this account.
        shadowOf(screen).receiveResult(page, Activity.RESULT_OK, account);
        assertTrue("game told of login", Device.await(() -> count("onLoginSuccess") > logins, 10000));
        assertTrue(screen.isFinishing());
        // After a successful sign-in the screen is finishing and no progress dialog is left
        // showing.
        assertFalse(LoginHelper.getInstance().isShowProgressDialog());
    }

    /**
     * The same token always gives the same id "g-" + token, so a second sign-in with it reaches
     * the same player.
     */
    private static Intent google(String token) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-" + token)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "player@mail.example").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token);
    }

    @Test
    public void googleFromLoginScreenThenAutoLoginBySavedType() {
        openLoginScreen();
        LoginActivity login = await(LoginActivity.class);
        Intent signIn = tap(login, "ta2_img_goole");
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        // The sign-in request carries the server client id from the default_web_client_id string
        // resource.
        assertEquals(IdentifyUtil.getString(login, "default_web_client_id"),
                signIn.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        String token = "gt" + newAccount();
        signedIn(login, signIn, google(token));
        // Google stores "64" as logintype, and the Facebook test stores "128"; the value read on
        // the next start picks the provider.
        assertEquals("64", LocalStorageHelper.getInstance().getValue("logintype"));
        String userId = Ta2Sdk.getInstance().getCurrentUser().getUserId();

        // the next start signs in with Google again, after the countdown
        startApp();
        // After the restart, login opens the auto-login screen, whose text names Google as the
        // provider.
        TNativeStub.login();
        AutoLoginActivity auto = await(AutoLoginActivity.class);
        assertEquals(IdentifyUtil.getString(auto, "ta2_google_loging"), shown(auto, "ta2_text_sa"));
        // signInPage(0) returns the newest recorded page as soon as any page exists.
        signedIn(auto, signInPage(0), google(token));
        assertEquals("the same player", userId, Ta2Sdk.getInstance().getCurrentUser().getUserId());
    }

    @Test
    public void facebookFromLoginScreenThenAutoLoginBySavedType() {
        openLoginScreen();
        LoginActivity login = await(LoginActivity.class);
        Intent fb = tap(login, "ta2_img_facebook");
        assertEquals(LoginManager.ACTION_LOGIN, fb.getAction());
        // Facebook is asked only for the public_profile permission.
        assertEquals(Collections.singletonList("public_profile"), fb.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        Intent account = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "ft" + newAccount())
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-1");
        signedIn(login, fb, account);
        assertEquals("128", LocalStorageHelper.getInstance().getValue("logintype"));
        String userId = Ta2Sdk.getInstance().getCurrentUser().getUserId();

        startApp();
        TNativeStub.login();
        AutoLoginActivity auto = await(AutoLoginActivity.class);
        // The saved type makes the auto-login screen show the Facebook text and reuse the same
        // token.
        assertEquals(IdentifyUtil.getString(auto, "ta2_facebook_loging"), shown(auto, "ta2_text_sa"));
        signedIn(auto, signInPage(0), account);
        assertEquals("the same player", userId, Ta2Sdk.getInstance().getCurrentUser().getUserId());
    }

    @Test
    public void cancelledOrRefusedSignInKeepsLoginScreen() {
        openLoginScreen();
        LoginActivity login = await(LoginActivity.class);
        Intent g = tap(login, "ta2_img_goole");
        // A Google cancel shows a tip with code 12501; the screen stays open and the progress
        // dialog is hidden again.
        tipAfter("12501: sign in cancelled", () -> shadowOf(login).receiveResult(g, Activity.RESULT_CANCELED, null));
        assertFalse(LoginHelper.getInstance().isShowProgressDialog());
        Intent g2 = tap(login, "ta2_img_goole");
        // A result without an ID token is refused with the "token missing" tip.
        tipAfter("ta2sdk:token missing", () -> shadowOf(login).receiveResult(g2, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-1")));
        assertFalse(LoginHelper.getInstance().isShowProgressDialog());

        Intent f = tap(login, "ta2_img_facebook");
        // The toast count is compared because a Facebook cancel should show no tip at all.
        int tips = ShadowToast.shownToastCount();
        shadowOf(login).receiveResult(f, Activity.RESULT_CANCELED, null);
        assertEquals("a cancel ends quietly", tips, ShadowToast.shownToastCount());
        assertFalse(LoginHelper.getInstance().isShowProgressDialog());
        Intent f2 = tap(login, "ta2_img_facebook");
        // A Facebook result carrying an error shows the FacebookLoginError message.
        tipAfter(text(DTMessage.FacebookLoginError), () -> shadowOf(login).receiveResult(f2, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied")));
        assertFalse(LoginHelper.getInstance().isShowProgressDialog());
        // After all four failures the login screen is still on top and the game was never told of
        // a login.
        assertSame(login, Device.current());
        assertEquals(0, count("onLoginSuccess"));
    }
}
