/*
 * Signs in without third-party credentials by sending the stored account ID, the device ID and the
 * configured channel ID to UserApi._defaultLogin. The outcome is reported to UGLoginManager on the
 * activity's UI thread. On failure a tip or toast is shown before the failure callback. The init
 * and onActivityResult hooks are empty because no external sign-in screen is involved, and logout
 * only logs an error.
 */
package com.ug.sdk.service.login.defaulted;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.store.UserStore;

public class DefaultLogin implements ILoginComponent {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void init(Activity activity) {

    }

    @Override
    public void login(final Activity activity) {

        // 1. 获取当前用户账户和id
        final UGUser user = UserStore.getInstance().getLoginedUser();
        // Stays empty unless a logged-in user is stored, so a first launch sends an empty account
        // ID and the server has only the device ID to go on.
        String accessID = "";
        if (user != null) {
            Log.d("UGSDK", "Local data exist.");
            accessID = user.getAccountID();
            Log.d("UGSDK", "Local accountID： " + accessID);
        }

        // 2. 用上述账户和id尝试登录
        UserApi._defaultLogin(0,
                activity,
                accessID,
                "",
                DeviceUtils.getDeviceID(activity),
                GlobalConfig.getInstance().getLocalConfig("ug.sdk.channel.ID"), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        // Posting to the activity's UI thread means UGLoginManager listeners run
                        // there, whatever thread the API listener is called on.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Defualted, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.d("UGSDK", "defualt login failed. code:" + code + "; msg:" + msg);

                        // The user sees one message: with code 1 it is the server message as a
                        // tip. Otherwise it is the Constants.ErrorCode text as a toast, or a fixed
                        // resource tip when that text is empty. The failure callback always gets
                        // code 1 and the server message, whatever code the server returned.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code == 1) {
                                    ResourceUtils.showTip(activity, msg);
                                } else {

                                    String errString = Constants.ErrorCode.getErrorCode(code);
                                    if (! errString.isEmpty()) {
                                        Toast.makeText(activity, errString, Toast.LENGTH_SHORT).show();
                                    } else {
                                        ResourceUtils.showTip(activity, "R.string.ug_40014");
                                    }
                                }
                                // 回调登录失败接口
                                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Defualted, 1, msg);
                            }
                        });
                    }
                });
    }

    @Override
    public void logout(final Activity activity) {
        // Nothing is cleared and no UGLoginManager callback is made, so callers get no
        // confirmation for this login type.
        Log.e("UGSDK", "DefaultLogin doesn't support logout");
    }
}
