package com.ta2.channel.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.IdentifyUtil;

/**
 * Google sign-in for the login and auto-login screens. The screen shows the progress dialog, calls
 * doLogin, and hands its activity results here. The account's id token is exchanged for an SDK
 * login; success closes the screen, any failure shows a tip. Either way the dialog is hidden.
 */
public class Google {
    private static final int RC_SIGN_IN = 9001;

    public static boolean isGoogleRequestCode(int requestCode) {
        return requestCode == RC_SIGN_IN;
    }

    /**
     * Asks for an id token for the server's OAuth client, the string resource
     * default_web_client_id.
     */
    public static void doLogin(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(IdentifyUtil.getString(activity, "default_web_client_id"))
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, options);
        activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    public static void activityOnActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        GoogleSignInAccount account;
        try {
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        } catch (ApiException e) {
            TipsManager.showTips(activity, e.getLocalizedMessage());
            LoginHelper.getInstance().hideProgressDialog();
            return;
        }

        String appId = Ta2Sdk.getInstance().getConfig().getAppId();
        LoginHelper.getInstance().newLoginWithGoogle(appId, account.getEmail(), account.getIdToken(), loginDone(activity));
    }

    /**
     * The end of a sign-in's SDK login: success closes the screen that started it, a failure shows
     * the server's message. Either way the progress dialog is hidden.
     */
    static Ta2Sdk.CallBack loginDone(final Activity activity) {
        return new Ta2Sdk.CallBack() {
            @Override
            public void onSuccess() {
                LoginHelper.getInstance().hideProgressDialog();
                activity.finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                TipsManager.showTips(activity, msg);
                LoginHelper.getInstance().hideProgressDialog();
            }
        };
    }
}
