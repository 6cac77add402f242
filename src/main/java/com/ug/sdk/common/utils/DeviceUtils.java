package com.ug.sdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts sent with SDK init and login requests.
 */
public class DeviceUtils {

    private static final String KEY_DEVICE_UUID = "ug_device_uuid";

    private DeviceUtils() {
    }

    /**
     * Stable per device: ANDROID_ID, or else a UUID generated once and kept in StoreUtils.
     */
    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String uuid = StoreUtils.getString(context, KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            StoreUtils.putString(context, KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * Apps cannot read the MAC address since Android 6; this is the value the platform reports.
     */
    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }

    public static String getScreenDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }
}
