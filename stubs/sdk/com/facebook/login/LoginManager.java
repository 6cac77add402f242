// Stand-in for the Facebook SDK's com.facebook.login.LoginManager.
// logInWithReadPermissions starts the login screen for result (request code 64206, as Facebook's
// own) with the requested permissions. Whatever the device or a test hands back to the activity's
// onActivityResult reaches the callback registered on the CallbackManager:
//   RESULT_OK with extras EXTRA_USER_ID and EXTRA_ACCESS_TOKEN (optional EXTRA_NAME)
//       -> current AccessToken (and Profile, when a name is given) set, onSuccess(LoginResult);
//   an EXTRA_ERROR extra (any result code), or RESULT_OK without user id/token -> onError;
//   any other result (RESULT_CANCELED) -> onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Request extra: ArrayList<String> of the requested read permissions. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Result extras. */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile List<String> requestedPermissions = new ArrayList<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> list = new ArrayList<>(permissions);
        requestedPermissions = list;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, list);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            callback.onError(new FacebookException("Login result carries no user id or access token."));
            return true;
        }
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        // The profile is known only when the result names the user; otherwise it stays unset
        // until Profile.setCurrentProfile is called (as when the device fetches it later).
        String name = data.getStringExtra(EXTRA_NAME);
        Profile.setCurrentProfile(name == null ? null : new Profile(userId, name));
        callback.onSuccess(new LoginResult(accessToken, new LinkedHashSet<>(requestedPermissions)));
        return true;
    }
}
