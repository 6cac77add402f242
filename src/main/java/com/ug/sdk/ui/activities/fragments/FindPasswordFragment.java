/*
 * Starts password recovery. Once the email field is non-empty, doSendEmailCode asks UserApi to
 * send a reset code to that address. On success it passes the email to the host through
 * IFindPasswordFlowCallback so the host can show the next step. On failure the user stays on this
 * screen and sees the server message in a toast. A register link forwards to the same callback.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class FindPasswordFragment extends BaseFragment {

    public interface IFindPasswordFlowCallback {
        void onFindPasswordContinue(String email);
        void onFindPasswordGotoRegister();
    }

    /**
     * Kept as a field so the asynchronous result can read the address again when calling the host.
     */
    private EditText txtEmail;

    private IFindPasswordFlowCallback flowCallback;

    public void setFlowCallback(IFindPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_find_password"), container, false);

        txtEmail = (EditText) ResourceUtils.getViewByParent(rootView, "R.id.ug_find_email");
        TextView tvGotoRegister = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_find_goto_register");
        tvGotoRegister.setClickable(true);
        Button btnOk = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_find_btn_ok");

        tvGotoRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onFindPasswordGotoRegister();
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops on an empty email; nothing is sent in that case.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_10073")) {
                    return;
                }
                doSendEmailCode();
            }
        });

        return rootView;
    }

    private void doSendEmailCode() {
        showLoading();
        // The success data is never read; only the fact of success moves the flow on.
        UserApi.sendEmailCodeForReset(0, activity, txtEmail.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("UGSDK", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The tip is shown first, then the host is given the email read from the
                        // field again rather than the value kept from the request.
                        ResourceUtils.showTip(activity, "R.string.ug_40001");
                        if (flowCallback != null) {
                            flowCallback.onFindPasswordContinue(txtEmail.getText().toString());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.d("UGSDK", "email code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Shows the raw server message, while the success path uses a string
                        // resource.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
