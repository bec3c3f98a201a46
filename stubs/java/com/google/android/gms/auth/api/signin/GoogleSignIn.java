/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): GoogleSignIn, with
 * GoogleSignInOptions, GoogleSignInClient and GoogleSignInAccount beside it. It reaches no Google
 * account or service.
 *
 * Contract: GoogleSignInClient.getSignInIntent() is an Intent with action ACTION_SIGN_IN that
 * carries what was asked for: EXTRA_SERVER_CLIENT_ID (set when requestIdToken was called) and
 * EXTRA_REQUEST_EMAIL. Nothing on the device handles that action; whoever plays the sign-in
 * screen (a test) answers the activity result with a data Intent carrying EXTRA_ID (the account
 * id), EXTRA_EMAIL and EXTRA_ID_TOKEN. getSignedInAccountFromIntent turns data holding an account
 * id into a successful Task of that account, and anything else (null data, as from a cancelled
 * screen, or no id) into a failed Task with ApiException SIGN_IN_CANCELLED (12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";

    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
