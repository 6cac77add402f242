// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): the user id, log
// lines, non-fatal exceptions and custom keys the project reports. There is no Crashlytics backend here, so
// they are recorded; tests read them with userId(), logLines(), recordedExceptions() and customKeys().
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private static volatile String userId;
    private static final List<String> logLines = new CopyOnWriteArrayList<>();
    private static final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();
    private static final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void log(String message) {
        logLines.add(message);
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            recordedExceptions.add(throwable);
        }
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    /** For tests: the last user id set, or null. */
    public static String userId() {
        return userId;
    }

    /** For tests: the log lines so far, oldest first. */
    public static List<String> logLines() {
        return Collections.unmodifiableList(new ArrayList<>(logLines));
    }

    /** For tests: the recorded non-fatal exceptions, oldest first. */
    public static List<Throwable> recordedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(recordedExceptions));
    }

    /** For tests: the custom keys set so far. */
    public static Map<String, String> customKeys() {
        synchronized (customKeys) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(customKeys));
        }
    }
}
