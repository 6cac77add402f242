// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): the user id, log
// lines, non-fatal exceptions and custom keys the project reports. There is no Crashlytics backend here;
// the user id and log lines are recorded and tests read them with userId() and logLines().
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private static volatile String userId;
    private static final List<String> logLines = new CopyOnWriteArrayList<>();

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

    // Non-fatal exceptions and custom keys would go to the Crashlytics backend only.
    public void recordException(Throwable throwable) {
    }

    public void setCustomKey(String key, String value) {
    }

    /** For tests: the last user id set, or null. */
    public static String userId() {
        return userId;
    }

    /** For tests: the log lines so far, oldest first. */
    public static List<String> logLines() {
        return Collections.unmodifiableList(new ArrayList<>(logLines));
    }
}
