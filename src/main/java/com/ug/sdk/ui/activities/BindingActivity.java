/*
 * Hosts the account-binding flow as two fragment pages in one activity: the binding page is pushed
 * first, and the change-login page can be pushed over it and popped off again. Each page reports
 * through callbacks that this activity registers as the fragment attaches. A successful
 * change-login reports to SDKManager with the user's account type and closes the activity. A
 * successful binding only shows a toast and leaves the activity open.
 */
package com.ug.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.activities.fragments.BindingFragment;
import com.ug.sdk.ui.activities.fragments.ChangeLoginFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;

public class BindingActivity extends BaseFragmentActivity implements BindingFragment.IBindingFlowCallback, ChangeLoginFragment.IChanegLoginFlowCallback {

    private BindingFragment bindingFragment;
    private ChangeLoginFragment changeLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("FHY","onCreate0");
        // Both fields are set before any page is shown. onActivityResult calls
        // changeLoginFragment.isAdded() and the callbacks push either page, so neither field may
        // be null later.
        bindingFragment = findOrCreateFragment(BindingFragment.class);
        changeLoginFragment = findOrCreateFragment(ChangeLoginFragment.class);
        push(bindingFragment);
        Log.e("FHY","onCreate1");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for every fragment that attaches, including ones the framework recreates, so
        // restored pages also get this activity as their callback.
        if (fragment instanceof BindingFragment) {
            ((BindingFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof ChangeLoginFragment){
            ((ChangeLoginFragment) fragment).setFlowCallback(this);
        }
    }

    /**
     * Both pages start their sign-in from this activity, so the result comes back here and is
     * handed to the manager of the page that is showing: the login manager for the change-login
     * page, the binding manager for the binding page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (changeLoginFragment.isAdded()) {
            UGLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            UGBindingManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSocailBindingToChangeLogin() {
        push(changeLoginFragment);
    }

    @Override
    public void onSocailBindingSuccess(UGUser user) {
        Toast.makeText(this, "binding success", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSocailChangeLogonToBinding() {
        // Pops the fragment back stack to leave the change-login page.
        fragmentManager.popBackStack();
    }

    @Override
    public void onSocailChangeLoginSuccess(UGUser user) {
        Toast.makeText(this, "Change login success", Toast.LENGTH_SHORT).show();
        SDKManager.getInstance().onChangeLoginSuccess(user.getAccountType(), user, null);
        finish();
    }
}
