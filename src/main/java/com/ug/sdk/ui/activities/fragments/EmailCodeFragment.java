/*
 * Collects a verification code typed by the user and passes it to the host through
 * IEmailCodeFlowCallback; this fragment does no checking of the code itself. A back link reports
 * to the same callback. Both paths do nothing when no callback has been set.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;

public class EmailCodeFragment extends BaseFragment {

    public interface IEmailCodeFlowCallback {
        void onEmailCodeVerify(String code);
        void onEmailCodeBack();
    }

    private IEmailCodeFlowCallback emailCodeFlowCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_code"), container, false);

        // Declared final so the click handler below can read it.
        final EditText txtCode = (EditText) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_code");
        TextView tvBack = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_code_back");
        // Lets the text view react to taps like a button.
        tvBack.setClickable(true);
        Button btnVerify = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_btn_verify");

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailCodeFlowCallback != null) {
                    emailCodeFlowCallback.onEmailCodeBack();
                }
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects only an empty field; whitespace or any other text is passed on
                // unchanged.
                if (TextUtils.isEmpty(txtCode.getText().toString())) {
                    ResourceUtils.showTip(activity, "R.string.ug_10072");
                    return;
                }
                if (emailCodeFlowCallback != null) {
                    // The text is read again here, so the value sent is whatever the field holds
                    // at click time.
                    emailCodeFlowCallback.onEmailCodeVerify(txtCode.getText().toString());
                }
            }
        });

        return rootView;
    }

    public void setFlowCallback(IEmailCodeFlowCallback emailCodeFlowCallback) {
        this.emailCodeFlowCallback = emailCodeFlowCallback;
    }

}
