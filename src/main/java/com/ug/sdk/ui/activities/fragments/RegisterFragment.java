/*
 * Collects a user name and a password typed twice, checks them, and asks UserApi to send a
 * registration code for that name before moving on to the next step. Text for the title, back link
 * and button can be set before or after the view exists: the setters keep it in fields that
 * onCreateView applies, and they also update views that are already built. Navigation is left to
 * an IRegisterFlowCallback set through setFlowCallback. The back link calls onGotoEmailLogin, and
 * a successful code request calls onGotoEmailVerify with the entered name and password. Both API
 * outcomes switch to the UI thread before touching views.
 */
package com.ug.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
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

public class RegisterFragment extends BaseFragment {
    /**
     * Optional replacements for the layout's own texts; onCreateView applies them only when they
     * are non-empty.
     */
    private String title;
    private String buttonTxt;
    private String backTxt;

    private TextView backEmailView;
    private Button continueButton;
    private EditText txtName;
    private EditText txtPassword, txtPassword2;
    private TextView titleView;

    /**
     * May stay null; every use checks for null, so taps and API results then lead nowhere.
     */
    private IRegisterFlowCallback registerFlowCallback;

    public void setFlowCallback(IRegisterFlowCallback callback) {
        registerFlowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_register"), container, false);
        txtName = (EditText) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_signup_username");
        txtPassword = (EditText) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_signup_password");
        // Password inputs can fall back to a monospace face, so Typeface.DEFAULT keeps both
        // password fields in the same font as the name field.
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2 = (EditText) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_signup_password2");
        txtPassword2.setTypeface(Typeface.DEFAULT);

        // 标题控件
        titleView = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_reg_title");
        // Applies text stored by setTitle before the view existed; an empty value is skipped here,
        // while setTitle writes whatever it is given.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // 返回控件
        backEmailView = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_goto_login");
        backEmailView.setClickable(true);
        if (!TextUtils.isEmpty(backTxt)) {
            backEmailView.setText(backTxt);
        }
        // 按钮控件
        continueButton = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_email_btn_signup");
        if (!TextUtils.isEmpty(buttonTxt)) {
            continueButton.setText(buttonTxt);
        }

        backEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registerFlowCallback != null) {
                    registerFlowCallback.onGotoEmailLogin();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (name, password, confirmation, then equality) and stop at
                // the first one that fails, so later checks do not run.
                if (UGActivityHelper.checkEmpty(activity, txtName, "R.string.ug_10073")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_10051")) {
                    return;
                }

                if (UGActivityHelper.checkEmpty(activity, txtPassword2, "R.string.ug_10051")) {
                    return;
                }

                // Exact string comparison: "abc" and "abc " differ, so a trailing space in one
                // field blocks the request.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_40017"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the code is requested here; the password is not sent and is passed on later
                // through onGotoEmailVerify.
                doSendEmailCode();
            }
        });

        return rootView;
    }

    /**
     * Works before or after onCreateView: the field is kept for when the view is built, and an
     * existing view is updated at once.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setButtonText(String buttonText) {
        this.buttonTxt = buttonText;
        if (continueButton != null) {
            continueButton.setText(buttonText);
        }
    }

    public void setBackText(String backText) {
        this.backTxt = backText;
        if (backEmailView != null) {
            backEmailView.setText(backText);
        }
    }

    private void doSendEmailCode() {
        showLoading();
        // The listener may run off the main thread, so each branch posts its view work through
        // runOnUiThread.
        UserApi.sendEmailCodeForRegister(0, activity, txtName.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object object) {
                Log.d("UGSDK", "email code send success");
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // hideLoading runs in both branches, matching the showLoading call above.
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_40001");
                        if (registerFlowCallback != null) {
                            // Name and password are read from the fields now, once the request has
                            // finished, not when the button was tapped.
                            registerFlowCallback.onGotoEmailVerify(txtName.getText().toString(), txtPassword.getText().toString());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                Log.d("UGSDK", "email code send failed. code:" + errorCode + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();

                        // Shows the message from the API as it is, without a resource lookup.
                        Toast.makeText(activity, msg,
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Implemented by the host that changes screens; the fragment itself only reports these two
     * events.
     */
    public interface IRegisterFlowCallback {
        void onGotoEmailLogin();

        void onGotoEmailVerify(String userName, String password);
    }
}
