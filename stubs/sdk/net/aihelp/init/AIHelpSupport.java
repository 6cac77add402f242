// Stand-in for the AIHelp Android SDK 4.x (net.aihelp.init.AIHelpSupport): init, user info and opening the
// support UI. There is no AIHelp service or UI here: init succeeds when app key, domain and app id are all
// given, and show() records the entrance it would open (only after a successful init, like the real SDK,
// which does not open otherwise). Tests read getUserConfig() and shownEntrances().
package net.aihelp.init;

import android.content.Context;
import android.util.Log;

import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AIHelpSupport {
    private static final String TAG = "AIHelp";

    private static volatile boolean loggingEnabled;
    // null until init ran; then whether it succeeded, with its message
    private static volatile Boolean initResult;
    private static volatile String initMessage;
    private static volatile OnAIHelpInitializedCallback initializedCallback;
    private static volatile UserConfig userConfig;
    private static final List<String> shownEntrances = new CopyOnWriteArrayList<>();

    private AIHelpSupport() {
    }

    public static void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    public static void init(Context context, String appKey, String domain, String appId) {
        boolean ok = context != null && !isEmpty(appKey) && !isEmpty(domain) && !isEmpty(appId);
        initMessage = ok ? "" : "init failed: appKey, domain and appId are required";
        initResult = ok;
        if (ok) {
            debug("initialized for app " + appId + " at " + domain);
        } else {
            Log.e(TAG, initMessage);
        }
        OnAIHelpInitializedCallback callback = initializedCallback;
        if (callback != null) {
            callback.onAIHelpInitialized(ok, initMessage);
        }
    }

    // When init has already run, the callback gets its outcome at once.
    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
        Boolean result = initResult;
        if (callback != null && result != null) {
            callback.onAIHelpInitialized(result, initMessage);
        }
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
        debug("user info " + config);
    }

    public static void show(String entranceId) {
        if (!Boolean.TRUE.equals(initResult)) {
            Log.e(TAG, "show(" + entranceId + ") ignored: AIHelp is not initialized");
            return;
        }
        if (isEmpty(entranceId)) {
            Log.e(TAG, "show ignored: no entrance id");
            return;
        }
        shownEntrances.add(entranceId);
        debug("show entrance " + entranceId + " for " + userConfig);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void debug(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }

    /** For tests: the last user info given, or null. */
    public static UserConfig getUserConfig() {
        return userConfig;
    }

    /** For tests: the entrances opened so far, oldest first. */
    public static List<String> shownEntrances() {
        return Collections.unmodifiableList(new ArrayList<>(shownEntrances));
    }
}
