/*
 * Callback interface that UGFirebaseManager forwards push results, shown notifications and FCM
 * tokens to.
 */
package com.ug.firebase;

public interface UGFirebaseListener {
    void OnPushResult(int code, String msg);

    void SendNotifition(String title, String msg);

    void Sendfirebasetoken(String token);
}
