/*
 * Shows the current user's account name and id from Ta2Sdk, with buttons that open the
 * change-password or bind-phone screens, request a logout through LoginHelper, or close. When
 * isKt() is true, the logo is made INVISIBLE, which keeps its space, and an alternate title string
 * is used. Both navigation methods finish this activity after starting the next one, so backing
 * out of those screens does not return here.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.IdentifyUtil;

public class UserInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("ta2_page_userinfo",
                "layout", getPackageName()));

        // setText is passed a string resource id from getResourceId, so the TextView shows that
        // resource's text rather than the number.
        if (Ta2Sdk.getInstance().isKt()) {
            findViewById(IdentifyUtil.getResourceId(this, "ta2_userinfo_img_logo", "id")).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(IdentifyUtil.getResourceId(this, "ta2_userinfo_label_title", "id"))).setText(IdentifyUtil.getResourceId(this,"xt_pagetitle_userinfo","string"));
        } else {
            ((TextView) findViewById(IdentifyUtil.getResourceId(this, "ta2_userinfo_label_title", "id"))).setText(IdentifyUtil.getResourceId(this,"ta2_pagetitle_userinfo","string"));
        }
        // getCurrentUser() is used without a null check, so this screen requires a logged-in user
        // when it opens.
        String userAccount = Ta2Sdk.getInstance().getCurrentUser().getUserAccount();
        String userId = Ta2Sdk.getInstance().getCurrentUser().getUserId();

        IdentifyUtil.getTextView(this,"ta2_info_username_userInfo").setText(userAccount);
        IdentifyUtil.getTextView(this,"ta2_info_userId_userInfo").setText(userId);

        IdentifyUtil.getButton(this,"ta2_btn_changePassowrd_userInfo").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transtoChangePasswordPage();
            }
        });

        IdentifyUtil.getButton(this,"ta2_btn_bindPhone_userInfo").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transtoBindPhonePage();
            }
        });

        IdentifyUtil.getButton(this,"ta2_btn_logoutAccount_userInfo").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout request is built from the configured app id and the current user's id
                // and access token, all read at click time rather than at creation.
                String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                final String currentUserId = Ta2Sdk.getInstance().getCurrentUser().getUserId();
                String currentToken = Ta2Sdk.getInstance().getCurrentUser().getAccessToken();
                LoginHelper.getInstance().logout(appId, currentUserId, currentToken, new Ta2Sdk.CallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
            }
        });

        IdentifyUtil.getButton(this,"ta2_btn_close_userInfo").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });
    }

    /**
     * Back only finishes this activity, returning to whatever activity lies below it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The change-password screen replaces this one: it is started first and then this activity is
     * finished.
     */
    protected void transtoChangePasswordPage() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
        finish();
    }

    protected void transtoBindPhonePage() {
        startActivity(new Intent(this, BindPhoneNewActivity.class));
        finish();
    }
}
