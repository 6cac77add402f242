/*
 * Binds or unbinds a Line account for the user already logged in to the SDK. binding and unbinding
 * record the mode in bindApiType and call execute, which opens the Line login screen with
 * startActivityForResult. The host must pass the activity result to onActivityResult, which sends
 * a successful login to verify and reports a cancel or error at once. verify posts the Line user
 * id and access token to UserApi.bindOtherPlat, and the server's answer reaches UGBindingManager
 * on the UI thread. bindApiType and activity are instance state shared by these steps, so a later
 * call overwrites them for a request still in flight.
 */
package com.ug.sdk.service.binding.impl;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.IBindingComponent;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Line绑定对象
 */
public class LineBinding implements IBindingComponent {
    private WeakReference<Activity> activityRef;
    /**
     * Set only by init; execute calls init with its own activity when this is still false.
     */
    private volatile boolean inited = false;
    /**
     * 1 means binding and 2 means unbinding; every callback treats any value other than 1,
     * including the initial 0, as unbinding.
     */
    private int bindApiType = 0;
    final String[] fbname = {""};

    /**
     * Set by init and by each execute; verify uses the activity of the latest binding or unbinding.
     */
    private Activity activity = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UGSDK", "onActivityResult called in line login."+"requestCode:"+requestCode);

        // Results with any other request code are left alone and produce no binding callback.
        if (requestCode != Constants.LoginRequestCode.Line) {
            Log.d("UGSDK", "request code wrong!");
            return;
        }

        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        // Only a successful login reaches the server. Cancel (-1) and error (-2) hide the loading
        // view and report the failure to UGBindingManager.
        if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
            verify(result);
        } else if (result.getResponseCode() == LineApiResponseCode.CANCEL) {
            Log.d("UGSDK", "user cancel line login.");
            UGLoadingUtils.hideLoading();
            CallbackError(-1);
        } else {
            Log.d("UGSDK", "line login error.");
            UGLoadingUtils.hideLoading();
            CallbackError(-2);
        }
    }

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        inited = true;
    }
    /**
     * Sends errorCode with an empty message to the failure callback that matches the current
     * bindApiType.
     */
    private void CallbackError(int errorCode){
        if (bindApiType == 1){
            UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.Line, errorCode, "");
        }else{
            UGBindingManager.getInstance().onUnBindingFailed(Constants.LoginType.Line, errorCode, "");
        }
    }


    /**
     * Reports -2 when nobody is logged in or the user reports isBind().
     */
    @Override
    public void binding(Activity activity) {
        // Set before the checks so the early -2 failures below are reported as binding failures,
        // not unbinding ones.
        bindApiType = 1;
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user == null) {
            CallbackError(-2);
            return;
        }
        if (user.isBind()){
            CallbackError(-2);
            return;
        }
        execute(activity);

    }

    @Override
    public void unbinding(Activity activity) {
        // Skips the login and isBind checks done for binding; a missing user is still caught later
        // in verify.
        bindApiType = 2;
        execute(activity);
    }

    private void execute(Activity activity){

        try {
            Log.d("UGSDK", "Facebook login called.");
            if(!this.inited) {
                Log.d("UGSDK", "Facebook not inited. just call init to retry");

                this.init(activity);
            }
            if (!this.inited) {
                Log.e("UGSDK", "Facebook login init failed.");
                CallbackError(-2);
                return;
            }

            // Kept because verify runs later, from onActivityResult, and needs an activity to call
            // the server and post callbacks.
            activityRef = new WeakReference<>(activity);
            this.activity = activity;


            Log.d("UGSDK", "Line ChannelID: " + GlobalConfig.getInstance().getLocalConfig("ug.line.channelID"));


            // The channel ID comes from the local config key ug.line.channelID, and the login asks
            // for the PROFILE and OPENID_CONNECT scopes.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    activity,
                    GlobalConfig.getInstance().getLocalConfig("ug.line.channelID"),
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT))
                            .build());

            // The result comes back through onActivityResult with Constants.LoginRequestCode.Line,
            // which is the code checked there.
            activity.startActivityForResult(loginIntent, Constants.LoginRequestCode.Line);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "Facebook login failed with exception:" + e.getMessage());
            CallbackError(-2);
        }
    }

    /**
     * Fails with -2 when the activity is null or finishing, or nobody is logged in. Otherwise it
     * sends the Line user id and access token to the server, with platform 10 and the current
     * bindApiType.
     */
    private void verify(LineLoginResult result) {
        Log.d("FHY",result.toString());
        if (activity == null || activity.isFinishing()) {
            Log.e("UGSDK", "Line verify failed. activity is null");
            CallbackError(-2);
            return;
        }

        Log.d("UGSDK", "line id token received.");


        Log.d("UGSDK","line user id: "+ result.getLineProfile().getUserId());

        final UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user == null) {
            CallbackError(-2);
            return;
        }

        // The server receives the SDK uid, the Line user id, the Line login type, bindApiType
        // (which selects binding or unbinding) and the Line access token string.
        UserApi.bindOtherPlat(activity, user.getUid(), result.getLineProfile().getUserId(), Constants.LoginType.Line, bindApiType ,result.getLineCredential().getAccessToken().getTokenString(), fbname[0], new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser data) {
                Log.d("UGSDK", "Line binding Success.");
                // bindApiType is read when this runnable runs, not captured when the request was
                // sent.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bindApiType == 1){
                            UGBindingManager.getInstance().onBindingSuccess(Constants.LoginType.Line, data);
                        }else{
                            UGBindingManager.getInstance().onUnBindingSuccess(Constants.LoginType.Line, data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.d("UGSDK", "Facebook binding failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bindApiType == 1){
                            UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.Line, code, msg);
                        }else{
                            UGBindingManager.getInstance().onUnBindingFailed(Constants.LoginType.Line, code, msg);
                        }
                    }
                });
            }
        });
    }

}
