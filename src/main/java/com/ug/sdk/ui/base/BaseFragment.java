package com.ug.sdk.ui.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ug.sdk.ui.utils.UGLoadingUtils;

/**
 * Base of the pages hosted by BaseFragmentActivity. The host activity is kept in `activity`, which
 * is set when the fragment attaches, so it is available in onCreateView.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    protected void showLoading() {
        UGLoadingUtils.showLoading(activity);
    }

    protected void hideLoading() {
        UGLoadingUtils.hideLoading();
    }
}
