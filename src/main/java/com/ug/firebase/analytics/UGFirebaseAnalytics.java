/*
 * A lazily created singleton that logs Firebase Analytics events and passes user ids, log lines,
 * exceptions and custom keys to Crashlytics. Both AnalyticsEvent overloads return without logging
 * until init has stored the FirebaseAnalytics instance. The Crashlytics methods do not depend on
 * init, because each one calls FirebaseCrashlytics.getInstance() directly.
 */
package com.ug.firebase.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class UGFirebaseAnalytics {
    private static UGFirebaseAnalytics instance;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set to true by init and never reset to false.
     */
    private Boolean _init = false;

    public UGFirebaseAnalytics() {
    }

    public static UGFirebaseAnalytics getInstance() {
        if (instance == null) {
            instance = new UGFirebaseAnalytics();
        }
        return instance;
    }

    public Boolean IsInit() {
        return _init;
    }

    public void init(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        _init = true;
    }

    /**
     * id goes in as ITEM_ID and type as ITEM_NAME; the event is then logged under name.
     */
    public void AnalyticsEvent(String name, String id, String type, String obj) {

        if (mFirebaseAnalytics == null)
            return;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, type);
        mFirebaseAnalytics.logEvent(name, params);
    }
    public void AnalyticsEvent(String name, Bundle params) {

        if (mFirebaseAnalytics == null)
            return;
        mFirebaseAnalytics.logEvent(name, params);
    }
    /**
     * The id and custom keys are attached to later Crashlytics reports.
     */
    public void SetUserID(String userID) {
        FirebaseCrashlytics.getInstance().setUserId(userID);
    }
    public void RecordException(Exception exception){
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
    public void SetDiyLog(String data){
        FirebaseCrashlytics.getInstance().log(data);
    }
    public void setKeyValue(String key, String value){
        FirebaseCrashlytics.getInstance().setCustomKey(key,value);
    }

}
