/*
 * Runs the LMD account login by phone or email, each with either a password or a verification
 * code, through UserApi. Every result is posted to the UI thread and handed to UGLoginManager's
 * onLoginSuccess or onLoginFailed under the LMD login type. The manager then notifies the listener
 * it stored before calling in here. Callers should go through UGLoginManager's matching methods so
 * that this listener is in place, since calling here directly leaves the result going to whatever
 * listener the manager holds.
 */
package com.ug.sdk.service.login.Lmd;

import android.app.Activity;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.UGLoginManager;

public class LmdLogin {

    public void LmdLoginWithPhonePWD(Activity _context, String _phonePrefix, String _mobile,String _psw){
        // Password logins pass 1 and verification-code logins pass 2 as the second-to-last
        // argument, and all four methods pass 0 as the first.
        UserApi.LoginLmdAccountWithPhonePwdV2(0, _context, _phonePrefix, _mobile,_psw,1, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser data) {
                // Posting to the UI thread means UGLoginManager's state and the caller's listener
                // are touched on the main thread, whatever thread UserApi answers on.
                _context.runOnUiThread(new Runnable() {
                    public void run() {

                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.LMD, data);
                    }
                });
            }

            @Override
            public void onFailed(int msgId, String msg) {
                // The failure forwards the server's code and message unchanged.
                _context.runOnUiThread(new Runnable() {
                    public void run() {

                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.LMD, msgId, msg);
                    }
                });
            }
        });
    }

    public void LmdLoginWithPhoneVer(Activity _context, String _phonePrefix, String _mobile,String _verify){
        // Follows the same flow as the phone-password login but sends the verification code with
        // mode 2.
        UserApi.LoginLmdAccountWithPhoneVefV2(0, _context, _phonePrefix, _mobile,_verify,2, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser data) {
                _context.runOnUiThread(new Runnable() {
                    public void run() {

                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.LMD, data);
                    }
                });
            }

            @Override
            public void onFailed(int msgId, String msg) {
                _context.runOnUiThread(new Runnable() {
                    public void run() {

                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.LMD, msgId,msg);
                    }
                });
            }
        });
    }

    public void LmdLoginWithEmailPWD(Activity _context, String _email, String _psw){
        // Email counterpart of the phone-password login, so no phone prefix is sent.
        UserApi.LoginLmdAccountWithEmailPwdV2(0, _context, _email, _psw,1, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser data) {
                _context.runOnUiThread(new Runnable() {
                    public void run() {

                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.LMD, data);
                    }
                });
            }

            @Override
            public void onFailed(int msgId, String msg) {
                _context.runOnUiThread(new Runnable() {
                    public void run() {

                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.LMD, msgId,msg);
                    }
                });
            }
        });
    }

    public void LmdLoginWithEmailVer(Activity _context, String _email, String _verify){
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // Email counterpart of the phone-verification-code login, sent with mode 2.
        UserApi.LoginLmdAccountWithEmailVefV2(0, _context, _email, _verify,2, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser data) {
                _context.runOnUiThread(new Runnable() {
                    public void run() {

                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.LMD, data);
                    }
                });
            }

            @Override
            public void onFailed(int msgId, String msg) {
                _context.runOnUiThread(new Runnable() {
                    public void run() {

                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.LMD, msgId,msg);
                    }
                });
            }
        });
    }

}
