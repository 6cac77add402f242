package com.ug.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage in one fixed preferences file, so the value does not depend on which Context
 * is passed. Writes use commit() so they are on disk before a following System.exit.
 */
public class StoreUtils {

    private static final String PREFS_NAME = "ug_sdk_store";

    private StoreUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void delete(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
