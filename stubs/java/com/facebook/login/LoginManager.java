/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login). It reaches
 * no Facebook app or server.
 *
 * Contract: logInWithReadPermissions starts, for result with request code
 * FacebookSdk.getCallbackRequestCodeOffset() (0xface), an Intent with action ACTION_LOGIN whose
 * EXTRA_PERMISSIONS lists the permissions asked for. Nothing on the device handles that action;
 * whoever plays the login screen (a test) answers the activity result, which the activity hands
 * to its CallbackManager: RESULT_CANCELED calls onCancel; RESULT_OK with EXTRA_ACCESS_TOKEN (and
 * EXTRA_USER_ID) calls onSuccess with that token; RESULT_OK with EXTRA_ERROR, no token, or any
 * other result code calls onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(loginRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliver(resultCode, data, callback);
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, loginRequestCode());
    }

    private static int loginRequestCode() {
        return FacebookSdk.getCallbackRequestCodeOffset();
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String error = data == null ? "no login result" : data.getStringExtra(EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK || error != null || token == null) {
            callback.onError(new FacebookException(error != null ? error : "login failed (" + resultCode + ")"));
            return;
        }
        callback.onSuccess(new LoginResult(new AccessToken(token, data.getStringExtra(EXTRA_USER_ID))));
    }
}
