// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): getToken and
// setAutoInitEnabled as the project calls them. The token is a registration id generated once per install
// and kept in the app's SharedPreferences; it stands for what FCM would issue.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private static volatile Context applicationContext;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Stand-in hook, not a Firebase API: the application context that the default FirebaseApp would hold on
     * a device. FirebaseAnalytics.getInstance(Context) sets it, as the first Firebase call that gets a
     * context; tests may set it too.
     */
    public static void setApplicationContext(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    // Without a context no token can be kept; the task then fails as it would with Firebase not set up.
    public Task<String> getToken() {
        Context context = applicationContext;
        if (context == null) {
            return Tasks.forException(new IllegalStateException(
                    "Firebase is not initialized in this process: no application context"));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseMessaging.class) {
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            return Tasks.forResult(token);
        }
    }

    // Auto-init decides whether FCM registers at app start; here the token is made when getToken asks.
    public void setAutoInitEnabled(boolean enabled) {
    }
}
