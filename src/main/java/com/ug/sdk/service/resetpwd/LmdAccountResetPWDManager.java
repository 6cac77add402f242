/*
 * Account recovery helper that forwards password reset, account existence checks and
 * verification-code sends to UserApi. Every method takes a request code and activity, calls the
 * matching UserApi method, and maps its listener's onSuccess and onFailed onto the given
 * IResetPWDCallback. The reset and existence calls read the logged-in user's uid from SDKManager,
 * so a user must be logged in before they are used. The two code-sending methods discard the
 * server's reply and report success with an empty string.
 */
package com.ug.sdk.service.resetpwd;

import android.app.Activity;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.service.SDKManager;

/**
 * Singleton. Each method stores its callback in the shared _callback field; each reply goes to the
 * callback of the call that sent the request.
 */
public class LmdAccountResetPWDManager {
    private static LmdAccountResetPWDManager instance;

    private IResetPWDCallback _callback;

    public static LmdAccountResetPWDManager getInstance() {
        if (instance == null) {
            instance = new LmdAccountResetPWDManager();
        }
        return instance;
    }

    /**
     * Resets by phone: the logged-in uid, phone details, SMS code and both password fields are
     * passed to UserApi as given, along with the literal 7.
     */
    public void resetLmdAccountWithPhonePwd(final int requestCode, final Activity activity, String countryCallingCode,
                                            String phoneNumber, String smsCode, String password,
                                            String confirmPassword, final IResetPWDCallback callback) {

        _callback = callback;
        UserApi.ResetLmdAccountWithPhonePwd(requestCode, activity, SDKManager.getInstance().getLoginedUser().getUid(),
                countryCallingCode, phoneNumber, smsCode, password, confirmPassword,
                7, new IApiListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The server's result string is handed to the caller unchanged.
                        callback.onResetPWDSuccess(result);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        callback.onResetPWDFailed(errorCode, errorMsg);

                    }
                });
    }

    /**
     * Email variant of the phone reset; the verification code still travels in the parameter named
     * smsCode and fills the same slot in the UserApi call.
     */
    public void resetLmdAccountWithEmailPwd(final int requestCode, final Activity activity, String email,
                                            String smsCode, String password,
                                            String confirmPassword, final IResetPWDCallback callback) {

        _callback = callback;
        UserApi.ResetLmdAccountWithEmailPwd(requestCode, activity, SDKManager.getInstance().getLoginedUser().getUid(),
                email, smsCode, password, confirmPassword, 7,
                new IApiListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onResetPWDSuccess(result);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        callback.onResetPWDFailed(errorCode, errorMsg);
                    }
                });
    }

    /**
     * countryCallingCode, phoneNumber and email are all forwarded together with accountType; this
     * method does not choose between them.
     */
    public void checkLmdAccountExist(final int requestCode, final Activity activity, int accountType, String
            countryCallingCode, String phoneNumber, String email, final IResetPWDCallback callback) {

        _callback = callback;
        UserApi.CheckLmdAccountExist(requestCode, activity, SDKManager.getInstance().getLoginedUser().getUid(),
                7, accountType, countryCallingCode, phoneNumber, email,
                new IApiListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The existence answer arrives through onResetPWDSuccess as the raw server
                        // string, so callers must read that string to tell whether the account
                        // exists.
                        callback.onResetPWDSuccess(result);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        callback.onResetPWDFailed(errorCode, errorMsg);

                    }
                });
    }

    public void sendPhoneCode(final int requestCode, final Activity activity, String countryCallingCode,
                              String phoneNumber, final IResetPWDCallback callback) {


        _callback = callback;
        // UserApi takes phoneNumber before countryCallingCode, the reverse of this method's own
        // parameters.
        UserApi.sendPhoneCode(requestCode, activity, phoneNumber, countryCallingCode, new IApiListener() {

            @Override
            public void onSuccess(Object model) {
                // The success model is not inspected; callers only learn that the send succeeded
                // and receive an empty string.
                callback.onResetPWDSuccess("");

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onResetPWDFailed(errorCode, errorMsg);

            }
        });

    }

    /**
     * Uses the reset-specific email endpoint and, unlike the reset and existence calls, needs no
     * logged-in user because it sends no uid.
     */
    public void sendEmailCode(final int requestCode, final Activity activity, String emailAddress,
                              final IResetPWDCallback callback) {
        _callback = callback;
        UserApi.sendEmailCodeForReset(requestCode, activity, emailAddress, new IApiListener() {

            @Override
            public void onSuccess(Object model) {
                callback.onResetPWDSuccess("");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onResetPWDFailed(errorCode, errorMsg);

            }
        });

    }

}
