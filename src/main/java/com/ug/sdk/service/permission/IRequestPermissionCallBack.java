/*
 * Callback carrying a permission request's result as its request code and permission name.
 */
package com.ug.sdk.service.permission;

public interface IRequestPermissionCallBack {

    void onRequestResult(int requestCode, String permission);

}
