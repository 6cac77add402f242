/*
 * A process-wide singleton that connects the Firebase analytics and messaging helpers to one
 * host-supplied listener. init stores the activity and listener and starts analytics; messaging is
 * started separately through initMessage or Sendfirebasetoken(). UGFirebaseMessage reports back by
 * calling OnPushResult, SendNotifition and Sendfirebasetoken on this singleton, and each of them
 * passes the call on only while a listener is set, so calls made before init are dropped.
 * IsOpenMessageSetting reads the stored activity, so init has to run before it.
 */
package com.ug.firebase;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.ug.firebase.analytics.UGFirebaseAnalytics;
import com.ug.firebase.message.UGFirebaseMessage;

import java.util.Objects;

public class UGFirebaseManager {
    private static UGFirebaseManager instance;

    private Activity activity;
    private UGFirebaseListener listener;

    public UGFirebaseManager() {
    }

    public static UGFirebaseManager getInstance() {
        if (instance == null) {
            instance = new UGFirebaseManager();
        }
        return instance;
    }

    public void init(Activity _activity, UGFirebaseListener _listener) {
        this.listener = _listener;
        this.activity = _activity;
        UGFirebaseAnalytics.getInstance().init(_activity);
    }

    /**
     * Starts an asynchronous token fetch; the token reaches the listener through
     * Sendfirebasetoken(String) only if the fetch succeeds.
     */
    public void initMessage() {
        UGFirebaseMessage.getInstance().Init();
    }

    /**
     * Events sent before init are dropped silently by UGFirebaseAnalytics.
     */
    public void AnalyticsEvent(String name, Bundle params) {
        UGFirebaseAnalytics.getInstance().AnalyticsEvent(name, params);
    }

    public void OnPushResult(int code, String msg) {
        if (listener != null)
            listener.OnPushResult(code, msg);
    }

    public void SendNotifition(String title, String msg) {
        if (listener != null)
            listener.SendNotifition(title, msg);
    }

    public void Sendfirebasetoken(String token) {
        if (listener != null)
            listener.Sendfirebasetoken(token);
    }
    /**
     * Resends the stored token. While none has been fetched yet (a dialog login is usually the
     * first one, and only a token login starts messaging), the token is fetched instead, and Init
     * sends it once it arrives.
     */
    public void Sendfirebasetoken() {
        if(!Objects.equals(UGFirebaseMessage.getInstance().GetToken(), "")) {
            if (listener != null)
                listener.Sendfirebasetoken(UGFirebaseMessage.getInstance().GetToken());
        } else {
            initMessage();
        }
    }

    /**
     * Sets Firebase Messaging auto-init to true; closeReciveMessage sets it to false and leaves
     * any cached token in place.
     */
    public void openReciveMessage() {
        UGFirebaseMessage.getInstance().StartReciveMessage();
    }

    public void closeReciveMessage() {
        UGFirebaseMessage.getInstance().stopReciveMessage();
    }

    /**
     * Asks the system whether notifications are enabled for this app, using the application
     * context of the activity stored by init.
     */
    public Boolean IsOpenMessageSetting() {
        return NotificationManagerCompat.from(activity.getApplicationContext()).areNotificationsEnabled();
    }

}
