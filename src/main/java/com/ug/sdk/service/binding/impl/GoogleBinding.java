/*
 * Binds or unbinds the logged-in user's account with Google. It runs Google Sign-In for an ID
 * token and email, then sends them to UserApi.bindOtherPlat. execute checks the user, rebuilds the
 * sign-in client through init and launches the sign-in intent with RC_SIGN_IN. The host forwards
 * the activity result to onActivityResult. handleLoginResult extracts the account, and verify
 * calls the server and reports to UGBindingManager on the UI thread. bindApiType, set by each
 * request, decides whether reports take the bind or the unbind path.
 */
package com.ug.sdk.service.binding.impl;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.IBindingComponent;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.service.login.UGLoginManager;

import java.lang.ref.WeakReference;

//交由Google来完成Google账号的授权
public class GoogleBinding implements IBindingComponent {
    /**
     * True once a client has been built; execute clears it so that the next init rebuilds the
     * client.
     */
    private volatile boolean inited = false;
    private GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Request code for the sign-in intent. The same value is matched here and in
     * UGBindingManager.onActivityResult to select this component.
     */
    public final static int RC_SIGN_IN = 9001;

    /**
     * Set by each successful init. Every launch goes through init, so this is the activity passed
     * to the latest execute, and verify uses it for the server call and the UI-thread callbacks.
     */
    private Activity activity;

    /**
     * Set by execute; it is read for the localized error message in handleLoginResult.
     */
    private WeakReference<Activity> activityRef;

    /**
     * 1 for binding and 2 for unbinding; it is 0 before any request, which CallbackError treats as
     * unbinding.
     */
    private int bindApiType = 0;

    public GoogleBinding() {
    }

    //处理授权结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UGSDK", "onActivityResult called in google login plugin.requestCode:" + requestCode);

        Log.e("FHY", "==============Login");

        // This component ignores other request codes.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleLoginResult(task);
        }
    }

    /**
     * Returns at once when already initialized. The web client id from GlobalConfig is required
     * because the ID token is requested for that client; without it -2 is reported.
     */
    public void init(Activity act) {
        try {
            if (inited) {
                Log.w("UGSDK", "GoogleLogin init already. just ignore.");
                return;
            }
            String googleWebClientID = GlobalConfig.getInstance().getGoogleWebClientID();
            if ((googleWebClientID == null) || (googleWebClientID.isEmpty())) {
                Log.e("UGSDK", "GoogleLogin init failed. google web client id is not set in manager console.");
                CallbackError(-2);
                return;
            }
            Log.d("UGSDK", "begin to call google login component. curr web client id:" + googleWebClientID);
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(googleWebClientID)
                    .requestEmail()
                    .build();
            activity = act;
            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            // Signs out any previously signed-in Google account on the new client before the
            // client is marked ready.
            mGoogleSignInClient.signOut();
            inited = true;
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin init failed with exception.", e);
            inited = false;
            e.printStackTrace();

            CallbackError(-2);
        }
    }

    /**
     * Routes by bindApiType: 1 goes to onBindingFailed and any other value to onUnBindingFailed,
     * with an empty message.
     */
    private void CallbackError(int err) {
        if (bindApiType == 1) {
            UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.Google, err, "");
        } else {
            UGBindingManager.getInstance().onUnBindingFailed(Constants.LoginType.Google, err, "");
        }
    }

    /**
     * Binding and unbinding differ only in the flag: 1 also rejects a user whose isBind() is true,
     * while 2 does not.
     */
    public void binding(Activity act) {
        //默认绑定
        execute(act, 1);
    }


    public void unbinding(Activity act){
        execute(act, 2);
    }

    private void execute(Activity act, int flag){
        try {
            // Set before the checks, so that their failures go to the matching callback.
            bindApiType = flag;
            UGUser user = SDKManager.getInstance().getLoginedUser();
            if (user == null) {
                ResourceUtils.showTip(act, "没有登陆成功，不能绑定账号");
                CallbackError(-2);
                return;
            }

            if (flag == 1 && user.isBind()) {
                ResourceUtils.showTip(act, "R.string.ug_10012");
                CallbackError(-2);
                return;
            }

            Log.d("UGSDK", "GoogleLogin login called.");
            if (!inited) {
                Log.d("UGSDK", "google not inited. just call init to retry");
                init(act);
            }

            // init's failure paths have already reported -2 through CallbackError; this branch
            // also notifies UGLoginManager of a Google login failure.
            if (!inited) {
                Log.e("UGSDK", "google login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login init failed.");
                return;
            }

            activityRef = new WeakReference<>(act);
            // Both branches end in googelLogin. After a successful init the client is non-null, so
            // it is dropped and inited cleared, which forces googelLogin's init to build a fresh
            // client for this activity. For example, a first binding with inited false runs init
            // twice: once in the retry and once in googelLogin.
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient = null;
                inited = false;
                googelLogin(act);
            } else
                googelLogin(act);
        } catch (Exception e) {
            // Any unexpected exception while starting reports -2 on the path chosen by
            // bindApiType.
            Log.e("UGSDK", "GoogleLogin login failed with exception.", e);
            e.printStackTrace();

            CallbackError(-2);
            return;
        }
    }

    /**
     * Coming from execute, inited is false, so init builds a new client here; the sign-in result
     * comes back with RC_SIGN_IN.
     */
    private void googelLogin(Activity act) {
        init(act);
        if (!inited) {
            CallbackError(-2);
            return;
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        act.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void verify(GoogleSignInAccount account) {
        if (activity == null || activity.isFinishing()) {
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
            CallbackError(-2);
            return;
        }

        Log.d("UGSDK", "begin to call verify in google binding component");

        UGUser user = SDKManager.getInstance().getLoginedUser();
        // The Google account id, ID token and email are sent with bindApiType as the operation,
        // and the logged-in user's uid picks the account.
        UserApi.bindOtherPlat(activity, user.getUid(), account.getId(), Constants.LoginType.Google, bindApiType, account.getIdToken(), account.getEmail(), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bindApiType == 1){
                            //绑定成功
                            UGBindingManager.getInstance().onBindingSuccess(Constants.LoginType.Google, data);
                        }else{
                            //解绑成功。
                            UGBindingManager.getInstance().onUnBindingSuccess(Constants.LoginType.Google, data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "google binding failed. code:" + code + "; msg:" + msg);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bindApiType == 1){
                            UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.Google, code, msg);
                        }else {
                            UGBindingManager.getInstance().onUnBindingFailed(Constants.LoginType.Google, code, msg);
                        }
                    }
                });
            }
        });
    }

    private void handleLoginResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, sending control to the catch
            // block with its status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d("UGSDK", "google login result. open id: " + account.getId() + "; account:"
                    + account.getAccount() + ";" + account.getDisplayName());

            verify(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("UGSDK", "signInResult:failed code=" + e.getStatusCode(), e);
            // Status 12501 maps to -1, the code Facebook uses for cancel. Every other status
            // reports -2 with a localized message, read through the activity saved in execute.
            // These calls bypass CallbackError so that the message can be attached.
            if (e.getStatusCode() == 12501) {
                //user cancelled.
                CallbackError(-1);
            } else {
                if (bindApiType == 1) {
                    UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.Google, -2,
                            ResourceUtils.getString(activityRef.get(), "R.string.ug_10509"));
                } else {
                    UGBindingManager.getInstance().onUnBindingFailed(Constants.LoginType.Google, -2,
                            ResourceUtils.getString(activityRef.get(), "R.string.ug_10509"));
                }

            }
        }
    }
}
