/*
 * An immutable holder for an app id, an app key and a screen orientation, with constants 0 for
 * portrait and 1 for landscape.
 */
package com.ug.sdk;

import android.text.TextUtils;

public class XConfig {

    public static final int ORIENTATION_PORTRAIT = 0;

    public static final int ORIENTATION_LANDSCAPE = 1;


    private String appId;

    private String appKey;

    private int orientation;
    public XConfig(String appId, String appKey, int orientation) {
        this.appId = appId;
        this.appKey = appKey;
        this.orientation = orientation;
    }


    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * True when either the id or the key is null or empty.
     */
    public boolean initFail() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }


    /**
     * Any orientation value other than 1 counts as not landscape.
     */
    public boolean isLandscape() {
        return orientation == ORIENTATION_LANDSCAPE;
    }
}
