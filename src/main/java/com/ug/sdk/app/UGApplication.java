/*
 * Wires SDK startup into the Android process lifecycle. It forwards attach, create, terminate and
 * configuration-change events to ApplicationHolder, starts AdjustSDK and reports activity resume
 * and pause to it, and initializes AIHelpSupport with keys read from GlobalConfig's local
 * properties. Because those keys come from getLocalConfig, the local params must already be loaded
 * when onCreate reaches the AIHelp step; otherwise each key comes back null.
 */
package com.ug.sdk.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.service.attribution.adjust.AdjustSDK;

import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class UGApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before ApplicationHolder receives it.
        ApplicationHolder.onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.onCreate(this);
        AdjustSDK.getInstance().onCreate(this);

        // Only resume and pause are forwarded to AdjustSDK; the other lifecycle callbacks do
        // nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                AdjustSDK.getInstance().adjustActivityLifeCycleCallbackOnResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AdjustSDK.getInstance().adjustActivityLifeCycleCallbackOnPaused();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        AIHelpSupport.enableLogging(true);
        AIHelpSupport.init(this,GlobalConfig.getInstance().getLocalConfig("ug.aiHelp.appKey"), GlobalConfig.getInstance().getLocalConfig("ug.aiHelp.domain"), GlobalConfig.getInstance().getLocalConfig("ug.aiHelp.appID"));
        // The callback only logs the outcome and prints errorMsg in both branches; a failed init
        // does not stop the rest of onCreate.
        AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
            @Override
            public void onAIHelpInitialized(boolean isSuccess, String errorMsg) {
                if(isSuccess){
                    Log.d("UGSDK","AI Help init success: " + errorMsg);

                }else{
                    Log.d("UGSDK","AI Help init failed: " + errorMsg);

                }
            }
        });
        // Requested last, after AIHelp init has been started.
        AdjustSDK.getInstance().getGoogleAdID(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationHolder.onTerminate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApplicationHolder.onConfigurationChanged(newConfig);
    }
}
