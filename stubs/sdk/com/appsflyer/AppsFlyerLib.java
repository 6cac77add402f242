// Stand-in for the AppsFlyer Android SDK v5 (com.appsflyer.AppsFlyerLib): init, startTracking and
// trackEvent as the project calls them. There is no AppsFlyer backend here, so no attribution data ever
// reaches the conversion listener; tracked events are recorded and tests read them with trackedEvents().
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** One tracked event: its name and a copy of its values (empty when none were given). */
    public record TrackedEvent(String name, Map<String, Object> values) {
    }

    private static final List<TrackedEvent> trackedEvents = new CopyOnWriteArrayList<>();

    private volatile String devKey;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    // The listener is not kept: without a backend there is no conversion data to deliver.
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        if (devKey == null || devKey.isEmpty()) {
            Log.e(TAG, "init: the dev key is missing, nothing will be tracked");
        }
        this.devKey = devKey;
        return this;
    }

    public void startTracking(Context context) {
        if (!hasDevKey()) {
            Log.e(TAG, "startTracking: init with a dev key first");
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!hasDevKey()) {
            Log.e(TAG, "trackEvent " + eventName + " dropped: init with a dev key first");
            return;
        }
        Map<String, Object> values = eventValues == null
                ? Collections.emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(eventValues));
        trackedEvents.add(new TrackedEvent(eventName, values));
        Log.i(TAG, "trackEvent " + eventName + " " + values);
    }

    private boolean hasDevKey() {
        return devKey != null && !devKey.isEmpty();
    }

    /** For tests: the events tracked so far, oldest first. */
    public static List<TrackedEvent> trackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }
}
