/*
 * Logs in through the LINE SDK. login() launches LINE's login screen for a result, asking for the
 * PROFILE and OPENID_CONNECT scopes under the channel ID from local config. onActivityResult then
 * parses the returned intent and checks that a user ID and access token can be read. verify()
 * sends those two values to UserApi.thirdLogin and passes the outcome to UGLoginManager on the UI
 * thread. init, or login on its behalf, must run first: it sets the inited flag and stores the
 * activity that verify depends on.
 */
package com.ug.sdk.service.login.line;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * @ClassName LineLogin
 * @Describe line登录
 */
public class LineLogin implements ILoginComponent {
    /**
     * Set to true by the first successful init and cleared only if init throws; volatile, so a
     * value written on one thread is visible to readers on another.
     */
    private volatile boolean inited = false;
    /**
     * Refreshed on every login call and read only to resolve the failure message in
     * onActivityResult; get() returns null once the activity has been garbage-collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Strong reference overwritten by every init call; verify uses it both as the API context and
     * to post callbacks with runOnUiThread.
     */
    private Activity activity = null;

    /**
     * @param requestCode 允许通过的请求码
     * @param resultCode resultCode available {@link Activity#RESULT_OK}
     * @param intent 回调的参数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("UGSDK", "onActivityResult called in line login.requestCode:" + requestCode);
        // Any other request code returns here without hiding the loading indicator or sending a
        // callback.
        if(requestCode != Constants.LoginRequestCode.Line){
            Log.d("UGSDK", "request code wrong!");
            return;
        }
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(intent);
        if(result == null){
            Log.e("UGSDK", "Line login result is null!");
            // A null result hides the loading indicator but sends no failure callback to
            // UGLoginManager.
            UGLoadingUtils.hideLoading();
            return;
        }else{
            Log.d("UGSDK", "Line login result is null!");
        }

        Exception exception = null;
        // The two reads below act only as a check: a missing profile, credential or token throws,
        // and the exception is kept for the branch that follows. verify reads the same values
        // again from the result.
        try {

            //if response null or any exception . go failed
            String lineID = result.getLineProfile().getUserId();
            String lineToken = result.getLineCredential().getAccessToken().getTokenString();
        }catch (Exception ex){
            exception = ex;
        }

        //if has exception
        if(exception != null){
            Log.e("UGSDK", "Line login result error.");
            UGLoadingUtils.hideLoading();
            // Reports failure code -1, with the message taken from a string resource looked up
            // through the activity that login stored.
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Line, -1, ResourceUtils.getString(activityRef.get(), "R.string.ug_10509"));
        }else{
            verify(result);
        }
    }

    /**
     * 调用SDK的activity启动时调用该函数
     */
    @Override
    public void init(final Activity activity) {
        // The activity is replaced even when init has already run, so verify always uses the
        // latest activity passed in.
        this.activity = activity;
        try {
            // Every call after the first returns here, leaving inited true.
            if(inited){
                Log.w("UGSDK", "Line Login init already. just ignore.");
                return;
            }

            inited = true;
        }catch (Exception e){
            Log.e("UGSDK", "lineLogin init failed with exception.", e);
            inited = false;
            e.printStackTrace();

            // Failure code -1, with the exception message appended to a fixed prefix.
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Line, -1, "Facebook login failed with exception:" + e.getMessage());

        }
    }

    /**
     * 执行line登录
     * @param activity 发起登录的activity
     */
    @Override
    public void login(Activity activity) {
        try{
            Log.d("UGSDK", "Facebook login called.");
            // If init has not run yet, login runs it here, so callers do not have to call init
            // first.
            if(!inited){
                Log.d("UGSDK", "Facebook not inited. just call init to retry");
                init(activity);
            }

            // Checked again because a throwing init leaves inited false. The caller then gets
            // failure code -1 and no login screen is launched.
            if(!inited){
                Log.e("UGSDK", "Facebook login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Line, -1, "Facebook login init failed.");
                return;
            }

            activityRef = new WeakReference(activity);
            // The channel ID comes from the local config key "ug.line.channelID" and is passed
            // as-is to LineLoginApi.getLoginIntent.
            String lineChannelID = GlobalConfig.getInstance().getLocalConfig("ug.line.channelID");
            Intent loginIntent = LineLoginApi.getLoginIntent(activity, lineChannelID, new LineAuthenticationParams.Builder()
                    .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT))
                    .build());
            // The LINE result comes back to onActivityResult under the same request code that is
            // checked there.
            activity.startActivityForResult(loginIntent, Constants.LoginRequestCode.Line);
        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("UGSDK", "Line login failed with exception:" + ex.getMessage());
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Line, -1, "Facebook login init failed with exception:" + ex.getMessage());
        }
    }

    /**
     * line登出
     */
    @Override
    public void logout(Activity activity) {

    }

    private void verify(LineLoginResult result){
        Log.d("UGSDK", "line change login verify.");
        // Fails with code -2 and an empty message if init never stored an activity or that
        // activity is finishing.
        if (this.activity == null || this.activity.isFinishing()) {
            Log.e("UGSDK", "Line verify failed. activity is null");
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Line, -2, "");
            return;
        }

        // 执行第三方登录

        Log.d("UGSDK", "line change login.");
        // The user ID and token string are read again from the result; the leading 0 is passed
        // through unchanged.
        UserApi.thirdLogin(0, activity, Constants.LoginType.Line, result.getLineProfile().getUserId(), result.getLineCredential().getAccessToken().getTokenString(),
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser user) {
                        // Success is posted to the stored activity's UI thread before it reaches
                        // UGLoginManager.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Line, user);
                            }
                        });

                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK",  "Facebook login failed. code:" + code + "; msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 1 shows the server message as a tip, and 404 shows a fixed
                                // resource tip; both report code 1 with an empty message. Any
                                // other code is forwarded unchanged, so code 500 with message "x"
                                // becomes onLoginFailed(Line, 500, "x").
                                if (code == 1) {
                                    ResourceUtils.showTip(activity, msg);
                                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Line, 1, "");
                                } else if (code == 404) {
                                    ResourceUtils.showTip(activity, "R.string.ug_110008");
                                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Line, 1, "");
                                } else {
                                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Line, code, msg);
                                }
                            }
                        });
                    }
                });

    }
}
