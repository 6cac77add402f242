/*
 * Shows two password fields and, once both are filled and match, passes the new password to an
 * IResetPasswordFlowCallback; it sends no request itself. The views are local to onCreateView and
 * captured by the click listeners, so the only state kept is the callback set through
 * setFlowCallback. A separate link calls onResetPasswordGotoLogin. With no callback set, both taps
 * do nothing beyond validation.
 */
package com.ug.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class ResetPasswordFragment extends BaseFragment {

    private IResetPasswordFlowCallback flowCallback;

    public void setFlowCallback(IResetPasswordFlowCallback callback) {
        flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_reset_password"), container, false);
        // Declared final so the anonymous listeners below can still read them after onCreateView
        // returns.
        final EditText txtPassword = (EditText) ResourceUtils.getViewByParent(rootView, "R.id.ug_reset_password");
        final EditText txtPassword2 = (EditText) ResourceUtils.getViewByParent(rootView, "R.id.ug_reset_password2");
        // Keeps both password fields in the default font instead of whatever face the password
        // input would otherwise use.
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2.setTypeface(Typeface.DEFAULT);

        Button okButton = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_reset_btn_ok");
        TextView gotoLoginView = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_reset_goto_login");
        gotoLoginView.setClickable(true);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked for emptiness with the same message resource, and the
                // click stops at the first empty one.
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }

                if (UGActivityHelper.checkEmpty(activity, txtPassword2, "R.string.ug_password_not_empty")) {
                    return;
                }

                // Exact comparison: "pass1" against "Pass1" fails, so the callback is not reached.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_40017"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (flowCallback != null) {
                    // Passes only the first field's text, which the equality check above has made
                    // identical to the second.
                    flowCallback.onResetPassword(txtPassword.getText().toString());
                }
            }
        });

        gotoLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onResetPasswordGotoLogin();
                }
            }
        });

        return rootView;
    }


    /**
     * Implemented by the host that changes screens; the fragment only reports the chosen password
     * or the request to return to login.
     */
    public interface IResetPasswordFlowCallback {
        void onResetPasswordGotoLogin();

        void onResetPassword(String password);
    }
}
