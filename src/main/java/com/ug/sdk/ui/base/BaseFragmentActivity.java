package com.ug.sdk.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.core.R;
import com.ug.sdk.ui.utils.UGLoadingUtils;

/**
 * Hosts a flow of pages in one container. Every page is pushed onto the back stack, so
 * fragmentManager.popBackStack() returns to the page beneath.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ug_layout_base_fragment_container);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Returns the page the fragment manager already holds under the class name (e.g. restored on
     * recreation or pushed before), otherwise a new instance.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T findOrCreateFragment(Class<T> fragmentClass) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragment != null) {
            return (T) fragment;
        }
        try {
            return fragmentClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("UGSDK", "create fragment failed:" + fragmentClass.getName(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the visible page and adds the change to the back stack, tagged with the class name
     * so findOrCreateFragment finds it again.
     */
    protected void push(Fragment fragment) {
        fragmentManager.beginTransaction()
                .replace(R.id.ug_base_container, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                // Pages are also pushed from network replies, which may arrive after the state
                // is saved.
                .commitAllowingStateLoss();
    }

    public void showLoading() {
        UGLoadingUtils.showLoading(this);
    }

    public void hideLoading() {
        UGLoadingUtils.hideLoading();
    }
}
