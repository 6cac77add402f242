/*
 * A Firebase messaging service whose static singleton also holds the FCM registration token for
 * UGFirebaseManager. Init fetches the token asynchronously, caches it, marks the singleton
 * initialised and forwards the token. onNewToken updates the cached token and forwards it only
 * after that first successful fetch. Each incoming message becomes a JSON string passed to
 * UGFirebaseManager.OnPushResult, with code 0 when it has a notification part and code 1 when it
 * is data-only. Notification messages are also passed on as a title and body through
 * SendNotifition.
 */
package com.ug.firebase.message;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ug.firebase.UGFirebaseManager;

import org.json.JSONObject;

public class UGFirebaseMessage extends FirebaseMessagingService {

    private static final String TAG = "UGFirebaseMessage";
    private static UGFirebaseMessage instance;
    /**
     * 当前运行的Activity
     */
    private Activity _content;

    /**
     * Empty until a successful fetch or a refresh stores a token; UGFirebaseManager treats an
     * empty value as not yet fetched.
     */
    private String _token = "";

    /**
     * True once Init has fetched a token; onNewToken forwards refreshed tokens only after that.
     */
    private Boolean _init = false;

    public UGFirebaseMessage() {
    }


    public static UGFirebaseMessage getInstance() {
        if (instance == null) {
            instance = new UGFirebaseMessage();
        }
        return instance;
    }

    public String GetToken() {
        return _token;
    }

    /**
     * The call returns at once, and the token arrives later on the completion listener.
     */
    public void Init() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the cached token and _init stay as they were and the listener
                        // is not called, so a later Sendfirebasetoken() finds the token still
                        // empty and fetches again.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        _token = task.getResult();
                        Log.d("token", _token);
                        // Setting the flag here lets later refreshes in onNewToken be forwarded as
                        // well.
                        _init = true;
                        sendRegistrationToServer(_token);
                    }
                });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            scheduleJob();
        }

        // The notification part alone decides the branch, so a message with both data and a
        // notification gets code 0, and the data-payload check above runs in either case.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            JSONObject result = new JSONObject();
            try {
                result.put("type", remoteMessage.getMessageType());
                result.put("msgId", remoteMessage.getMessageId());
                result.put("title", remoteMessage.getNotification().getTitle());
                result.put("content", remoteMessage.getNotification().getBody());
                result.put("customContent", "");
                // The activity field is always this fixed class-name string, and customContent and
                // notificationActionType are always empty.
                result.put("activity", "com.ug.sdk.bridge.unity.UGUnityActivity");
                result.put("notificationActionType", "");
                // Because this call sits inside the try, an exception from the JSON building or
                // from the listener is caught and printed here and does not leave
                // onMessageReceived.
                UGFirebaseManager.getInstance().OnPushResult(0, result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try block, so the title and body are still passed on even when
            // building the JSON failed.
            sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
        } else {
            // Data-only message: report it without title and content
            JSONObject result = new JSONObject();
            try {
                result.put("type", remoteMessage.getMessageType());
                result.put("msgId", remoteMessage.getMessageId());
                result.put("title", "");
                result.put("content", "");
                result.put("customContent", "");
                result.put("activity", "com.ug.sdk.bridge.unity.UGUnityActivity");
                result.put("notificationActionType", "");
                UGFirebaseManager.getInstance().OnPushResult(1, result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(@NonNull String s, @NonNull Exception e) {
        super.onSendError(s, e);
    }

    /**
     * A refreshed token is always cached. It is forwarded only once Init has fetched a token
     * successfully. The system calls this on its own service instance, so the token and the
     * flag are those of the getInstance() singleton that Init and GetToken use.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        UGFirebaseMessage message = getInstance();
        message._token = token;
        if (message._init)
            sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Passes the token to UGFirebaseManager, which forwards it only if a listener is set.
     */
    private void sendRegistrationToServer(String token) {
        UGFirebaseManager.getInstance().Sendfirebasetoken(token);
    }

    private void sendNotification(String title,String message) {
        UGFirebaseManager.getInstance().SendNotifition(title,message);
    }

    /**
     * Only sets the auto-init flag; the cached token and _init are not changed.
     */
    public void stopReciveMessage() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
    }

    public void StartReciveMessage() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

}
