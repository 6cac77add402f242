// Stand-in for Snap Kit Core (com.snap.corekit.SnapKit): initSDK reads the app's Snap Kit client id from
// the manifest meta-data "com.snap.kit.clientId"; Creative Kit passes it on with every share.
package com.snap.corekit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class SnapKit {
    private static final String TAG = "SnapKit";
    private static final String META_CLIENT_ID = "com.snap.kit.clientId";

    private static volatile String clientId;

    private SnapKit() {
    }

    public static void initSDK(Context context) {
        String id = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            id = metaData == null ? null : metaData.getString(META_CLIENT_ID);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "cannot read the app's meta-data", e);
        }
        if (id == null || id.isEmpty()) {
            Log.e(TAG, "Snap Kit client id missing: declare meta-data " + META_CLIENT_ID + " in the manifest");
        }
        clientId = id;
    }

    /** The client id read by initSDK, or null. */
    public static String getClientId() {
        return clientId;
    }
}
