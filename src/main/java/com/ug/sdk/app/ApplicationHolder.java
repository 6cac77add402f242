package com.ug.sdk.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.ug.sdk.channel.ChannelController;
import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.plugin.UGPlugins;

/**
 * Holds the Application and runs the process-wide SDK start-up from UGApplication's lifecycle.
 */
public class ApplicationHolder {

    private static Application currApplication;

    private ApplicationHolder() {
    }

    public static void onAttachBaseContext(Application app, Context base) {
        currApplication = app;
    }

    /**
     * Loads the local config first, because the steps after it and UGApplication read it.
     */
    public static void onCreate(Application app) {
        currApplication = app;
        GlobalConfig.getInstance().loadLocalParams(app);
        HttpClient.getInstance().init(true);
        ChannelController.getInstance().init(app);
        UGPlugins.getInstance().initPlugins(app);
        Log.d("UGSDK", "application created");
    }

    public static void onTerminate(Application app) {
        HttpClient.getInstance().destroy();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        Log.d("UGSDK", "configuration changed:" + newConfig);
    }

    public static Application getCurrApplication() {
        return currApplication;
    }
}
