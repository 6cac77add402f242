/*
 * Token login: login hands the activity to UserApi.tokenLogin and passes the outcome to
 * UGLoginManager as LoginType.Token on the activity's UI thread. A failure first shows a
 * user-facing message, then reports a general failure. init, onActivityResult and logout do
 * nothing.
 */
package com.ug.sdk.service.login.token;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;

/**
 * @ClassName TokenLogin
 * @Describe token 登录
 */
public class TokenLogin implements ILoginComponent {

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
        // The leading 1 is passed through to tokenLogin unchanged.
        UserApi.tokenLogin(1, activity, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser user) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Token, user);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.d("UGSDK", "token login failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Picks the text shown to the user. Code 1 shows the server's message. Any
                        // other code is mapped through Constants.ErrorCode.getErrorCode: a
                        // non-empty mapping is shown as a short Toast, and an empty one falls back
                        // to a resource tip.
                        if (code == 1) {
                            ResourceUtils.showTip(activity, msg);
                        } else {
                            String error = Constants.ErrorCode.getErrorCode(code);
                            if (!error.isEmpty()) {
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            } else {
                                ResourceUtils.showTip(activity, "R.string.ug_40014");
                            }
                        }
                        // failed. just callback with general error code.
                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Token, 1, msg);
                    }
                });
            }
        });
    }

    /**
     * token默认登录方式不支持登出
     */
    @Override
    public void logout(Activity activity) {
    }
}
