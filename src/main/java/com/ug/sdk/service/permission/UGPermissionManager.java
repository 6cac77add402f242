/*
 * Lazily created singleton that asks Android for runtime permissions. RequestPermission first
 * calls init, which stores the activity and rebuilds an index-to-permission map from
 * Constants.arrayPermission, then wraps the single permission in an array and requests it with the
 * SinglePermission request code. Android delivers the grant result to that activity's
 * onRequestPermissionsResult, not to this class.
 */
package com.ug.sdk.service.permission;

import android.app.Activity;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UGPermissionManager {


        private static UGPermissionManager instance;

        public String savedTitleStr = "";
        public String savedDesStr = "";
        public String savedPermissionString = "";
        public String savedSettingTip = "";

        Activity activityForRequestPermission;
        private Map<Integer, String> permissionMap;

        public void init(Activity activity) {
            // A fresh map is created on every call, keyed by position in
            // Constants.arrayPermission; for example index 0 maps to the array's first entry.
            permissionMap = new ConcurrentHashMap<Integer, String>();
            activityForRequestPermission = activity;
            for (int i = 0; i < Constants.arrayPermission.length; i++) {
                Log.d("UGSDK",Constants.arrayPermission[i]);
                if (permissionMap.containsKey(i)) {
                    permissionMap.remove(i);
                }
                permissionMap.put(i, Constants.arrayPermission[i]);
            }
        }

        public static UGPermissionManager getInstance() {
            if (instance == null) {
                instance = new UGPermissionManager();
            }
            return instance;
        }

        public void PermissionManager() {

        }

        public void RequestPermission(final Activity activity, final String Permission , final IRequestPermissionCallBack iRequestPermissionCallBack) {

            String[] Permissions = {Permission};
            init(activity);
            // The result comes back asynchronously through the activity, matched by the
            // SinglePermission request code.
            activity.requestPermissions(Permissions, Constants.PermissionRequestCode.SinglePermission);
        }

    public void RequestPermissions(final Activity activity, final String[] Permissions) {
    }



}
