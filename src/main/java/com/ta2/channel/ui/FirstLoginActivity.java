/*
 * Shows the first-login screen, which offers two buttons: quick registration and going to the
 * regular login screen. The quick-register button is ignored while LoginHelper reports a progress
 * dialog as showing. Otherwise it starts LoginHelper's fast registration with the app id from the
 * Ta2Sdk config, shows a progress dialog, and lets the registration callbacks hide that dialog.
 * When registration reports the generated credentials, FastRegSuccessActivity is opened with them
 * and this screen closes. The back key is swallowed, so the screen is left only through its
 * buttons or a registration outcome.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.IdentifyUtil;

/**
 * 第一次登录
 */
public class FirstLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.getResources().getIdentifier(
                "ta2_page_firstlogin", "layout", this.getPackageName()));

        Button fastbtn = IdentifyUtil.getButton(this, "ta2_btn_firstLogin_fastreg");
        Button loginbtn = IdentifyUtil.getButton(this, "ta2_btn_firstlogin_login");
        fastbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A showing progress dialog means a registration is already pending, so a repeated
                // tap returns here instead of starting a second request.
                if (LoginHelper.getInstance().isShowProgressDialog()) {
                    return;
                }
                final View view = FirstLoginActivity.this.getWindow().getDecorView();
                quickRegister(new Ta2Sdk.CallBack() {

                    @Override
                    public void onSuccess() {
                        LoginHelper.getInstance().hideProgressDialog();
                    }

                    @Override
                    public void onError(int error, String msg) {
                        LoginHelper.getInstance().hideProgressDialog();
                    }

                });
                // The dialog is shown after quickRegister has been called; both callbacks passed
                // in above only hide it again.
                LoginHelper.getInstance().showProgressDialog(FirstLoginActivity.this, "", IdentifyUtil.getString(view.getContext(), "ta2_account_tips"));
            }
        });
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstLoginActivity.this, LoginActivity.class);
                FirstLoginActivity.this.startActivity(intent);
                FirstLoginActivity.this.finish();
            }
        });
    }

    public void quickRegister(final Ta2Sdk.CallBack cbDone) {
        String strAppId = Ta2Sdk.getInstance().getConfig().getAppId();
        LoginHelper.getInstance().newFastRegister(strAppId, new Ta2Sdk.FastRegisterCallBack() {

            @Override
            public void onError(int error, String msg) {
                // Failures are shown to the user as a tip and then handed to cbDone, which is how
                // the caller's dialog gets hidden.
                TipsManager.showTips(FirstLoginActivity.this, msg);
                cbDone.onError(error, msg);
            }

            @Override
            public void onSuccess() {
                cbDone.onSuccess();
                FirstLoginActivity.this.finish();
            }

            @Override
            public void onInfo(String username, String pwd) {
                // The generated credentials travel as the extras "account" and "password"; cbDone
                // is not called on this path, so the dialog is hidden directly below.
                Intent intent = new Intent(FirstLoginActivity.this, FastRegSuccessActivity.class);
                intent.putExtra("account", username);
                intent.putExtra("password", pwd);
                FirstLoginActivity.this.startActivity(intent);
                LoginHelper.getInstance().hideProgressDialog();
                FirstLoginActivity.this.finish();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back is consumed without calling super, so it never closes this screen.
        return;
    }
}
