/*
 * Offers three choices on a first page: upgrade the account, switch account, or continue.
 * Upgrading reuses RegisterFragment with upgrade title, button and back texts to collect email and
 * password, then shows the email-code page. The values are stored in fields before doUpgrade is
 * called, and doUpgrade first requires a logged-in user from SDKManager. Switching account
 * finishes the activity and then logs out through SDKManager.
 */
package com.ug.sdk.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ug.sdk.ui.activities.fragments.RegisterFragment;
import com.ug.sdk.ui.activities.fragments.VisitorFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;

/**
 * 游客升级
 */
public class VisitorUpgradeActivity extends BaseFragmentActivity implements VisitorFragment.IVisitorFlowCallback, RegisterFragment.IRegisterFlowCallback, EmailCodeFragment.IEmailCodeFlowCallback {

    private VisitorFragment visitorFragment;
    private RegisterFragment upgradeFragment;
    private EmailCodeFragment emailCodeFragment;
    /**
     * Filled by the form callback and then the code callback, in that order.
     */
    private String email;
    private String password;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visitorFragment = findOrCreateFragment(VisitorFragment.class);
        upgradeFragment = findOrCreateFragment(RegisterFragment.class);
        // The labels are set on each onCreate, restored fragment included, so this shared
        // registration page reads as an upgrade page.
        upgradeFragment.setTitle(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_title"));
        upgradeFragment.setButtonText(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_btn"));
        upgradeFragment.setBackText(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_cancel"));

        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);

        if (savedInstanceState == null) {
            push(visitorFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof VisitorFragment) {
            ((VisitorFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onVisitorUpgradeAccount() {
        push(upgradeFragment);
    }

    @Override
    public void onVisitorSwitchAccount() {
        finish();
        // 调用登出接口
        SDKManager.getInstance().onLogout();
    }

    @Override
    public void onVisitorContinued() {
        finish();
    }

    @Override
    public void onGotoEmailLogin() {
        // Here the form's back action pops back to the visitor page, while RegisterActivity opens
        // LoginActivity for the same callback.
        fragmentManager.popBackStack();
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
        doUpgrade();
    }

    private void doUpgrade() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // With no logged-in user there is nothing to upgrade, so a tip is shown and the loading
        // view never appears.
        if (user == null) {
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }
        showLoading();

    }
}
