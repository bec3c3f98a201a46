/*
 * Drives the floating toolbar and the screens it opens after a login: the help page, the user
 * centre with its logout, and binding a phone and changing the password from the user centre.
 * tapMenu clicks the float button to open the small menu, then clicks a menu button found by
 * resource name. FloatView's static fields are read directly to know what is shown and which
 * activity the toolbar belongs to. Each test first skips the bind-phone page that a new account's
 * login opens, so the game activity and toolbar are on top.
 */
package com.ta2.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.sdk.TPluginChannel;
import com.ta2.sdk.unity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.game.Game;
import stubs.host.Device;

public class UserCentreTest extends UserFlowTest {

    private static void tapMenu(String button) {
        FloatView.mFLoatButtonView.performClick();
        // Clicking the float button is what opens the small menu; the menu's buttons exist only
        // once it is open.
        assertTrue("menu open", FloatView.mSmallShow);
        View menu = FloatView.mFloatMenuView;
        menu.findViewById(IdentifyUtil.getResourceId(menu.getContext(), button)).performClick();
    }

    @Test
    public void floatMenuOpensHelpAndUserCentreWhoseLogoutLogsOut() {
        String account = newAccount();
        logIn(account, "secret1");
        // A new account has no phone, so the bind page must be closed to get back to the game and
        // its toolbar.
        skipBindPhone();
        assertTrue("toolbar shown", toolbarShown());

        tapMenu("ta2_btn_help_floatmenu");
        click(await(HelpActivity.class), "ta2_btn_back_help");
        // Closing help returns to the game activity, which must bring the toolbar back.
        await(MainActivity.class);
        assertTrue("toolbar back with the game", toolbarShown());

        tapMenu("ta2_btn_userinfo_floatmenu");
        UserInfoActivity info = await(UserInfoActivity.class);
        String userId = Ta2Sdk.getInstance().getCurrentUser().getUserId();
        assertEquals(account, shown(info, "ta2_info_username_userInfo"));
        assertEquals(userId, shown(info, "ta2_info_userId_userInfo"));
        // Each entry in Game.received is a call written as text; the id must appear between ", "
        // separators, so a longer number that merely contains it does not match.
        assertTrue("the game got it as channel user id", Game.received.stream()
                .anyMatch(c -> c.startsWith("onLoginSuccess") && c.contains(", " + userId + ", ")));

        click(info, "ta2_btn_logoutAccount_userInfo");
        // Waits for exactly one onLogout; a second one would keep this from passing.
        assertTrue("game told of logout", Device.await(() -> count("onLogout") == 1, 10000));
        assertFalse(Ta2Sdk.getInstance().getCurrentUser().isLogin());
        assertFalse("toolbar hidden", toolbarShown());
    }

    @Test
    public void userCentreBindsPhoneAndChangesPassword() {
        logIn(newAccount(), "secret1");
        skipBindPhone();
        tapMenu("ta2_btn_userinfo_floatmenu");
        click(await(UserInfoActivity.class), "ta2_btn_bindPhone_userInfo");
        BindPhoneNewActivity bind = await(BindPhoneNewActivity.class);

        click(bind, "ta2_btn_bind_show_phone_area_code");
        PhoneAreaCodeActivity codes = await(PhoneAreaCodeActivity.class);
        // The row position is the index of this label in the list behind the adapter.
        int china = codes.curPhoneAreaCode.indexOf("China +86");
        // getView with a null convertView builds the row fresh, and clicking it picks that area
        // code.
        codes.adapter.getView(china, null, codes.listView).performClick();
        // Activity does not override equals, so this checks that the picker returned to the very
        // same bind page.
        assertEquals(bind, await(BindPhoneNewActivity.class));
        assertEquals("+86", shown(bind, "ta2_edit_bind_phone_area_code"));
        String phone = newPhone("13", 11);
        // Area code without the plus, since bindPhone looks up the sent code under area code plus
        // phone.
        bindPhone(bind, "86", phone);
        ChangePasswordActivity offered = await(ChangePasswordActivity.class);
        assertEquals("86" + phone, Ta2Sdk.getInstance().getCurrentUser().getPhoneNumber());

        // back from the password page leads to the user centre, whose button opens it again
        offered.onBackPressed();
        click(await(UserInfoActivity.class), "ta2_btn_changePassowrd_userInfo");
        ChangePasswordActivity change = await(ChangePasswordActivity.class);
        changePassword(change, "secret1", "secret2", "secret2");
        assertTrue("closed once the server took it", Device.await(change::isFinishing, 10000));
        assertEquals("secret2", Ta2Sdk.getInstance().getCurrentUser().getPassword());
    }

    @Test
    public void toolbarShownAfterTheGameActivityIsDestroyedBelongsToTheNextOne() {
        logIn(newAccount(), "secret1");
        skipBindPhone();
        // Ends the game activity the toolbar was shown on; Device.step lets it be destroyed before
        // a new game activity is launched.
        Device.current().finish();
        Device.step();
        Activity game = Device.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TPluginChannel.getInstance().showToolbar();
        assertTrue("toolbar shown", toolbarShown());
        // The float button must be built on the new game activity, not on the destroyed one.
        assertEquals(game, FloatView.mFLoatButtonView.getContext());
    }
}
