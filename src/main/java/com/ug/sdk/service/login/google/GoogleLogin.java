/*
 * Turns a Google Sign-In result into a UG user by sending the Google ID token to the UG account
 * server. Each login discards the current client and runs init again. init builds sign-in options
 * from the GlobalConfig web client ID, asking for an ID token and email, then signs out so the
 * account must be chosen again. The sign-in intent starts with RC_SIGN_IN. The host must forward
 * onActivityResult, which hands matching results to handleLoginResult and then verify. verify
 * calls UserApi.thirdLogin with the account ID, ID token and email, and outcomes reach
 * UGLoginManager.
 */
package com.ug.sdk.service.login.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;

import java.lang.ref.WeakReference;

public class GoogleLogin implements ILoginComponent {
    private volatile boolean inited = false;
    /**
     * Holds the activity from the latest init. verify checks it, sends it with the request and
     * posts results to its UI thread.
     */
    private Activity activity = null;
    private WeakReference<Activity> activityRef;
    /**
     * Request code given to startActivityForResult. onActivityResult ignores results with any
     * other code.
     */
    public static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("UGSDK", "onActivityResult called in google login plugin.requestCode:" + requestCode);
        Log.e("LoginDebug", "==============Login");
        if (requestCode == RC_SIGN_IN) {
            handleLoginResult(data);
        }
    }

    @Override
    public void init(Activity activity) {

        // Assigned before the inited check. Every login passes through init, so this always holds
        // the activity of the latest login.
        this.activity = activity;

        try {
            if (inited) {
                Log.w("UGSDK", "GoogleLogin init already. just ignore.");
                return;
            }


            final String strWebClientID = GlobalConfig.getInstance().getGoogleWebClientID();
            // Without a web client ID the ID token cannot be requested. init reports -1 and
            // returns with inited still false, which makes _GoolgleLogin stop.
            if (TextUtils.isEmpty(strWebClientID)) {
                Log.e("UGSDK", "GoogleLogin init failed. google web client id is not set in manager console.");
                CallbackError(-1);
                return;
            }

            Log.d("UGSDK", "begin to call google login component. curr web client id:" + strWebClientID);

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(strWebClientID)
                    .requestEmail()
                    .build();
            // The client is rebuilt on each login, so the options reflect the web client ID
            // current at that time.
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            mGoogleSignInClient.signOut();//需要重新选择账号

            inited = true;

        } catch (Exception ex) {
            Log.e("UGSDK", "GoogleLogin init failed with exception.", ex);
            inited = false;
            ex.printStackTrace();
            CallbackError(-1);
        }
    }

    @Override
    public void login(final Activity activity) {


        try {
            Log.d("UGSDK", "GoogleLogin login called.");

            // Both branches call _GoolgleLogin. Clearing the client and the flag first makes init
            // rebuild the client and sign out again, so each login shows the account chooser.
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient = null;
                inited = false;
                _GoolgleLogin(activity);
            }else {
                _GoolgleLogin(activity);
            }


        } catch (Exception ex) {
            Log.e("UGSDK", "GoogleLogin login failed with exception.", ex);
            ex.printStackTrace();
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login failed with exception:" + ex.getMessage());
        }

    }

    private void _GoolgleLogin(final Activity activity) {
        // Because login reset inited, this call always runs the full setup instead of returning
        // early.
        init(activity);
        if (!inited) {
            Log.e("UGSDK", "google login init failed.");
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login init failed.");
            return;
        }

        // handleLoginResult reads this reference to look up its failure message string.
        activityRef = new WeakReference<Activity>(activity);
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void logout(final Activity activity) {
        try {

            // The sign-out task only logs when it completes. No UGLoginManager callback is made,
            // and a null client before any login ends in the catch.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.d("UGSDK", "google logout complete.");
                        }
                    });
        } catch (Exception ex) {
            Log.e("UGSDK", "GoogleLogin logout failed with exception.", ex);
            ex.printStackTrace();
        }
    }

    private void handleLoginResult(Intent data) {

        try {
            // getResult throws ApiException unless sign-in succeeded, so only a signed-in account
            // reaches verify.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException.class);
            Log.d("UGSDK",
                    "google login result. open id: " + account.getId() +
                            "; account:" + account.getAccount()
                            + ";" + account.getDisplayName());
            verify(account);

        } catch (ApiException ex) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("UGSDK", "signInResult:failed code=" + ex.getStatusCode(), ex);

            // Status 12501 is reported through CallbackError as code 1 with an empty message. Any
            // other status becomes -1 with a message read from a string resource through
            // activityRef.
            if (ex.getStatusCode() == 12501) {
                //用户取消登录
                CallbackError(1);
            } else {
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google,
                        -1,
                        ResourceUtils.getString(activityRef.get(), "R.string.ug_10509"));
            }
        }
    }

    /**
     * Reports a Google login failure with an empty message. It is used for init failures (-1),
     * cancellation (1) and a missing activity in verify (-1).
     */
    private void CallbackError(int errorCode) {
        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, errorCode, "");
    }



    private void verify(final GoogleSignInAccount account) {

        // A missing or finishing activity ends verification with -1, before any server request.
        if(activity == null || activity.isFinishing()){
            Log.e("UGSDK","GoogleLogin verify failed. activity is null");
            CallbackError(-1);
            return;
        }

        Log.d("UGSDK", "begin to call verify in google login component");

        SDKManager.getInstance().getLoginedUser();

        UserApi.thirdLogin(0, activity, Constants.LoginType.Google,
                account.getId(),
                account.getIdToken(),
                account.getEmail(),
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        GoogleLogin.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 登录成功
                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Google, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "google login failed. code:" + code + "; msg:" + msg);
                        // Server failures are forwarded with their code and message unchanged, and
                        // no tip is shown to the user.
                        GoogleLogin.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 登录失败，回调登录失败接口
                                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, code, msg);
                            }
                        });
                    }
                });
    }
}
