package com.ta2.channel.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.DTMessage;

import java.util.Collections;

/**
 * Facebook login for the login and auto-login screens. The screen shows the progress dialog, calls
 * doLogin, and hands its activity results here. The access token is exchanged for an SDK login;
 * success closes the screen that started the login, a failure shows a tip, a cancel just ends.
 * Either way the dialog is hidden.
 */
public class Facebook {
    /**
     * Made anew by each doLogin, so a result goes to the screen that started the latest login.
     */
    private static CallbackManager callbackManager;

    public static boolean isFacebookRequestCode(int requestCode) {
        return FacebookSdk.isFacebookRequestCode(requestCode);
    }

    public static void doLogin(final Activity activity) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                LoginHelper.getInstance().newLoginWithFacebook(appId, token.getUserId(), token.getToken(), Google.loginDone(activity));
            }

            @Override
            public void onCancel() {
                LoginHelper.getInstance().hideProgressDialog();
            }

            @Override
            public void onError(FacebookException error) {
                TipsManager.showTips(activity, DTMessage.FacebookLoginError);
                LoginHelper.getInstance().hideProgressDialog();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public static void activityOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
