// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): getInstance and logEvent
// as the project calls them. There is no Firebase backend here, so logged events are recorded and tests read
// them with loggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** One logged event: its name and a copy of its parameters (empty when none were given). */
    public record LoggedEvent(String name, Bundle params) {
    }

    private static final List<LoggedEvent> loggedEvents = new CopyOnWriteArrayList<>();

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }

    private FirebaseAnalytics() {
    }

    // On a device every Firebase product shares the application context of the default FirebaseApp, which
    // a manifest provider sets up at start. This app declares no such provider and never initialises
    // Firebase itself; this is the first Firebase call that gets a context (UGFirebaseManager.init from
    // UGUnityActivity.onCreate), so it hands the application context to messaging.
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseMessaging.setApplicationContext(context);
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        loggedEvents.add(new LoggedEvent(name, copy));
        Log.i(TAG, "logEvent " + name + " " + copy);
    }

    /** For tests: the events logged so far, oldest first. */
    public static List<LoggedEvent> loggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }
}
