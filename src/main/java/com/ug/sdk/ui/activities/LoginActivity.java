/*
 * Runs the login flow in one activity that moves between a social-login page and an email-login
 * page. The enterEmail intent extra decides the first page. In the two page-switch callbacks it
 * also decides whether switching pushes the other page or pops back to it. A social login success
 * reports to SDKManager and, for a visitor account, also opens the upgrade screen. Registering and
 * password reset are handed to their own activities, and this one finishes.
 */
package com.ug.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.activities.fragments.EmailLoginFragment;
import com.ug.sdk.ui.activities.fragments.LoginFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class LoginActivity extends BaseFragmentActivity implements LoginFragment.ILoginFlowCallback, EmailLoginFragment.IEmailLoginFlowCallback {

    private LoginFragment loginFragment;
    private EmailLoginFragment emailLoginFragment;
    /**
     * Request code used when opening VisitorUpgradeActivity after a visitor login.
     */
    private static final int RC_UPGRADE = 9003;
    /**
     * Read once in onCreate; true means the email page was the first page shown.
     */
    private boolean enterEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginFragment = findOrCreateFragment(LoginFragment.class);
        emailLoginFragment = findOrCreateFragment(EmailLoginFragment.class);
        enterEmail = getIntent().getBooleanExtra("enterEmail",false);
        // Only a fresh start pushes the first page; after recreation the fragment manager restores
        // the pages that were showing.
        if (savedInstanceState == null) {
            // 要求直接进入邮箱登录或未开启社交登录时显示邮箱登录页面
            if (enterEmail || !GlobalConfig.getInstance().isSocailLoginOpen()) {
                push(emailLoginFragment);
            } else {
                push(loginFragment);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof EmailLoginFragment) {
            ((EmailLoginFragment) fragment).setFlowCallback(this);
        }
    }

    /** The social page starts its sign-in from this activity, so the result is handed on here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UGLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSocailLoginGotoEmail() {
        // With enterEmail the email page lies under this social page, so popping returns to it;
        // otherwise the email page has not been shown yet and is pushed.
        if (enterEmail) {
            fragmentManager.popBackStack();
        } else {
            push(emailLoginFragment);
        }
    }

    @Override
    public void onSocailLoginSuccess(UGUser user) {
        Toast.makeText(this, "login success", Toast.LENGTH_SHORT).show();
        SDKManager.getInstance().onLoginSuccess(user.getAccountType(), user, null);
        // 游客账号登录后进入升级页面
        if (user.getAccountType() == Constants.LoginType.Visitor) {
            UGActivityHelper.startForActivity(this, new Intent(this, VisitorUpgradeActivity.class), RC_UPGRADE);
        }
        finish();
    }

    @Override
    public void onEmailLoginSuccess() {
        finish();
    }

    @Override
    public void onEmailLoginGotoSocial() {
        // Mirror of onSocailLoginGotoEmail: with enterEmail the social page has not been shown yet
        // and is pushed; otherwise it lies underneath and is popped back to.
        if (enterEmail) {
            push(loginFragment);
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onEmailLoginGotoRegister() {
        UGActivityHelper.startForActivity(LoginActivity.this, new Intent(LoginActivity.this, RegisterActivity.class), Constants.ActivityRequestCode.REQ_REGISTER);
        finish();
    }

    @Override
    public void onEmailLoginGotoFindPassword() {
        UGActivityHelper.startForActivity(LoginActivity.this, new Intent(LoginActivity.this, ResetPasswordActivity.class), Constants.ActivityRequestCode.REQ_RESET_PASSWORD);
        finish();
    }
}
