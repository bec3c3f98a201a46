/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth):
 * the signed-in account GoogleSignIn.getSignedInAccountFromIntent reads from the result.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
