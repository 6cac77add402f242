/*
 * Signs a user in with email and password. After both fields pass an emptiness check, doLogin
 * calls UserApi.login with the device id and switches back to the UI thread for the result. On
 * success the host is told through IEmailLoginFlowCallback, the entered credentials are stored in
 * EmailAccountStore, and SDKManager is informed of an email login. onResume reads that store to
 * prefill the fields on later visits. The register, password recovery and social links only
 * forward to the callback, and the social link is hidden when GlobalConfig reports social login as
 * closed.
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

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGEmailAccount;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class EmailLoginFragment extends BaseFragment {

    public interface IEmailLoginFlowCallback {
        void onEmailLoginSuccess();
        void onEmailLoginGotoSocial();
        void onEmailLoginGotoRegister();
        void onEmailLoginGotoFindPassword();
    }

    /**
     * Kept as fields because onResume and doLogin read them after onCreateView has run, so
     * onResume depends on onCreateView having set them.
     */
    private EditText txtEmail;
    private EditText txtPassword;

    private IEmailLoginFlowCallback flowCallback;

    public void setFlowCallback(IEmailLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_login"), container, false);

        txtEmail = (EditText) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_login_username");
        txtPassword = (EditText) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_login_password");
        // Sets the default typeface on the password field, since password input types can
        // otherwise render in a monospace face.
        txtPassword.setTypeface(Typeface.DEFAULT);
        TextView tvCreate = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_create");
        tvCreate.setClickable(true);
        TextView tvForget = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_forget");
        tvForget.setClickable(true);
        TextView tvGotoSocial = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_goto_social");
        tvGotoSocial.setClickable(true);
        if (!GlobalConfig.getInstance().isSocailLoginOpen()) {
            tvGotoSocial.setVisibility(View.GONE);
        }
        Button btnLogin = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_btn_login");

        tvGotoSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoSocial();
                }
            }
        });

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoRegister();
                }
            }
        });

        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoFindPassword();
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from checkEmpty stops the click here, so doLogin runs only after
                // both the email and the password checks pass.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_10073")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_10051")) {
                    return;
                }
                doLogin();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Prefills the fields from the last stored account on every resume, which overwrites
        // anything typed before the fragment was paused.
        UGEmailAccount ugEmailAccount = EmailAccountStore.getInstance().getEmailAccount();
        if (ugEmailAccount != null) {
            txtEmail.setText(ugEmailAccount.getEmail());
            txtPassword.setText(ugEmailAccount.getPassword());
        }

        super.onResume();
    }

    private void doLogin() {
        // The loading indicator is hidden again on both the success and the failure path.
        showLoading();
        UserApi.login(txtEmail.getText().toString(), txtPassword.getText().toString(), DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser ugUser) {
                // The result is handled through runOnUiThread, so the view, callback and
                // SDKManager work below runs on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (flowCallback != null) {
                            // The host is told before the account is saved. The saved values are
                            // read from the fields at this moment rather than kept from the
                            // request.
                            flowCallback.onEmailLoginSuccess();
                        }
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(txtEmail.getText().toString(), txtPassword.getText().toString()));
                        SDKManager.getInstance().onLoginSuccess(Constants.LoginType.Email, ugUser, null);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doLogin failed. code:" + code + ";msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Code 1 shows the server message as it is; any other code, for example 2,
                        // shows the fixed string resource instead.
                        if (code == 1) {
                            ResourceUtils.showTip(activity, msg);
                        } else {
                            ResourceUtils.showTip(activity, "R.string.ug_40014");
                        }
                    }
                });
            }
        });
    }

}
