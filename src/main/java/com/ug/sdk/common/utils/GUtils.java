/*
 * Gives helpers for whether a single package is installed, which delegates to ApkHelper, and for a
 * per-install temporary id. The id is stored through StoreUtils.
 */
package com.ug.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class GUtils {

    private static final String KEY_TEMP_UID = "ug_temp_uid";

    private GUtils() {
    }

    public static boolean CheckAppInstalled(Context context, String packageName) {
        return ApkHelper.checkAppInstalled(context, packageName);
    }

    /**
     * A temporary id for this install, generated on first use and kept in StoreUtils.
     */
    public static String getTempUID(Context context) {
        String uid = StoreUtils.getString(context, KEY_TEMP_UID);
        if (TextUtils.isEmpty(uid)) {
            // This gives 32 hex characters. Later calls return the stored value until the
            // preferences are cleared.
            uid = UUID.randomUUID().toString().replace("-", "");
            StoreUtils.putString(context, KEY_TEMP_UID, uid);
        }
        return uid;
    }
}
