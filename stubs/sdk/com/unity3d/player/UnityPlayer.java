// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the player that hosts the game).
// UnitySendMessage is the only way the SDK reaches the game: each message is recorded in a
// process-wide, thread-safe list (read by tests and the start example through sentMessages())
// and printed to System.out.
package com.unity3d.player;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** One message sent to the game: target GameObject, method name and the (JSON) argument. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + " " + message;
        }
    }

    private static final List<Message> MESSAGES = new ArrayList<>();

    private final Context context;

    public UnityPlayer(Context context) {
        this.context = context;
    }

    /** The activity forwards its window focus to the player, which pauses the game without it. No game runs here. */
    public void windowFocusChanged(boolean hasFocus) {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Message m = new Message(gameObject, method, message);
        synchronized (MESSAGES) {
            MESSAGES.add(m);
        }
        System.out.println("UnitySendMessage " + m);
    }

    /** Test/start-example hook: a copy of every message sent so far, oldest first. */
    public static List<Message> sentMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    /** Test hook: forgets the recorded messages. */
    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
