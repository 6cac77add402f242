// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount: the
// signed-in Google account (id, ID token, email, display name, device account).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/**
 * Unlike the library class, this stub is not Parcelable and has no photo URL or granted scopes.
 */
public final class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final Account account;

    GoogleSignInAccount(String id, String idToken, String email, String displayName, Account account) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.account = account;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Account getAccount() {
        return account;
    }
}
