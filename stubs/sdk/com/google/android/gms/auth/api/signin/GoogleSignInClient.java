// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient: builds the
// sign-in intent for its options; the result is read by GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    final Context context;
    final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.pendingRequest = this;
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putExtra(GoogleSignIn.EXTRA_EMAIL_REQUESTED, options.emailRequested);
        return intent;
    }

    /** No account is cached between sign-ins here, so each sign-in asks for the account again. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
