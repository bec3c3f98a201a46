/*
 * Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth);
 * see GoogleSignIn for what the sign-in intent carries.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Unlike Google Sign-In's client, there is no signOut, revokeAccess or silentSignIn here.
 */
public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        if (options.getServerClientId() != null) {
            intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        }
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.isRequestEmail());
        return intent;
    }
}
