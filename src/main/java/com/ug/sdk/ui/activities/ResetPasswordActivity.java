/*
 * Runs password reset as three fragment pages in order: one for the email, one for a code, and one
 * for the new password. Each page callback stores its value in a field and pushes the next page.
 * The last callback calls doReset, which sends the email, new password and code through
 * UserApi.resetPassword. On success a tip is shown and the login activity opens on its email page;
 * on failure a tip is shown and the reset page stays. The register and go-to-login links open
 * those activities and finish this one.
 */
package com.ug.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ug.sdk.ui.activities.fragments.FindPasswordFragment;
import com.ug.sdk.ui.activities.fragments.ResetPasswordFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class ResetPasswordActivity extends BaseFragmentActivity
        implements FindPasswordFragment.IFindPasswordFlowCallback,
        EmailCodeFragment.IEmailCodeFlowCallback,
        ResetPasswordFragment.IResetPasswordFlowCallback {

    private FindPasswordFragment findPasswordFragment;
    private EmailCodeFragment emailCodeFragment;
    private ResetPasswordFragment resetPasswordFragment;
    /**
     * Filled one per page as the flow advances. doReset reads all three, so it relies on the pages
     * being completed in order.
     */
    private String email;
    private String password;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findPasswordFragment = findOrCreateFragment(FindPasswordFragment.class);
        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);
        resetPasswordFragment = findOrCreateFragment(ResetPasswordFragment.class);
        if (savedInstanceState == null) {
            push(findPasswordFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof FindPasswordFragment) {
            ((FindPasswordFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof ResetPasswordFragment) {
            ((ResetPasswordFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onFindPasswordGotoRegister() {
        UGActivityHelper.startForActivity(this, new Intent(this, RegisterActivity.class), Constants.ActivityRequestCode.REQ_REGISTER);
        finish();
    }

    @Override
    public void onFindPasswordContinue(String email) {
        this.email = email;
        push(emailCodeFragment);
    }

    @Override
    public void onEmailCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        this.code = code;
        // This activity only stores the code and moves on; the code is sent together with the new
        // password in doReset.
        push(resetPasswordFragment);
    }

    @Override
    public void onResetPasswordGotoLogin() {
        // No enterEmail extra is set, so LoginActivity picks its first page itself; gotoLogin
        // below forces the email page instead.
        UGActivityHelper.startForActivity(this, new Intent(this, LoginActivity.class), Constants.ActivityRequestCode.REQ_LOGIN);
        finish();
    }

    @Override
    public void onResetPassword(String password) {
        this.password = password;
        doReset();
    }

    /**
     * Used after a successful reset, so the user lands on email login to sign in with the new
     * password.
     */
    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("enterEmail", true);
        UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_LOGIN);
        finish();
    }

    private void doReset() {
        showLoading();
        // The listener is a raw IApiListener, so the success data arrives as an Object and is not
        // used.
        UserApi.resetPassword(email, password, code, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                ResetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResetPasswordActivity.this.hideLoading();
                        ResourceUtils.showTip(ResetPasswordActivity.this, "R.string.ug_40007");
                        ResetPasswordActivity.this.gotoLogin();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doReset failed. code:" + code + ";msg:" + msg);
                ResetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResetPasswordActivity.this.hideLoading();
                        // Code 1 shows the message that came with the failure; other codes show a
                        // fixed string resource.
                        if (code == 1) {
                            ResourceUtils.showTip(ResetPasswordActivity.this, msg);
                        } else {
                            ResourceUtils.showTip(ResetPasswordActivity.this, "R.string.ug_40016");
                        }
                    }
                });
            }
        });
    }

}
