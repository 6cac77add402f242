/*
 * Dialog for picking a login method (Google, Facebook, Line, visitor, email or LMD) without any
 * check on a current user. Like ChangeAccountDialog, building it turns SDK binding off, and
 * dismiss restores binding, clears BindingDialog._changeAccountDialogOpen and hides the spinner.
 * needBack decides whether the close button is shown and whether onCancel closes the dialog.
 * visitorOpen, together with GlobalConfig, decides whether visitor login is offered. Provider
 * buttons store _CurrrectLoginType and call UGLoginManager with this dialog as the listener;
 * success goes to the callback and SDKManager, and failure goes to SetUserInfo.
 */
package com.ug.sdk.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountRegisterDialog;
import com.ug.sdk.ui.utils.UGLoadingUtils;

public class LoginV2Dialog extends BaseDialogFragment implements ILoginResultListener {
    private final IChanegLoginCallback callback;
    private int _CurrrectLoginType = -1;
    /**
     * When false, the close button is hidden and onCancel does not close the dialog. Only a
     * dismiss from another path, such as a login success, then removes it.
     */
    private boolean needBack = true;
    /**
     * Visitor login is offered only when this flag and GlobalConfig.isVisitorLoginOpen are both
     * true.
     */
    private boolean visitorOpen = false;

    /**
     * Leaves callback null and the flags at their defaults, so the close button is shown and
     * visitor login is hidden.
     */
    public LoginV2Dialog() {
        callback = null;
    }

    public LoginV2Dialog(Activity context, IChanegLoginCallback callback, boolean needBack, boolean visitorOpen) {
        super(context);
        this.callback = callback;
        this.needBack = needBack;
        this.visitorOpen = visitorOpen;

        // Paired with SetBinding(true) in dismiss.
        SDKManager.getInstance().SetBinding(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_v2_login_dialog, container, false);
    }

    public static void showDialog(Activity context, IChanegLoginCallback callback, boolean needBack, boolean visitorOpen) {
        LoginV2Dialog dialog = new LoginV2Dialog(context, callback, needBack, visitorOpen);
        // Uses the same fragment tag as ChangeAccountDialog.
        dialog.show(context.getFragmentManager().beginTransaction(), "ChangeAccountDialog");
    }

    @Override
    protected void initView(View view) {
        Log.d("UGSDK", "打开LoginV2页面");
        ImageButton iv_off = view.findViewById(R.id.ug_change_off);
        iv_off.setOnClickListener(v -> dismiss());
        // needBack is applied here once, when the view is built.
        iv_off.setVisibility(needBack ? View.VISIBLE : View.GONE);

        Button ug_change_google = view.findViewById(R.id.ug_change_google);
        // Google login starts at once, with no logged-in-user or bind check.
        ug_change_google.setOnClickListener(v -> {
            _CurrrectLoginType = Constants.LoginType.Google;
            UGLoadingUtils.showLoading(_context);
            UGLoginManager.getInstance().login(_context, Constants.LoginType.Google, this);
        });

        LinearLayout google_layout = view.findViewById(R.id.google_layout);
        if (!GlobalConfig.getInstance().isGoogleLoginOpen()) {
            google_layout.setVisibility(View.GONE);
        }
        Button ug_change_facebook = view.findViewById(R.id.ug_change_facebook);
        ug_change_facebook.setOnClickListener(v -> {
            _CurrrectLoginType = Constants.LoginType.Facebook;

            // Facebook login needs one of the listed Facebook packages to be installed. Otherwise
            // a tip is shown and an error is logged, with no spinner.
            if (ApkHelper.checkAppInstalled(_context, "com.facebook.katana", "com.facebook.lite", "com.facebook.android", "com.example.facebook")) {
                UGLoadingUtils.showLoading(_context);
                UGLoginManager.getInstance().login(_context, Constants.LoginType.Facebook, this);
            } else {
                ResourceUtils.showTip(_context, "R.string.ug_110012");
                Log.e("UGSDK", "facebook login failed. the facebook app is not installed.");
            }

        });
        LinearLayout facebook_layout = view.findViewById(R.id.facebook_layout);
        if (!GlobalConfig.getInstance().isFacebookLoginOpen()) {
            facebook_layout.setVisibility(View.GONE);
        }

        Button ug_change_line = view.findViewById(R.id.ug_change_line);
        ug_change_line.setOnClickListener(v -> {
            _CurrrectLoginType = Constants.LoginType.Line;
            // Line login runs without a spinner. Visitor and email logins work the same way.
            UGLoginManager.getInstance().login(_context, Constants.LoginType.Line, this);
        });
        LinearLayout line_layout = view.findViewById(R.id.line_layout);
        if (!GlobalConfig.getInstance().isLineLoginOpen()) {
            line_layout.setVisibility(View.GONE);
        }


        Button ug_change_visitor = view.findViewById(R.id.ug_change_visitor);
        ug_change_visitor.setOnClickListener(v -> {
            _CurrrectLoginType = Constants.LoginType.Visitor;
            UGLoginManager.getInstance().login(_context, Constants.LoginType.Visitor, this);
        });


        LinearLayout visitor_layout = view.findViewById(R.id.visitor_layout);
        // Either check alone hides the row. For example, GlobalConfig open with visitorOpen false
        // still hides it.
        if (!GlobalConfig.getInstance().isVisitorLoginOpen() || !visitorOpen) {
            Log.d("UGSDK", "visitor login not open.");
            visitor_layout.setVisibility(View.GONE);
        }

        Button ug_change_email = view.findViewById(R.id.ug_change_email);
        ug_change_email.setOnClickListener(v -> {
            _CurrrectLoginType = Constants.LoginType.Email;
            UGLoginManager.getInstance().login(_context, Constants.LoginType.Email, this);
        });
        LinearLayout email_layout = view.findViewById(R.id.email_layout);
        // Hidden without consulting GlobalConfig.
        email_layout.setVisibility(View.GONE);


        Button ug_change_lmd = view.findViewById(R.id.ug_change_lmd);
        ug_change_lmd.setOnClickListener(v -> {
            _CurrrectLoginType = Constants.LoginType.LMD;

            // LMD login is passed to LmdAccountRegisterDialog in login mode. Its success is
            // forwarded to this dialog's callback, and then this dialog closes. On this path this
            // dialog makes no SDKManager call of its own.
            LmdAccountRegisterDialog.showDialog(_context, new IChanegLoginCallback() {
                @Override
                public void onSocailChangeLoginSuccess(UGUser user) {
                    callback.onSocailChangeLoginSuccess(user);
                    LoginV2Dialog.this.dismiss();
                }
            }, Constants.DialogType.LOGIN);

        });

        LinearLayout lmd_layout = view.findViewById(R.id.lmd_layout);
        if (!GlobalConfig.getInstance().isLmdLoginOpen()) {
            lmd_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Every close passes through here, restoring binding, clearing the BindingDialog open flag and
     * hiding the spinner.
     */
    @Override
    public void dismiss() {
        SDKManager.getInstance().SetBinding(true);
        BindingDialog._changeAccountDialogOpen = false;
        UGLoadingUtils.hideLoading();
        super.dismiss();
    }

    /**
     * Follows ChangeAccountDialog's success path but shows no success toast. The callback runs
     * before SDKManager is told, and the dialog then closes.
     */
    @Override
    public void onLoginSuccess(UGUser user) {
        UGLoadingUtils.hideLoading();
        callback.onSocailChangeLoginSuccess(user);
        SDKManager.getInstance().onChangeLoginSuccess(user.getAccountType(), user, _context);
        dismiss();
    }

    /**
     * The dialog stays open after a failure so the user can pick again.
     */
    @Override
    public void onLoginFailed(int code, String msg) {
        UGLoadingUtils.hideLoading();
        SetUserInfo(code, msg);
    }

    /**
     * Bound to the looper of the constructing thread, and used by SetUserInfo to post its
     * messages.
     */
    final Handler handler = new Handler();

    /**
     * Uses the same code rules as ChangeAccountDialog: code 1 and code -1 give toasts, and -1 only
     * for Google or Facebook. Every other code gives a tips dialog using the ErrorCode lookup, or
     * the fallback string when that lookup is empty.
     */
    private void SetUserInfo(int code, String content) {
        handler.post(() -> {
            if (code == 1) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_110007"), Toast.LENGTH_SHORT).show();
            } else if (code == -1)
            {
                if (_CurrrectLoginType == Constants.LoginType.Google) {
                    Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10509"), Toast.LENGTH_SHORT).show();
                } else if (_CurrrectLoginType == Constants.LoginType.Facebook) {

                    Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10510"), Toast.LENGTH_SHORT).show();
                }

            } else {
                String tipStr = Constants.ErrorCode.getErrorCode(code);
                if (tipStr.isEmpty()) {
                    tipStr = ResourceUtils.getString(_context, "R.string.ug_110008");
                }
                String title = ResourceUtils.getString(_context, "R.string.ug_110007");
                String confirm = ResourceUtils.getString(_context, "R.string.ug_10013");
                CommonTipsDialog.ResultCallBack clickCallBack = () -> {
                };
                CommonTipsDialog.showDialog(_context, title, tipStr, clickCallBack, confirm);
            }
        });

    }

    /**
     * Closes only when needBack is true. With needBack false the dialog stays open.
     */
    public void onCancel() {
        if (needBack) {
            dismiss();
        }
    }


}
