/*
 * Links an LMD account to the current user in two ways. BindLmdAccount creates a new LMD account
 * through UserApi.createLMDAccount, shows a tip and reports to the caller's own listener. The four
 * LmdBindWith methods bind existing LMD credentials (phone with password, phone with code, email
 * with password, email with code) to the logged-in user's uid and report to UGBindingManager under
 * Constants.LoginType.LMD. Every server callback is moved onto the activity's UI thread before it
 * shows a tip or notifies anyone.
 */
package com.ug.sdk.service.binding.impl;

import android.app.Activity;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.UGBindingManager;

/**
 * lmd绑定对象
 */
public class LmdBinding {

    /**
     * Unlike the other methods, this reports to the given listener instead of UGBindingManager,
     * and the tip is shown before the listener runs.
     */
    public void BindLmdAccount(final Activity _context, String phonePrefix,String phone,String password,String confirmPassword,
                               String pinCode,String email,final IApiListener listener){
        SDKManager.getInstance().getLoginedUser();
        // The integer arguments are passed through to UserApi as they stand.
        UserApi.createLMDAccount(0,_context,phonePrefix,phone,password,confirmPassword,pinCode,2,email,new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {

                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceUtils.showTip(_context, ResourceUtils.getString(_context, "R.string.ug_10218"));
                        listener.onSuccess(data);
                    }
                });
            }
            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "Lmd binding failed. code:" + code + "; msg:" + msg);
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getErrorCode gives the tip text for the server code; if it is empty, the
                        // general failure string ug_10219 is shown instead.
                        String errorCode = Constants.ErrorCode.getErrorCode(code);
                        if (!errorCode.isEmpty()) {
                            ResourceUtils.showTip(_context,errorCode);
                        } else {
                            ResourceUtils.showTip(_context, ResourceUtils.getString(_context, "R.string.ug_10219"));
                        }
                        // The listener receives the raw server code and message whichever tip was
                        // shown.
                        listener.onFailed(code,msg);
                    }
                });
            }
        });
    }

    /**
     * Needs a logged-in user: getUid is called on getLoginedUser() directly, so a null user throws
     * NullPointerException before any request is sent.
     */
    public void LmdBindWithPhonePWD(final Activity _context,String phonePrefix,String phone,String password){

        UserApi.BindLmdAccountWithPhonePwd(1,_context,SDKManager.getInstance().getLoginedUser().getUid(),phonePrefix,phone,password,1,new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGBindingManager.getInstance().onBindingSuccess(Constants.LoginType.LMD, data);
                    }
                });
            }
            @Override
            public void onFailed(final int code, final String msg) {
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.LMD, code, msg);
                    }
                });
            }
        });
    }

    /**
     * Same flow as LmdBindWithPhonePWD, with a verification code in place of the password.
     */
    public void LmdBindWithPhoneVer(final Activity _context,String phonePrefix,String phone,String code){

        UserApi.BindLmdAccountWithPhoneVef(1,_context,SDKManager.getInstance().getLoginedUser().getUid(),phonePrefix,phone,code,1,new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGBindingManager.getInstance().onBindingSuccess(Constants.LoginType.LMD, data);
                    }
                });
            }
            // Here code is the server's integer error code; it hides the verification code
            // parameter of the same name.
            @Override
            public void onFailed(final int code, final String msg) {
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.LMD, code, msg);
                    }
                });
            }
        });
    }

    /**
     * Same flow as LmdBindWithPhonePWD, using an email address and password.
     */
    public void LmdBindWithEmailPWD(final Activity _context,String email,String password){

        UserApi.BindLmdAccountWithEmailPwd(1,_context,SDKManager.getInstance().getLoginedUser().getUid(),email,password,1,new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGBindingManager.getInstance().onBindingSuccess(Constants.LoginType.LMD, data);
                    }
                });
            }
            @Override
            public void onFailed(final int code, final String msg) {
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.LMD, code, msg);
                    }
                });
            }
        });
    }

    /**
     * Same flow as LmdBindWithEmailPWD, with a verification code in place of the password;
     * onFailed's code again hides this parameter.
     */
    public void LmdBindWithEmailVer(final Activity _context,String email,String code){

        UserApi.BindLmdAccountWithEmailVef(1,_context,SDKManager.getInstance().getLoginedUser().getUid(),email,code,1,new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGBindingManager.getInstance().onBindingSuccess(Constants.LoginType.LMD, data);
                    }
                });
            }
            @Override
            public void onFailed(final int code, final String msg) {
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGBindingManager.getInstance().onBindingFailed(Constants.LoginType.LMD, code, msg);
                    }
                });
            }
        });
    }
}
