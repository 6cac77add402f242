// Stand-in for the Adjust Android SDK v4 (com.adjust.sdk.Adjust): the static entry points the project calls.
// There is no Adjust backend here, so it records the events and ad revenues it is given: tests read
// trackedEvents() and trackedAdRevenues(). The adid (assigned by Adjust's backend
// on a device) and the Google advertising id are generated once per install and kept in the app's
// SharedPreferences.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    static final String TAG = "Adjust";
    private static final String PREFS = "adjust_sdk";

    private static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    private static final List<AdjustAdRevenue> trackedAdRevenues = new CopyOnWriteArrayList<>();

    private static volatile AdjustConfig config;
    private static volatile String adid;

    private Adjust() {
    }

    // A config without context, app token or environment does not start the SDK (getAdid stays null and
    // nothing is tracked), as on a device.
    public static void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig == null || !adjustConfig.isValid()) {
            Log.e(TAG, "Adjust not started: the config needs a context, an app token and an environment");
            return;
        }
        config = adjustConfig;
        adid = readOrCreate(adjustConfig.getContext(), "adid", UUID.randomUUID().toString().replace("-", ""));
    }

    // Session tracking happens on Adjust's backend; there is nothing to do here.
    public static void onResume() {
    }

    public static void onPause() {
    }

    public static String getAdid() {
        return config == null ? null : adid;
    }

    // Answers on the main thread, later, as the lookup on a device runs in the background.
    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        final String googleAdId = readOrCreate(context, "google_ad_id", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
            }
        });
    }

    // An event without token is rejected, like one tracked before onCreate.
    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "Event not tracked: Adjust has not been started with onCreate");
            return;
        }
        if (event == null || event.getEventToken() == null || event.getEventToken().isEmpty()) {
            Log.e(TAG, "Event not tracked: missing event token");
            return;
        }
        trackedEvents.add(event);
        Log.i(TAG, "tracked " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (config == null) {
            Log.e(TAG, "Ad revenue not tracked: Adjust has not been started with onCreate");
            return;
        }
        if (adRevenue == null || adRevenue.getSource() == null || adRevenue.getSource().isEmpty()) {
            Log.e(TAG, "Ad revenue not tracked: missing source");
            return;
        }
        trackedAdRevenues.add(adRevenue);
        Log.i(TAG, "tracked " + adRevenue);
    }

    // Allowed before onCreate. The parameters would go with each session to Adjust's backend, so they are
    // only checked here.
    public static void addSessionCallbackParameter(String key, String value) {
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            Log.e(TAG, "Session callback parameter skipped: " + key + "=" + value);
        }
    }

    /** For tests: the events accepted so far, oldest first. */
    public static List<AdjustEvent> trackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    /** For tests: the ad revenues accepted so far, oldest first. */
    public static List<AdjustAdRevenue> trackedAdRevenues() {
        return Collections.unmodifiableList(new ArrayList<>(trackedAdRevenues));
    }

    private static String readOrCreate(Context context, String key, String newValue) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (Adjust.class) {
            String value = prefs.getString(key, null);
            if (value == null) {
                value = newValue;
                prefs.edit().putString(key, value).apply();
            }
            return value;
        }
    }
}
