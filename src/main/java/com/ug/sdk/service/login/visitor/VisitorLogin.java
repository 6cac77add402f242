/*
 * Guest login. login reuses the stored account ID when the logged-in user is a guest. If the
 * stored user is not a guest, that user is deleted and an empty account is sent instead. The
 * account, an empty password, the device ID and the configured channel ID go to
 * UserApi.visitorLogin. The outcome reaches UGLoginManager as LoginType.Defualted on the
 * activity's UI thread.
 */
package com.ug.sdk.service.login.visitor;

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

/**
 * @ClassName VisitorLogin
 * @Describe 游客登录
 */
public class VisitorLogin implements ILoginComponent {

    /**
     * @param requestCode 允许通过的请求码
     * @param resultCode resultCode available {@link Activity#RESULT_OK}
     * @param intent 回调的参数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * 调用SDK的activity启动时调用该函数
     */
    @Override
    public void init(Activity activity) {

    }

    @Override
    public void login(final Activity activity) {
        // Both stay empty unless a stored guest is found, so a first-time or non-guest user sends
        // an empty account and an empty password.
        String account = "";
        String password = "";
        // A null result means no stored login, and the request then goes out with the empty
        // account.
        UGUser localUser = UserStore.getInstance().getLoginedUser();
        if (null != localUser) {
            Log.d("UGSDK", "Local data exist\uff0caccount type: " + localUser.getAccountType());
            // isVisitor returns an int, and only the value 1 counts as a guest here.
            if (localUser.isVisitor() == 1) {
                account = localUser.getAccountID();
                Log.d("UGSDK", "Local accountID\uff1a " + account);
            } else {
                // 本地存在用户登录信息，且不是游客，则清空本地用户数据，生成新的游客账号
                UserStore.getInstance().deleteLoginedUser();
                // Deletion happens before the request, so the former non-guest login is gone even
                // if the guest login that follows fails.
                Log.d("UGSDK", "delete local user for new visitor.");
            }
        }

        // The leading 0 is passed through unchanged; the channel ID is read from the local config
        // key "ug.sdk.channel.ID".
        UserApi.visitorLogin(0, activity, account, password, DeviceUtils.getDeviceID(activity), GlobalConfig.getInstance().getLocalConfig("ug.sdk.channel.ID"), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser user) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The successful user is reported on the UI thread under
                        // LoginType.Defualted.
                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Defualted, user);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.d("UGSDK", "defualt login failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message choice matches token login: code 1 shows the server message,
                        // and other codes show their mapped text in a Toast or, when the mapping
                        // is empty, a fallback tip. The callback always carries code 1, so code 3
                        // with message "m" ends in onLoginFailed(Defualted, 1, "m").
                        String error = "";
                        if (code == 1) {
                            ResourceUtils.showTip(activity, msg);
                        } else {
                            error = Constants.ErrorCode.getErrorCode(code);
                            if (!error.isEmpty()) {
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            } else {
                                ResourceUtils.showTip(activity, "R.string.ug_40014");
                            }
                        }
                        // failed. just callback with general error code.
                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Defualted, 1, msg);
                    }
                });
            }
        });
    }

    /**
     * 游客登录方式不支持登出
     */
    @Override
    public void logout(Activity activity) {
        // Guest logins have no logout, so the call only logs a warning.
        Log.w("UGSDK", "VisitorLogin doesn't support logout");
    }

}
