/*
 * Runs email registration as two fragment pages: a form for email and password, then an email-code
 * page. The form's values and the code are kept in fields until doRegister sends all three, with
 * the device id, through UserApi.register. On success the account is stored in EmailAccountStore
 * and reported to SDKManager as an email login. On failure a tip is shown and the code page stays
 * open.
 */
package com.ug.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGEmailAccount;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ug.sdk.ui.activities.fragments.RegisterFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class RegisterActivity extends BaseFragmentActivity implements RegisterFragment.IRegisterFlowCallback, EmailCodeFragment.IEmailCodeFlowCallback {

    private RegisterFragment registerFragment;
    private EmailCodeFragment emailCodeFragment;
    /**
     * Set by onGotoEmailVerify and onEmailCodeVerify. doRegister reads all three, so the form step
     * must run before the code step.
     */
    private String email;
    private String password;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerFragment = findOrCreateFragment(RegisterFragment.class);
        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);
        // Skipped after recreation, when the fragment manager already holds the pages.
        if (savedInstanceState == null) {
            push(registerFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onGotoEmailLogin() {
        // The enterEmail extra makes LoginActivity open straight on its email page.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("enterEmail",true);
        UGActivityHelper.startForActivity(this,intent, Constants.ActivityRequestCode.REQ_LOGIN);
        finish();
    }

    @Override
    public void onGotoEmailVerify(String email, String password) {
        this.email = email;
        this.password = password;
        push(emailCodeFragment);
    }

    @Override
    public void onEmailCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        this.code = code;
        doRegister();
    }

    private void doRegister() {
        showLoading();
        // Both listener branches switch to the UI thread with runOnUiThread before touching the
        // loading view or showing tips, since views must be changed on the main thread.
        UserApi.register(email, password, code, DeviceUtils.getDeviceID(this), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser data) {
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RegisterActivity.this.hideLoading();
                        RegisterActivity.this.finish();
                        // The stored email and password come from this activity's fields, not from
                        // the returned user.
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(RegisterActivity.this.email, RegisterActivity.this.password));
                        SDKManager.getInstance().onLoginSuccess(Constants.LoginType.Email, data, null);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doRegister failed. code:" + code + ";msg:" + msg);
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RegisterActivity.this.hideLoading();
                        // Code 1 shows the message that came with the failure; any other code
                        // shows a fixed string resource instead.
                        if (code == 1) {
                            ResourceUtils.showTip(RegisterActivity.this, msg);
                        } else {
                            ResourceUtils.showTip(RegisterActivity.this, "R.string.ug_40015");
                        }
                    }
                });
            }
        });
    }
}
