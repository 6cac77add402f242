/*
 * Turns a Facebook SDK login into a UG user by passing the Facebook access token to the UG account
 * server. init creates a CallbackManager and registers a callback with the shared LoginManager.
 * login then logs out any active Facebook session and requests the email read permission. The host
 * must forward onActivityResult so callbackManager can deliver the result. On success verify sends
 * the Facebook user ID and token to UserApi.thirdLogin and reports the outcome to UGLoginManager
 * on the stored activity's UI thread. Cancel and SDK errors are reported directly.
 */
package com.ug.sdk.service.login.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FacebookLogin implements ILoginComponent {
    /**
     * Becomes true only after callback registration finishes without an exception. init uses it to
     * skip repeat setup, and login uses it to decide whether to retry init.
     */
    private volatile boolean inited = false;
    /**
     * Holds the activity from the latest init or login call. verify checks it, passes it to the
     * request and posts results to its UI thread.
     */
    private Activity activity;


    private WeakReference<Activity> activityRef;
    /**
     * Created in init and used in onActivityResult. Results that arrive before a successful init
     * are dropped because the field is still null.
     */
    CallbackManager callbackManager;
    LoginManager loginManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UGSDK", "onActivityResult called in facebook login.requestCode:" + requestCode);

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void init(Activity activity) {
        // Stored before the inited check, so a repeat init still refreshes the activity that
        // verify will use.
        this.activity = activity;

        try {
            // A second init after success only updates the activity. The Facebook callback is
            // never registered twice.
            if (inited) {
                Log.w("UGSDK", "FacebookLogin init already. just ignore.");
                return;
            }
            // 1.初始化工作
            callbackManager = CallbackManager.Factory.create();
            loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d("UGSDK", "facebook login success. facebook user id:"
                                    + loginResult.getAccessToken().getUserId());
                            verify(loginResult);
                        }

                        @Override
                        public void onCancel() {
                            Log.d("UGSDK", "facebook login failed. user cancel");
                            // Cancel is reported with code 1, while SDK errors below use -1, so
                            // callers can tell a user choice from a failure.
                            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, 1, "Facebook login canceled.");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.e("UGSDK","facebook login failed with exception:" + exception.getMessage());
                            exception.printStackTrace();
                            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login failed.");
                        }
                    }
            );

            inited = true;

        } catch (Exception ex) {
            // Any exception leaves inited false so the next login retries init. The failure is
            // reported to UGLoginManager at once.
            Log.e("UGSDK", "facebookLogin init failed with exception.", ex);
            inited = false;
            ex.printStackTrace();
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login failed with exception:" + ex.getMessage());
        }
    }

    @Override
    public void login(final Activity activity) {

        try {
            Log.d("UGSDK", "Facebook login called.");

            // Covers a login that arrives before init or after a failed init. The second check
            // stops the flow if the retry also fails.
            if (!inited) {
                Log.d("UGSDK", "Facebook not inited. just call init to retry");
                init(activity);
            }

            if (!inited) {
                Log.e("UGSDK", "Facebook login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login init failed.");
                return;
            }

            // 2. 用户登录
            activityRef = new WeakReference<Activity>(activity);
            this.activity = activity;

            //首先检查是否登录
            AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = AccessToken.isCurrentAccessTokenActive();
            // Clears any current Facebook session so the login request starts without a current
            // token.
            if (isLoggedIn) {
                Log.d("UGSDK", "facebook account is now active. logout first.");
                loginManager.logOut();
            }
            // The result comes back through onActivityResult and the callback registered in init,
            // not through this call.
            loginManager.logInWithReadPermissions(activity, Arrays.asList("email"));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("UGSDK","Facebook login failed with exception:" + ex.getMessage());
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login init failed with exception:" + ex.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        // Ends only the Facebook SDK session and makes no UGLoginManager callback.
        loginManager.logOut();
    }

    /**
     * Needs the activity of the latest login to still be alive. It is used for the request and to
     * post results to the UI thread.
     */
    private void verify(LoginResult result) {

        // A missing or finishing activity is reported with code -2 and an empty message, before
        // any server request.
        if (activity == null || activity.isFinishing()) {
            Log.e("UGSDK", "Facebook verify failed. activity is null");
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -2, "");
            return;
        }
        SDKManager.getInstance().getLoginedUser();

        UserApi.thirdLogin(0, activity, Constants.LoginType.Facebook,
                result.getAccessToken().getUserId(),
                result.getAccessToken().getToken(),
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        // Results are posted to the activity stored at the time the server
                        // answers, which is the one from the latest init or login.
                        FacebookLogin.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 登录成功
                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Facebook, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "Facebook login failed. code:" + code + "; msg:" + msg);
                        FacebookLogin.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 1 shows the server message as a tip, and 404 shows a fixed
                                // resource tip; both are then reported as code 1 with an empty
                                // message. Every other code is passed on with the server message
                                // unchanged.
                                if (code == 1) {
                                    ResourceUtils.showTip(FacebookLogin.this.activity, msg);
                                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, 1, "");
                                } else if (code == 404){
                                    ResourceUtils.showTip(FacebookLogin.this.activity, "R.string.ug_110008");
                                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, 1, "");
                                } else {
                                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, code, msg);
                                }
                            }
                        });
                    }
                });
    }
}
