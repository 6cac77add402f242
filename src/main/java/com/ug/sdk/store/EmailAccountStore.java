/*
 * Lazily created singleton that saves one email and password as a small JSON object under a fixed
 * key through StoreUtils, using the current application as context. Each save replaces the earlier
 * account, and each read builds a new UGEmailAccount.
 */
package com.ug.sdk.store;

import android.content.Context;
import android.text.TextUtils;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGEmailAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers the last email account that logged in or registered, to pre-fill the email login page.
 */
public class EmailAccountStore {
    private static final String TAG = "UGSDK";
    private static final String KEY_EMAIL_ACCOUNT = "ug_email_account";

    private static EmailAccountStore instance;

    private EmailAccountStore() {
    }

    public static EmailAccountStore getInstance() {
        if (instance == null) {
            instance = new EmailAccountStore();
        }
        return instance;
    }

    /**
     * Null when none is stored.
     */
    public UGEmailAccount getEmailAccount() {
        // Without an application context nothing can be read, so this returns null without
        // logging, unlike the save path.
        Context context = ApplicationHolder.getCurrApplication();
        if (context == null) {
            return null;
        }
        String json = StoreUtils.getString(context, KEY_EMAIL_ACCOUNT);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // optString with an empty default turns a missing key into an empty string: a stored
            // object that has no password key yields an account whose password is "".
            return new UGEmailAccount(obj.optString("email", ""), obj.optString("password", ""));
        } catch (JSONException e) {
            Log.e(TAG, "stored email account is not readable", e);
            return null;
        }
    }

    public void saveEmailAccount(UGEmailAccount account) {
        Context context = ApplicationHolder.getCurrApplication();
        if (context == null || account == null) {
            Log.e(TAG, "saveEmailAccount failed. application or account is null");
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            // Android's JSONObject.put removes the key when the value is null, so a null email or
            // password is left out and reads back as "".
            obj.put("email", account.getEmail());
            obj.put("password", account.getPassword());
            StoreUtils.putString(context, KEY_EMAIL_ACCOUNT, obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "saveEmailAccount failed", e);
        }
    }
}
