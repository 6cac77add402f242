// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): a received message
// read from the extras of the delivering intent (or a Bundle a test builds).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the library class, this stub is not Parcelable, so it cannot travel inside an Intent or
 * Bundle.
 */
public class RemoteMessage {
    private final Bundle bundle;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Keys: "from", "message_type", "google.message_id" (or "message_id"), "gcm.notification.title" and
     * "gcm.notification.body"; every other String extra not starting with "google." or "gcm." is data.
     */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : this.bundle.keySet()) {
            Object value = this.bundle.get(key);
            if (value instanceof String && !isReserved(key)) {
                map.put(key, (String) value);
            }
        }
        this.data = Collections.unmodifiableMap(map);
        String title = this.bundle.getString("gcm.notification.title");
        String body = this.bundle.getString("gcm.notification.body");
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.")
                || key.equals("from") || key.equals("message_type") || key.equals("collapse_key");
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    /**
     * The library's Notification also has fields such as image URL, channel id and click action;
     * this stub keeps only title and body.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
