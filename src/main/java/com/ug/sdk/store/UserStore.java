/*
 * Serializes a UGUser field by field into one JSON object stored through StoreUtils under a fixed
 * key, and rebuilds a new UGUser from it on each read. saveLoginedUser goes through toJSON,
 * getLoginedUser through fromJSON, and deleteLoginedUser removes the key. All three need
 * ApplicationHolder's current application and only log when it is missing. toJSON and fromJSON
 * must use the same keys, so a field added to one needs the same key in the other.
 */
package com.ug.sdk.store;

import android.content.Context;
import android.text.TextUtils;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the logged-in user across launches, as JSON in StoreUtils under the application context.
 * Each read returns a fresh copy; changes are kept only through saveLoginedUser.
 */
public class UserStore {
    private static final String TAG = "UGSDK";
    private static final String KEY_USER = "ug_logined_user";

    private static UserStore instance;

    private UserStore() {
    }

    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    /**
     * Null when no user is stored or the stored data cannot be read.
     */
    public UGUser getLoginedUser() {
        Context context = ApplicationHolder.getCurrApplication();
        if (context == null) {
            Log.e(TAG, "getLoginedUser failed. application is null");
            return null;
        }
        // A missing or empty entry means no user, and nothing is logged.
        String json = StoreUtils.getString(context, KEY_USER);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Only malformed text ends as null here; a parsable object with missing keys still
            // yields a user whose missing fields keep their defaults.
            return fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            Log.e(TAG, "stored user is not readable", e);
            return null;
        }
    }

    public void saveLoginedUser(UGUser user) {
        Context context = ApplicationHolder.getCurrApplication();
        if (context == null || user == null) {
            Log.e(TAG, "saveLoginedUser failed. application or user is null");
            return;
        }
        try {
            // Overwrites any stored user in one write; if toJSON throws, putString is never
            // reached and the old entry stays as it was.
            StoreUtils.putString(context, KEY_USER, toJSON(user).toString());
        } catch (JSONException e) {
            Log.e(TAG, "saveLoginedUser failed", e);
        }
    }

    public void deleteLoginedUser() {
        Context context = ApplicationHolder.getCurrApplication();
        if (context == null) {
            Log.e(TAG, "deleteLoginedUser failed. application is null");
            return;
        }
        // Removes only the user key; the email account saved under its own key stays.
        StoreUtils.delete(context, KEY_USER);
    }

    // A null field is left out, so it reads back as null.
    private static JSONObject toJSON(UGUser user) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", user.getUid());
        json.put("name", user.getName());
        json.put("loginName", user.getLoginName());
        json.put("token", user.getToken());
        // Goes through isVisitorOrNull so an unset value is left out instead of aborting the whole
        // save.
        json.put("isVisitor", isVisitorOrNull(user));
        json.put("isBind", user.isBind());
        json.put("accountID", user.getAccountID());
        json.put("diffEmail", user.getDiffEmail());
        json.put("emailVerified", user.getEmailVerified());
        json.put("lmdBind", user.isLmdBind());
        json.put("lmdAccount", user.getLmdAccount());
        json.put("email", user.getEmail());
        json.put("phone", user.getPhone());
        json.put("phoneVerified", user.getPhoneVerified());
        json.put("newAccount", user.getNewAccount());
        json.put("accountType", accountTypeOrNull(user));
        json.put("otherAccount", user.getOtherAccount());
        json.put("otherPlatName", user.getOtherPlatName());
        json.put("phonePrefix", user.getPhonePrefix());
        json.put("age", user.getAge());
        json.put("certification", user.getCertification());
        json.put("surplusTime", user.getSurplusTime());
        json.put("logOff", user.getLogOff());
        json.put("logOffTimestamp", user.getLogOffTimestamp());
        // These keys differ from the getter names, so fromJSON must read the same ta_distinct_id
        // and ta_account_id keys.
        json.put("ta_distinct_id", user.getDid());
        json.put("ta_account_id", user.getAid());
        return json;
    }

    private static UGUser fromJSON(JSONObject json) {
        UGUser user = new UGUser();
        // optString with a null default keeps a missing key as null rather than an empty string.
        user.setUid(json.optString("uid", null));
        user.setName(json.optString("name", null));
        user.setLoginName(json.optString("loginName", null));
        user.setToken(json.optString("token", null));
        // Checked with has so that an absent isVisitor stays unset; optInt alone would return 0
        // for a missing key.
        if (json.has("isVisitor")) {
            user.setIsVisitor(json.optInt("isVisitor"));
        }
        // optBoolean yields false for a missing key, so an absent isBind comes back as 0, never
        // null.
        user.setIsBind(json.optBoolean("isBind") ? 1 : 0);
        user.setAccountID(json.optString("accountID", null));
        // An absent numeric key stays null: an object without "age" restores age as null, while
        // {"age":18} restores 18.
        user.setDiffEmail(optInteger(json, "diffEmail"));
        user.setEmailVerified(optInteger(json, "emailVerified"));
        // Only a true value sets lmdBind; otherwise UGUser keeps its own default.
        if (json.optBoolean("lmdBind")) {
            user.setLmdBind(1);
        }
        user.setLmdAccount(json.optString("lmdAccount", null));
        user.setEmail(json.optString("email", null));
        user.setPhone(json.optString("phone", null));
        user.setPhoneVerified(optInteger(json, "phoneVerified"));
        user.setNewAccount(optInteger(json, "newAccount"));
        user.setAccountType(optInteger(json, "accountType"));
        user.setOtherAccount(json.optString("otherAccount", null));
        user.setOtherPlatName(json.optString("otherPlatName", null));
        user.setPhonePrefix(json.optString("phonePrefix", null));
        user.setAge(optInteger(json, "age"));
        user.setCertification(optInteger(json, "certification"));
        user.setSurplusTime(json.optString("surplusTime", null));
        // These four have non-null defaults in UGUser, kept when the key is absent.
        if (json.has("logOff")) {
            user.setLogOff(json.optInt("logOff"));
        }
        if (json.has("logOffTimestamp")) {
            user.setLogOffTimestamp(json.optString("logOffTimestamp"));
        }
        if (json.has("ta_distinct_id")) {
            user.setDid(json.optString("ta_distinct_id"));
        }
        if (json.has("ta_account_id")) {
            user.setAid(json.optString("ta_account_id"));
        }
        return user;
    }

    private static Integer optInteger(JSONObject json, String key) {
        // A present key that is not numeric, such as "abc", becomes 0 through optInt, while an
        // absent key gives null.
        return json.has(key) ? Integer.valueOf(json.optInt(key)) : null;
    }

    // UGUser.isVisitor() and getAccountType() unbox their Integer and throw while it is unset.
    private static Integer isVisitorOrNull(UGUser user) {
        try {
            // Any NullPointerException raised inside the getter maps to null, which toJSON then
            // leaves out.
            return user.isVisitor();
        } catch (NullPointerException e) {
            return null;
        }
    }

    private static Integer accountTypeOrNull(UGUser user) {
        try {
            return user.getAccountType();
        } catch (NullPointerException e) {
            return null;
        }
    }
}
