/*
 * Inflates the visitor page and turns each of its three controls into one call on the
 * IVisitorFlowCallback set by the host: the upgrade button, the switch link and the continue link.
 * The fragment makes no choice itself; the host decides what each action does. A click made before
 * a callback is set does nothing.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;

/**
 * Shown after a visitor login: upgrade the account, switch account, or continue as a visitor.
 */
public class VisitorFragment extends BaseFragment {

    public interface IVisitorFlowCallback {
        void onVisitorUpgradeAccount();

        void onVisitorSwitchAccount();

        void onVisitorContinued();
    }

    /**
     * Null until the host calls setFlowCallback; each listener reads it at click time, so setting
     * it after the view is built still takes effect.
     */
    private IVisitorFlowCallback flowCallback;

    public void setFlowCallback(IVisitorFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and views are found by resource name through ResourceUtils, not through
        // generated R fields.
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_visitor"), container, false);

        Button btnUpgrade = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_upgrade");
        TextView tvSwitch = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_visitor_switch");
        tvSwitch.setClickable(true);
        TextView tvContinue = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_visitor_continue");
        tvContinue.setClickable(true);

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onVisitorUpgradeAccount();
                }
            }
        });

        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onVisitorSwitchAccount();
                }
            }
        });

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onVisitorContinued();
                }
            }
        });

        return rootView;
    }
}
