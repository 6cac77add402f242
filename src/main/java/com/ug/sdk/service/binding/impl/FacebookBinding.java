/*
 * Binds or unbinds the logged-in user's account with Facebook. It runs a Facebook read-permission
 * login, then sends the Facebook user id, access token and profile name to UserApi.bindOtherPlat.
 * init registers a callback on the shared SDKManager.callbackManager. binding or unbinding sets
 * bindApiType and calls execute, which starts the login, and the host's activity result reaches
 * the callback through onActivityResult. The callback works out the profile name, then verify
 * calls the server and reports to UGBindingManager on the UI thread, on the bind or unbind path
 * chosen by bindApiType.
 */
package com.ug.sdk.service.binding.impl;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.IBindingComponent;
import com.ug.sdk.service.binding.UGBindingManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FacebookBinding implements IBindingComponent {
    /**
     * Set to true only by a successful init; execute retries init while it is false.
     */
    private volatile boolean inited = false;

    /**
     * 1 for binding and 2 for unbinding; it is 0 until the first request, and CallbackError and
     * verify treat 0 as unbinding.
     */
    private int bindApiType = 0;
    /**
     * One-element holder for the Facebook profile name, where empty means not yet known. verify
     * and its callbacks reset it to empty after each attempt.
     */
    final String[] fbname={""};

    private Activity activity = null;

    private WeakReference<Activity> activityRef;

    CallbackManager callbackManager;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UGSDK", "onActivityResult facebook:" + requestCode);
        // The callbackManager passes the result to the callback registered in init; before init
        // nothing happens.
        if(callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void init(Activity act) {
        // verify uses this activity until execute passes a newer one.
        activity = act;

        try
        {
            // Logs out any existing Facebook session, then attaches the callback to the
            // CallbackManager held by SDKManager. That must be the same manager the host feeds
            // activity results into through onActivityResult.
            LoginManager.getInstance().logOut();
            callbackManager = SDKManager.callbackManager;

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("UGSDK", "facebook login success. facebook user id:" + loginResult.getAccessToken().getUserId());

                    // The name comes from the current profile when it is already loaded. Otherwise
                    // a ProfileTracker waits for a change and acts only on the first non-null
                    // profile while no name is stored, then stops tracking and verifies.
                    final Profile profile=Profile.getCurrentProfile();
                    if (profile!=null){
                        fbname[0] =profile.getName();
                        verify(loginResult);
                    }  else {
                        ProfileTracker fbTracker;


                        fbTracker=new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile currentProfile, Profile newProfile) {

                                if(newProfile==null|| fbname[0] !=""){
                                    return;
                                }
                                stopTracking();
                                fbname[0] =newProfile.getName();
                                verify(loginResult);
                            }
                        };
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("UGSDK", "facebook login failed. user cancel");
                    // Cancel reports -1 and errors report -2, the same codes GoogleBinding uses.
                    CallbackError(-1);
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d("UGSDK", "facebook login failed with exception:" + exception.getMessage());
                    exception.printStackTrace();
                    CallbackError(-2);
                }
            });

            inited = true;
        }catch (Exception e){
            Log.e("UGSDK", "facebook init failed with exception.", e);
            inited = false;
            e.printStackTrace();

            CallbackError(-2);
        }
    }

    /**
     * Routes by bindApiType: 1 goes to onBindingFailed and any other value to onUnBindingFailed,
     * always with an empty message.
     */
    private void CallbackError(int err)
    {
        if(bindApiType == 1){
            UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.Facebook, err, "");
        }else {
            UGBindingManager.getInstance().onUnBindingFailed(Constants.LoginType.Facebook, err, "");
        }
    }

    public void binding(Activity act) {
        bindApiType = 1;
        UGUser user = SDKManager.getInstance().getLoginedUser();

        // Both early returns report -2 to the manager.
        if(user == null) {
            CallbackError(-2);
            return;
        }

        if(user.isBind()) {
            CallbackError(-2);
            return;
        }

        execute(act);
    }

    /**
     * Unbinding skips the login and isBind checks that binding makes and goes straight to execute.
     */
    public void unbinding(Activity act){
        bindApiType = 2;
        execute(act);
    }

    private void execute(Activity act) {
        try {
            Log.d("UGSDK", "Facebook login called.");
            // init is retried once here. If it still fails, init has already given the caller -2.
            if(!inited){
                Log.d("UGSDK", "Facebook not inited. just call init to retry");
                init(act);
            }

            if(!inited){
                Log.e("UGSDK", "Facebook login init failed.");
                return;
            }

            activityRef = new WeakReference<>(act);
            activity = act;

            // An active token is logged out first, so the login below starts with no active
            // session.
            if(AccessToken.isCurrentAccessTokenActive()){
                Log.d("UGSDK", "facebook account is now active. logout first.");
                LoginManager.getInstance().logOut();
            }

            // The result arrives later through onActivityResult and the callback registered in
            // init.
            LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile","email"));
        }catch(Exception e){
            e.printStackTrace();
            Log.e("UGSDK", "Facebook login failed with exception:" + e.getMessage());
            CallbackError(-2);
        }
    }

    private void verify(LoginResult loginResult) {
        Log.d("FHY", loginResult.toString());


        // activity is the one passed to the latest execute, or before that to init. The attempt
        // fails with -2 when it is missing or finishing.
        if(activity == null || activity.isFinishing()){
            Log.e("UGSDK", "Facebook verify failed. activity is null");
            fbname[0] ="";
            CallbackError(-2);
            return;
        }
        Log.d("ugsdk", "facebook bind"+ fbname[0]);



        UGUser user = SDKManager.getInstance().getLoginedUser();
        // bindApiType is sent as the operation (1 bind, 2 unbind) along with the Facebook user id,
        // the access token string and the profile name. The logged-in user's uid picks the
        // account, so a logged-in user is required here.
        UserApi.bindOtherPlat(activity, user.getUid(), loginResult.getAccessToken().getUserId(), Constants.LoginType.Facebook, bindApiType, loginResult.getAccessToken().getToken(), fbname[0], new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                Log.d("UGSDK", "Facebook binding Success.");


                // Manager callbacks always run on the UI thread of the activity saved by execute.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bindApiType == 1){
                            //绑定成功
                            UGBindingManager.getInstance().onBindingSuccess(Constants.LoginType.Facebook, data);
                        }else{
                            //解绑成功。
                            UGBindingManager.getInstance().onUnBindingSuccess(Constants.LoginType.Facebook, data);
                        }
                        fbname[0] ="";
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.d("UGSDK", "Facebook binding failed. code:" + code + "; msg:" + msg);

                // Failures pass the server's code and message through unchanged.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bindApiType == 1){
                            UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.Facebook, code, msg);
                        }else {
                            UGBindingManager.getInstance().onUnBindingFailed(Constants.LoginType.Facebook, code, msg);
                        }
                        fbname[0] ="";
                    }
                });
            }
        });
    }
}
