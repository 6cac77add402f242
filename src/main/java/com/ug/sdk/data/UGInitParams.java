package com.ug.sdk.data;

import com.ug.sdk.XConfig;

/**
 * Init params given by the game: app ID, app key and orientation. The orientation uses the
 * android.content.res.Configuration constants (2 = landscape), as GlobalConfig compares it.
 */
public class UGInitParams extends XConfig {

    public UGInitParams(String appID, String appKey, int orientation) {
        super(appID, appKey, orientation);
    }

    public String getAppID() {
        return getAppId();
    }
}
