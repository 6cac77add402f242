// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn.
// The activity started with GoogleSignInClient.getSignInIntent() answers, as on a device, with the
// chosen account's name in the extra AccountManager.KEY_ACCOUNT_NAME ("authAccount").
// getSignedInAccountFromIntent succeeds only when the device holds that account
// (AccountManager.getAccountsByType("com.google")); the account's id is derived from its name,
// the email is the name, and the ID token is JWT-shaped with the requested server client id as
// "aud". No data or no account name -> ApiException 12501 (sign-in cancelled); an account the
// device does not hold -> ApiException SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_EMAIL_REQUESTED = "emailRequested";

    static final String ACCOUNT_TYPE = "com.google";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    static final int SIGN_IN_CANCELLED = 12501;

    /** The client whose sign-in intent was last started; its options shape the answer. */
    static volatile GoogleSignInClient pendingRequest;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        GoogleSignInClient request = pendingRequest;
        if (TextUtils.isEmpty(name) || request == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        Account account = findDeviceAccount(request.context, name);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        GoogleSignInOptions options = request.options;
        String id = accountId(account.name);
        String idToken = TextUtils.isEmpty(options.serverClientId) ? null : idToken(id, account.name, options);
        String email = options.emailRequested ? account.name : null;
        // The library takes the display name from the Google profile; here it is the part of the
        // account name before any @.
        String displayName = account.name.contains("@")
                ? account.name.substring(0, account.name.indexOf('@')) : account.name;
        return Tasks.forResult(new GoogleSignInAccount(id, idToken, email, displayName, account));
    }

    private static Account findDeviceAccount(Context context, String name) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equalsIgnoreCase(name)) {
                return account;
            }
        }
        return null;
    }

    /** A 21-digit number, the same for the same account name. */
    private static String accountId(String name) {
        // Google assigns real account ids; here the first 8 bytes of a SHA-256 of the lowercased
        // name become up to 20 digits, zero-padded behind a leading 1.
        byte[] hash = sha256(name.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        long n = 0;
        for (int i = 0; i < 8; i++) {
            n = (n << 8) | (hash[i] & 0xff);
        }
        String digits = Long.toUnsignedString(n);
        return "1" + "00000000000000000000".substring(digits.length()) + digits;
    }

    private static String idToken(String id, String email, GoogleSignInOptions options) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject header = new JSONObject().put("alg", "HS256").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", options.serverClientId)
                    .put("sub", id)
                    .put("iat", now)
                    .put("exp", now + 3600);
            if (options.emailRequested) {
                payload.put("email", email);
            }
            String signingInput = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8));
            // Google signs real ID tokens with RS256 keys it publishes; this one is HMAC-SHA256
            // keyed by the server client id, so verifying against Google's keys fails.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(options.serverClientId.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return signingInput + "." + base64Url(mac.doFinal(signingInput.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
