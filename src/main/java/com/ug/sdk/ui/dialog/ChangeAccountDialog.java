/*
 * Dialog that lets a player who is already logged in switch to another account through Google,
 * Facebook, Line, email or LMD login, and hands the new user back to the caller. Building it
 * switches SDK binding off with SetBinding(false). Every dismiss switches binding back on, clears
 * BindingDialog._changeAccountDialogOpen and hides the loading spinner. Each button stores its
 * login type in _CurrrectLoginType and then starts UGLoginManager with this dialog as the
 * ILoginResultListener. A success reports the user and closes the dialog, while a failure posts a
 * message through the handler. For Google, Facebook and LMD, a user with neither bind flag first
 * gets a tips dialog offering to log in anyway or to bind instead.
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
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountLoginDialog;
import com.ug.sdk.ui.utils.UGLoadingUtils;

public class ChangeAccountDialog extends BaseDialogFragment implements ILoginResultListener {
    /**
     * Receives the new user when a login started here succeeds. The LMD button does not call it
     * here but passes it to LmdAccountLoginDialog.
     */
    private final IChanegLoginCallback callback;
    /**
     * Holds the login type of the last button pressed, and is -1 until a button is pressed.
     * SetUserInfo reads it to pick the text for failure code -1, so each button sets it before
     * starting a login.
     */
    private int _CurrrectLoginType = -1;

    /**
     * Used when Android recreates the fragment. The caller's callback is gone then, so a login
     * reports to no one.
     */
    public ChangeAccountDialog() {
        callback = user -> { };
    }

    /**
     * Turns SDK binding off for as long as the dialog lives. dismiss turns it back on, so the two
     * calls must stay paired.
     */
    public ChangeAccountDialog(Activity context, IChanegLoginCallback callback) {
        super(context);
        this.callback = callback;
        SDKManager.getInstance().SetBinding(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_change_login_dialog, container, false);
    }

    /**
     * Builds the dialog and shows it in a new fragment transaction under the tag
     * "ChangeAccountDialog".
     */
    public static void showDialog(Activity context, IChanegLoginCallback callback) {
        ChangeAccountDialog dialog = new ChangeAccountDialog(context, callback);
        dialog.show(context.getFragmentManager().beginTransaction(), "ChangeAccountDialog");
    }

    /**
     * Wires each provider button and hides the row of every provider that GlobalConfig reports as
     * closed. The email row is hidden in every case, although its button still gets a listener.
     */
    @Override
    protected void initView(View view) {
        ImageButton iv_off = view.findViewById(R.id.ug_change_off);
        iv_off.setOnClickListener(v -> dismiss());
        Button ug_change_google = view.findViewById(R.id.ug_change_google);
        ug_change_google.setOnClickListener(v -> {

            UGUser loginedUser = SDKManager.getInstance().getLoginedUser();
            _CurrrectLoginType = Constants.LoginType.Google;
            // With no logged-in user there is no account to change from, so a toast is shown and
            // no login starts.
            if (loginedUser == null) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }
            // When neither isBind nor isLmdBind is true, the choice goes through the tips dialog.
            // loginTip goes on with Google login, and bindTip opens BindingDialog and closes this
            // dialog. A user with either flag set logs in at once.
            if (!loginedUser.isBind() && !loginedUser.isLmdBind()) {
                CommonTipsDialog.ResultCallBack loginTip = () -> {
                    UGLoadingUtils.showLoading(_context);
                    // Passing this as the listener sends the result to onLoginSuccess or
                    // onLoginFailed below. The spinner shown just before is hidden by either one.
                    UGLoginManager.getInstance().login(_context, Constants.LoginType.Google, this);
                };
                CommonTipsDialog.ResultCallBack bindTip = () -> {
                    BindingDialog.showDialog(_context);
                    dismiss();
                };
                CommonTipsDialog.ShowChangeAccountTips(_context, loginTip, bindTip);
            } else {
                UGLoadingUtils.showLoading(_context);
                UGLoginManager.getInstance().login(_context, Constants.LoginType.Google, this);
            }
        });

        LinearLayout google_layout = view.findViewById(R.id.google_layout);
        if (!GlobalConfig.getInstance().isGoogleLoginOpen()) {
            google_layout.setVisibility(View.GONE);
        }
        Button ug_change_facebook = view.findViewById(R.id.ug_change_facebook);
        ug_change_facebook.setOnClickListener(v -> {
            _CurrrectLoginType = Constants.LoginType.Facebook;
            UGUser loginedUser = SDKManager.getInstance().getLoginedUser();
            if (loginedUser == null) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!loginedUser.isBind() && !loginedUser.isLmdBind()) {
                CommonTipsDialog.ResultCallBack loginTip = () -> {
                    // Facebook login starts only when one of the listed Facebook packages is
                    // installed. Otherwise a tip is shown and an error is logged, and the spinner
                    // is never shown.
                    if (ApkHelper.checkAppInstalled(_context, "com.facebook.katana", "com.facebook.lite", "com.facebook.android", "com.example.facebook")) {
                        UGLoadingUtils.showLoading(_context);
                        UGLoginManager.getInstance().login(_context, Constants.LoginType.Facebook, this);
                    } else {
                        ResourceUtils.showTip(_context, "R.string.ug_110012");
                        Log.e("UGSDK", "facebook login failed. the facebook app is not installed.");
                    }
                };
                CommonTipsDialog.ResultCallBack bindTip = () -> {
                    BindingDialog.showDialog(_context);
                    dismiss();
                };
                CommonTipsDialog.ShowChangeAccountTips(_context, loginTip, bindTip);
            } else {
                // Runs the same install check as the tips branch, here for a user who is already
                // bound.
                if (ApkHelper.checkAppInstalled(_context, "com.facebook.katana", "com.facebook.lite", "com.facebook.android", "com.example.facebook")) {
                    UGLoadingUtils.showLoading(_context);
                    UGLoginManager.getInstance().login(_context, Constants.LoginType.Facebook, this);
                } else {
                    ResourceUtils.showTip(_context, "R.string.ug_110012");
                    Log.e("UGSDK", "facebook login failed. the facebook app is not installed.");
                }
            }

        });
        LinearLayout facebook_layout = view.findViewById(R.id.facebook_layout);
        if (!GlobalConfig.getInstance().isFacebookLoginOpen()) {
            facebook_layout.setVisibility(View.GONE);
        }
        Button ug_change_line = view.findViewById(R.id.ug_change_line);
        ug_change_line.setOnClickListener(v -> {
            _CurrrectLoginType = Constants.LoginType.Line;
            // Line login starts with no logged-in-user check and no spinner. Email login works the
            // same way.
            UGLoginManager.getInstance().login(_context, Constants.LoginType.Line, this);
        });


        LinearLayout line_layout = view.findViewById(R.id.line_layout);
        if (!GlobalConfig.getInstance().isLineLoginOpen()) {
            line_layout.setVisibility(View.GONE);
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
            UGUser loginedUser = SDKManager.getInstance().getLoginedUser();
            if (loginedUser == null) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }
            // This test is the reverse of the Google and Facebook test. A bound user goes straight
            // to LmdAccountLoginDialog, which is given this dialog's callback, and this dialog
            // closes. An LMD login therefore never reaches onLoginSuccess here.
            if (loginedUser.isBind() || loginedUser.isLmdBind()) {
                LmdAccountLoginDialog.showDialog(_context, Constants.DialogType.LOGIN, callback);
                dismiss();
            } else {

                // An unbound user reaches the same LmdAccountLoginDialog, but only after choosing
                // login in the tips dialog. Choosing bind opens BindingDialog instead.
                CommonTipsDialog.ResultCallBack loginTip = new CommonTipsDialog.ResultCallBack() {
                    @Override
                    public void clickcallback() {
                        LmdAccountLoginDialog.showDialog(_context, Constants.DialogType.LOGIN, callback);
                        dismiss();
                    }
                };
                CommonTipsDialog.ResultCallBack bindTip = new CommonTipsDialog.ResultCallBack() {
                    @Override
                    public void clickcallback() {
                        BindingDialog.showDialog(_context);
                        dismiss();
                    }
                };
                CommonTipsDialog.ShowChangeAccountTips(_context, loginTip, bindTip);

            }


        });

        LinearLayout lmd_layout = view.findViewById(R.id.lmd_layout);
        if (!GlobalConfig.getInstance().isLmdLoginOpen()) {
            lmd_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Every way of closing passes through here, including the close button, a successful login and
     * the tips choices. It restores binding, clears the BindingDialog open flag and hides the
     * spinner before the fragment is removed.
     */
    @Override
    public void dismiss() {
        SDKManager.getInstance().SetBinding(true);
        BindingDialog._changeAccountDialogOpen = false;
        UGLoadingUtils.hideLoading();
        super.dismiss();
    }

    /**
     * Hides the spinner and shows a success toast. It then gives the user to the callback first
     * and to SDKManager.onChangeLoginSuccess second, together with the user's account type, and
     * finally closes the dialog.
     */
    @Override
    public void onLoginSuccess(UGUser user) {
        UGLoadingUtils.hideLoading();
        Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_40008"), Toast.LENGTH_SHORT).show();
        callback.onSocailChangeLoginSuccess(user);
        SDKManager.getInstance().onChangeLoginSuccess(user.getAccountType(), user, _context);
        dismiss();
    }

    /**
     * The dialog stays open after a failure, so another provider can be tried.
     */
    @Override
    public void onLoginFailed(int code, String msg) {
        UGLoadingUtils.hideLoading();
        SetUserInfo(code, msg);
    }

    /**
     * Bound to the looper of the thread that constructs the dialog. SetUserInfo posts its toasts
     * and dialogs through it.
     */
    final Handler handler = new Handler();

    /**
     * Turns a failure code into a message. Code 1 gives a toast. Code -1 gives a toast chosen by
     * _CurrrectLoginType for Google or Facebook only, so code -1 after a Line or email attempt
     * shows nothing. Any other code opens a CommonTipsDialog.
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
                // A code is looked up in Constants.ErrorCode, and an empty result falls back to a
                // general string resource. For example, a code with no entry shows that fallback
                // text under the fixed title.
                String tipStr = Constants.ErrorCode.getErrorCode(code);
                if (tipStr.isEmpty()) {
                    tipStr = ResourceUtils.getString(_context, "R.string.ug_110008");
                }
                String title = ResourceUtils.getString(_context, "R.string.ug_110007");
                String confirm = ResourceUtils.getString(_context, "R.string.ug_10013");
                // The callback is empty, so confirming the tip starts nothing further in this
                // dialog.
                CommonTipsDialog.ResultCallBack clickCallBack = () -> {
                };
                CommonTipsDialog.showDialog(_context, title, tipStr, clickCallBack, confirm);
            }
        });

    }
}
