/*
 * Shows the account-binding screen for the logged-in user and wires its controls. These cover
 * linking or unlinking Google (type 3), Facebook (4) and Line (10), email verification, the
 * register-and-bind flow, the protocol pages, switching account, and scheduling or cancelling
 * account deletion. Clicks hand work to UGBindingManager, UserApi or child dialogs, passing this
 * dialog as the listener. The callbacks come back here to hide the loading spinner, show a toast
 * and rerun SetUserInfo and ResetLogOffState. Both of those post onto the handler and re-read the
 * logged-in user from SDKManager before redrawing. Static flags stop showDialog and the
 * change-account button from opening a second copy while they are set.
 */
package com.ug.sdk.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.IBindingResultListener;
import com.ug.sdk.service.binding.IUnBindingResultListener;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.ui.activities.fragments.BindingFragment;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.dialog.DeleteAccount.DeleteAccountDialog;
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountCheckEmailDialog;
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountRegisterDialog;
import com.ug.sdk.ui.dialog.Protocol.ProtocolWebDialog;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements the binding, unbinding and change-login callback interfaces so that it can pass
 * itself as the listener to every flow it starts.
 */
public class BindingDialog extends BaseDialogFragment implements IBindingResultListener, IUnBindingResultListener, IChanegLoginCallback {
    private Button btnGoogle;
    private Button btnFacebook;
    private Button btnEmail;
    private Button btnLine;
    private Button btnLmdAccount;
    /**
     * Cached logged-in user. The Activity constructor sets it, and SetUserInfo and
     * ResetLogOffState replace it from SDKManager. Click handlers therefore read the state from
     * the last refresh. It stays null when the no-argument constructor is used, until a refresh
     * assigns it.
     */
    private UGUser user;
    private Button btnDeleteAccount;
    /**
     * True when the last ResetLogOffState saw a log-off flag of 1. It decides whether the delete
     * button cancels a pending deletion or starts a new one.
     */
    private boolean _isDeleteAccount;
    private TextView logoffTex;
    private TextView _textID;

    private TextView txtEmailCheck;

    private LinearLayout lmdEmaillayout;
    /**
     * Both protocol URLs are read from GlobalConfig once, when the dialog object is built, not on
     * each click.
     */
    private final String userProtocolUrl = GlobalConfig.getInstance().getUserProtocolUrl();
    private final String privacyProtocolUrl = GlobalConfig.getInstance().getPrivacyProtocolUrl();

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * dialog. Every redraw here is posted through it, so it runs after the current click or
     * callback has returned.
     */
    final Handler handler = new Handler();

    /**
     * Static, so it is shared by every instance. While true, the change-account button does
     * nothing.
     */
    public static boolean _changeAccountDialogOpen;

    /**
     * Fragments must have a public no-argument constructor for the framework to re-create them.
     * This one leaves user null.
     */
    public BindingDialog() {}

    /**
     * Captures the logged-in user at construction so that click handlers have a value before the
     * first posted refresh runs.
     */
    public BindingDialog(Activity context) {
        super(context);

        user = SDKManager.getInstance().getLoginedUser();
    }

    public static boolean _bindDialogOpen = false;
    /**
     * The static flag is set before show, so a second call made while the dialog is up is ignored.
     * dismiss clears the flag again. SDKManager is also told that binding is active.
     */
    public static void showDialog(Activity activity) {
        if (!_bindDialogOpen) {
            _bindDialogOpen = true;
            BindingDialog dialog = new BindingDialog(activity);
            dialog.show(activity.getFragmentManager().beginTransaction(), "BindingDialog");
            // 打开绑定界面
            SDKManager.getInstance().SetBinding(true);
        }
    }

    /**
     * With attachToRoot true, the inflater adds the layout to container and returns container
     * itself when container is non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_binding_dialog, container, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Finds every view and attaches the listeners. ResetLogOffState and SetUserInfo are only
     * posted from here, so their tasks run after all the fields used below have been assigned.
     */
    @Override
    protected void initView(View rootView) {

        // 关闭按钮
        rootView.findViewById(R.id.ug_btn_binding_off).setOnClickListener(view -> dismiss());

        // 切换账号按钮
        Button changeBtn = rootView.findViewById(R.id.ug_btn_binding_change);
        // Clears SDKManager's binding mark and opens the login dialog with this dialog as the
        // change-login callback. onSocailChangeLoginSuccess then refreshes the screen.
        changeBtn.setOnClickListener(view -> {
            if (!_changeAccountDialogOpen) {
                //关闭绑定界面
                SDKManager.getInstance().SetBinding(false);
                // 打开登录界面--切换账号
                LoginV2Dialog.showDialog(_context, this, true, false);
                _changeAccountDialogOpen = true;
            }
        });

        // 注销账号
        btnDeleteAccount = rootView.findViewById(R.id.ug_btn_delete);
        btnDeleteAccount.setOnClickListener(view -> SetLogOffBtnClick());
        logoffTex = rootView.findViewById(R.id.ug_txt_delete);

        // Posts the first delete-button refresh. It reads btnDeleteAccount and logoffTex, which
        // are assigned just above.
        ResetLogOffState();

        //google绑定、解绑 (类型 3)
        if (!GlobalConfig.getInstance().isGoogleLoginOpen()) {
            //不显示google绑定按钮
            LinearLayout layout = rootView.findViewById(R.id.google_layout);
            // Only the row is hidden. The button inside is still found and wired below.
            layout.setVisibility(View.GONE);
        }
        btnGoogle = rootView.findViewById(R.id.ug_btn_google);
        // Decision order: no logged-in user gives a toast. If the cached user is bound with type
        // 3, a confirmation leads to an unbind. If it is bound with another type, the tip below is
        // shown. If it is not bound, binding starts. For example, a user bound to Facebook who
        // taps Google reaches the tip.
        btnGoogle.setOnClickListener(view -> {
            // The check asks SDKManager, not the cached user field. The field is then used for the
            // bind-state test.
            if (SDKManager.getInstance().getLoginedUser()==null) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (user.isBind()) {
                if (user.GetBindAccountType(3)) {
                    // 切换解绑
                    CommonTipsDialog.ResultCallBack cancel = () -> { };

                    // The spinner is shown only once the user confirms. onUnBindingSuccess or
                    // onUnBindingFailed hides it again.
                    CommonTipsDialog.ResultCallBack confirm = () -> {
                        // 解绑
                        UGBindingManager.getInstance().unbinding(_context, 3, this);
                        // 显示加载圈
                        UGLoadingUtils.showLoading(_context);
                    };
                    CommonTipsDialog.ShowUnbindTips(_context, cancel, confirm);
                    // Returning here skips the bound-elsewhere tip after the confirmation dialog
                    // is shown.
                    return;
                }

                // Reached when the user is bound, but not with type 3.
                ResourceUtils.showTip(_context, "R.string.ug_10012");
            } else {

                // 绑定
                UGBindingManager.getInstance().binding(_context, 3, this);
                // 显示加载圈
                UGLoadingUtils.showLoading(_context);

            }
        });


        //facebook绑定、解绑 (类型 4)
        if (!GlobalConfig.getInstance().isFacebookLoginOpen()) {
            //不显示facebook绑定按钮
            LinearLayout layout = rootView.findViewById(R.id.facebook_layout);
            layout.setVisibility(View.GONE);
        }
        btnFacebook = rootView.findViewById(R.id.ug_btn_facebook);
        // Follows the same flow as the Google handler, but with type 4 and an extra check that an
        // app is installed.
        btnFacebook.setOnClickListener(view -> {
            if (SDKManager.getInstance().getLoginedUser()==null) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }

            String[] facebookPackageNames = new String[]{
                    "com.facebook.katana", "com.facebook.lite", "com.facebook.android", "com.example.facebook"
            };
            // The installed-app check runs before the bind-state branch. Unbinding Facebook
            // therefore also needs one of these packages to be present.
            if (!ApkHelper.checkAppInstalled(_context, facebookPackageNames)) {
                ResourceUtils.showTip(_context, "R.string.ug_110012");
                Log.e("UGSDK", "facebook login failed. the facebook app is not installed.");
                return;
            }

            if (user.isBind()) {
                if (user.GetBindAccountType(4)) {
                    // 切换解绑
                    CommonTipsDialog.ResultCallBack cancel = () -> { };

                    CommonTipsDialog.ResultCallBack confirm = () -> {
                        // 显示加载圈
                        UGLoadingUtils.showLoading(_context);
                        // 解绑
                        UGBindingManager.getInstance().unbinding(_context, 4, this);
                    };
                    CommonTipsDialog.ShowUnbindTips(_context, cancel, confirm);
                    return;
                }

                ResourceUtils.showTip(_context, "R.string.ug_10012");
            } else {
                // 显示加载圈
                UGLoadingUtils.showLoading(_context);
                // 绑定
                UGBindingManager.getInstance().binding(_context, 4, this);

            }
        });


        //Line绑定、解绑 (类型 10)
        if (!GlobalConfig.getInstance().isLineLoginOpen()) {
            //不显示line绑定按钮
            LinearLayout layout = rootView.findViewById(R.id.line_layout);
            layout.setVisibility(View.GONE);
        }
        btnLine = rootView.findViewById(R.id.ug_btn_line);
        // Follows the same flow as the Google handler with type 10. The spinner is shown before
        // the call to the manager.
        btnLine.setOnClickListener(view -> {
            if (SDKManager.getInstance().getLoginedUser()==null) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (user.isBind()) {
                if (user.GetBindAccountType(10)) {
                    // 切换解绑
                    CommonTipsDialog.ResultCallBack cancel = () -> { };

                    CommonTipsDialog.ResultCallBack confirm = () -> {
                        // 显示加载圈
                        UGLoadingUtils.showLoading(_context);
                        // 解绑
                        UGBindingManager.getInstance().unbinding(_context, 10, this);
                    };
                    CommonTipsDialog.ShowUnbindTips(_context, cancel, confirm);
                    return;
                }

                ResourceUtils.showTip(_context, "R.string.ug_10012");
            } else {
                // 显示加载圈
                UGLoadingUtils.showLoading(_context);
                // 绑定
                UGBindingManager.getInstance().binding(_context, 10, this);

            }
        });

        //邮箱绑定、验证
        btnEmail = rootView.findViewById(R.id.ug_btn_email);
        // Mode 1 is chosen when the user has an email and its verified flag is 0; any other case
        // gets mode 2. SetUserInfo uses the same test to fill txtEmailCheck.
        btnEmail.setOnClickListener(view -> {
            if (!user.getEmail().isEmpty() && user.getEmailVerified() == 0) {
                LmdAccountCheckEmailDialog.showDialog(_context, 1, this);
            } else {
                LmdAccountCheckEmailDialog.showDialog(_context, 2, this);
            }
        });
        txtEmailCheck = rootView.findViewById(R.id.ug_txt_email_tips);
        // An anonymous class is used here, so the listener must be given as BindingDialog.this
        // rather than this.
        txtEmailCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!user.getEmail().isEmpty() && user.getEmailVerified() == 0) {
                    LmdAccountCheckEmailDialog.showDialog(_context, 1, BindingDialog.this);
                } else {
                    LmdAccountCheckEmailDialog.showDialog(_context, 2, BindingDialog.this);
                }
            }
        });
        lmdEmaillayout = rootView.findViewById(R.id.email_layout);
        LinearLayout lmdLayout = rootView.findViewById(R.id.lmd_layout);
        // Only the row is hidden. btnLmdAccount is still wired below, and SetUserInfo still sets
        // its clickability.
        if (!GlobalConfig.getInstance().isLmdLoginOpen()) {
            lmdLayout.setVisibility(View.GONE);
        }

        //Lmd账号绑定
        btnLmdAccount = rootView.findViewById(R.id.ug_btn_lmdaccout);
        btnLmdAccount.setOnClickListener(view -> {
            if (SDKManager.getInstance().getLoginedUser()==null) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }

            // Opens the register dialog in BIND mode with this dialog as the callback target.
            LmdAccountRegisterDialog.showDialog(_context, this, Constants.DialogType.BIND);
        });


        //用户协议点击
        Button btnUserTerms = rootView.findViewById(R.id.ug_btn_user_terms);
        // The title comes from a string resource, and the URL is the one captured at construction.
        btnUserTerms.setOnClickListener(view ->
                ProtocolWebDialog.ShowDialog(_context, ResourceUtils.getString(_context, "R.string.ug_protocol_user"), userProtocolUrl)
        );
        //隐私协议点击
        Button btnPrivacyProtocol = rootView.findViewById(R.id.ug_btn_privacy_agreement);
        btnPrivacyProtocol.setOnClickListener(view ->
                ProtocolWebDialog.ShowDialog(_context, ResourceUtils.getString(_context, "R.string.ug_protocol_privacy"), privacyProtocolUrl)
        );

        _textID = rootView.findViewById(R.id.ug_userid);
        // 设置用户信息
        SetUserInfo();

    }

    /**
     * Hides any spinner left by a pending bind and clears the static flag, so that showDialog can
     * open a new copy.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // 隐藏加载圈
        UGLoadingUtils.hideLoading();

        _bindDialogOpen = false;
    }

    /**
     * Recomputed on each refresh. It is true only for a Visitor-type account that is not
     * lmd-bound. It sets the baseline clickability of the three platform buttons and of the lmd
     * button.
     */
    boolean bindOpen;
    /**
     * All work runs in a posted task on the handler's thread. Callers can therefore invoke it from
     * callbacks, and the redraw happens after they return.
     */
    private void SetUserInfo() {

        handler.post(() -> {
            // Re-reads the user so that results from binding, unbinding or a login change are
            // visible. A null user gives a toast and leaves every view unchanged.
            user = SDKManager.getInstance().getLoginedUser();
            if (user==null) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }

            String uid = user.getUid();
            Log.d("lmdsdk","uid:" + uid);

            UGUser loginedUser = SDKManager.getInstance().getLoginedUser();
            if (loginedUser!=null) {
                bindOpen = false;
                if (loginedUser.getAccountType() == Constants.LoginType.Visitor && !loginedUser.isLmdBind()) {
                    bindOpen =  true;
                    Log.d("UGSDK","can bind");
                }
            }
            // Baseline clickability. The branches below may then make one bound platform clickable
            // again, or turn Google and Facebook off.
            btnGoogle.setClickable(bindOpen);
            btnFacebook.setClickable(bindOpen);
            btnLine.setClickable(bindOpen);
            _textID.setText(uid);

            // 类型: 3 google, 4 facebook, 10 line, 5 lmd
            // The bound platform's button stays clickable so that it can be unbound.
            if (user.GetBindAccountType(3) && user.isBind()) {
                // Only the first matching type is styled, checked in the order 3, 4, 10, 5. The
                // bound button gets the first colour and the 10015 text, and the other two get the
                // grey colour and the 10012 text. Their clickability stays at bindOpen, so a click
                // on them ends in the bound-elsewhere tip.
                btnGoogle.setClickable(true);
                btnGoogle.setText(ResourceUtils.getString(_context, "R.string.ug_10015"));
                btnGoogle.setTextColor(Color.parseColor("#FF1e85eb"));
                btnFacebook.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
                btnLine.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnLine.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
            }else if (user.GetBindAccountType(4) && user.isBind()) {
                btnFacebook.setClickable(true);
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10015"));
                btnFacebook.setTextColor(Color.parseColor("#FF1e85eb"));
                btnGoogle.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnGoogle.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
                btnLine.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnLine.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
            }else if (user.GetBindAccountType(10) && user.isBind()) {
                btnLine.setClickable(true);
                btnFacebook.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
                btnGoogle.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnGoogle.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
                btnLine.setTextColor(Color.parseColor("#FF1e85eb"));
                btnLine.setText(ResourceUtils.getString(_context, "R.string.ug_10015"));
            }else if (user.GetBindAccountType(5) && user.isBind()) {
                // Type 5 turns Google and Facebook off whatever bindOpen says. Line keeps the
                // clickability and text set before this chain.
                btnGoogle.setClickable(false);
                btnGoogle.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnGoogle.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
                btnFacebook.setClickable(false);
                btnFacebook.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
            }else {
                // Nothing is bound: all three buttons show the 10010 text in the first colour, and
                // clickability stays at bindOpen.
                btnFacebook.setTextColor(Color.parseColor("#FF1e85eb"));
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10010"));
                btnGoogle.setText(ResourceUtils.getString(_context, "R.string.ug_10010"));
                btnGoogle.setTextColor(Color.parseColor("#FF1e85eb"));
                btnLine.setText(ResourceUtils.getString(_context, "R.string.ug_10010"));
                btnLine.setTextColor(Color.parseColor("#FF1e85eb"));
            }

            // The verify prompt appears and is tappable only for an existing, unverified email.
            // Otherwise the text is emptied and its clicks are disabled.
            if (!user.getEmail().isEmpty() && user.getEmailVerified() == 0) {
                txtEmailCheck.setText(ResourceUtils.getString(_context, "R.string.ug_10049"));
                txtEmailCheck.setEnabled(true);
            } else {
                txtEmailCheck.setText("");
                txtEmailCheck.setEnabled(false);
            }

            // Shows the stored email, or the 10085 text when the email is empty. The non-lmd
            // branch below overwrites this.
            if (user.getEmail().isEmpty()) {
                btnEmail.setText(ResourceUtils.getString(_context, "R.string.ug_10085"));
            } else {
                btnEmail.setText(user.getEmail());
            }

            // Runs after the platform branches and overrides their texts. For an lmd-bound user,
            // all three show the 10012 text whichever branch ran, while their clickability is left
            // as the branch set it. The lmd button shows the phone number and is locked.
            if (user.isLmdBind()) {
                lmdEmaillayout.setVisibility(View.VISIBLE);

                btnLmdAccount.setTextColor(Color.parseColor("#FF1e85eb"));
                btnLmdAccount.setText(user.getPhone());
                btnLmdAccount.setClickable(false);

                btnGoogle.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnGoogle.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
                btnFacebook.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
                btnLine.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnLine.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
            } else {
                // Example: a Visitor without lmd binding has bindOpen true, so the lmd button gets
                // the 10010 text, stays clickable, and the email row is hidden.
                if (bindOpen) {
                    btnLmdAccount.setTextColor(Color.parseColor("#FF1e85eb"));
                    btnLmdAccount.setText(ResourceUtils.getString(_context, "R.string.ug_10010"));
                } else {
                    btnLmdAccount.setTextColor(Color.parseColor("#FFd3d3d3"));
                    btnLmdAccount.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
                }
                btnLmdAccount.setClickable(bindOpen);
                lmdEmaillayout.setVisibility(View.GONE);
                // Replaces the email text set above. The email address therefore shows only for
                // lmd-bound users.
                btnEmail.setText(ResourceUtils.getString(_context, "R.string.ug_10010"));
            }

        });



    }

    /**
     * Uses the cached user for the null check. The posted task then branches on _isDeleteAccount
     * as left by the last ResetLogOffState.
     */
    private void SetLogOffBtnClick() {
        if (user==null) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
            return;
        }

        handler.post(() -> {
            // 取消注销
            if (_isDeleteAccount) {
                // Cancel path: records the event, asks UserApi to cancel the log-off for this uid,
                // and clears the local log-off fields on success.
                SDKManager.getInstance().onEvent("Cancellation_Cancel", "");

                UserApi.CancelLogOff(_context, user.getUid(), new IApiListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        user.setLogOff(0);
                        user.setLogOffTimestamp("");
                        ResetLogOffState();
                        // The toast goes through runOnUiThread, so it shows on the UI thread
                        // whichever thread delivers the result.
                        _context.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                // 取消删除
                                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10623"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        _context.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10624"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } else {
                // Start path: records the event and shows a confirmation. Confirming records a
                // second event and opens DeleteAccountDialog, whose callback refreshes the delete
                // button.
                SDKManager.getInstance().onEvent("Cancellation_Button", "");

                String title = ResourceUtils.getString(_context, "R.string.ug_10601");
                String content = ResourceUtils.getString(_context, "R.string.ug_10602");
                String textCancel = ResourceUtils.getString(_context, "R.string.ug_10014");
                String textConfirm = ResourceUtils.getString(_context, "R.string.ug_10603");
                CommonTipsDialog.ResultCallBack cancel = () -> {};
                CommonTipsDialog.ResultCallBack confirm = () -> {
                    SDKManager.getInstance().onEvent("Cancellation_Tips_Confirm", "");
                    DeleteAccountDialog.showDialog(_context,
                        user -> ResetLogOffState() );
                };
                CommonTipsDialog.showDialog(_context, title, content,
                    cancel, confirm,
                    textCancel, textConfirm, 1);
            }

        });

    }

    /**
     * Posted, and it returns at once if the cached user is null. Otherwise it re-reads the user. A
     * log-off flag of 1 shows the pending-deletion label with its time and switches the button
     * text to 10618. Any other value hides the label and shows 10603.
     */
    private void ResetLogOffState() {

        handler.post(() -> {
            if (user==null) {
                return;
            }

            user = SDKManager.getInstance().getLoginedUser();
            _isDeleteAccount = (user.getLogOff()==1);
            if (_isDeleteAccount) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));//设置时区为GMT+0
                // The stored timestamp is in seconds and Date takes milliseconds. For example,
                // "90" parses to 90 and becomes 90000 ms, then it is formatted in UTC as
                // year/month/day hour:minute.
                long timestamp = Long.parseLong(user.getLogOffTimestamp());
                String res = sdf.format(new Date(timestamp * 1000L));
                // delete account
                logoffTex.setVisibility(View.VISIBLE);
                logoffTex.setText(ResourceUtils.getString(_context, "R.string.ug_10619") + "\n" + res);
                btnDeleteAccount.setText(ResourceUtils.getString(_context, "R.string.ug_10618"));
            } else {
                logoffTex.setVisibility(View.GONE);
                btnDeleteAccount.setText(ResourceUtils.getString(_context, "R.string.ug_10603"));
            }

        });

    }

    //////// 事件处理 ////////

    // 当前绑定的类型
    public static int _currectBindType = -1;
    // 显示异常提示
    private void ShowErrorTips(int errorCode, String message) {
        // errorCode -2 picks a per-platform toast from the static _currectBindType (3, 4 or 10)
        // and shows nothing for any other type. Other codes use the Constants lookup.
        handler.post(() -> {
            if (errorCode == -2) {
                if (_currectBindType == 3) {
                    Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10509"), Toast.LENGTH_SHORT).show();
                } else if (_currectBindType == 4) {
                    Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10510"), Toast.LENGTH_SHORT).show();
                } else if (_currectBindType == 10) {
                    Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10514"), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // When the lookup returns an empty string, the toast shows the raw code and message
            // with no separator. For example, code 7 with message "x" gives "errorCode:7x".
            String errorStr = Constants.ErrorCode.getErrorCode(errorCode);
            if (!errorStr.isEmpty()) {
                Toast.makeText(_context, errorStr, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_context, "errorCode:" + errorCode + message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Hides the spinner, notifies the optional flow callback, shows the success toast, then posts
     * a refresh that redraws every button from the new user.
     */
    @Override
    public void onBindingSuccess(UGUser user) {
        // 隐藏加载圈
        UGLoadingUtils.hideLoading();

        if (flowCallback!=null) {
            flowCallback.onSocailBindingSuccess(user);
        }

        Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10018"), Toast.LENGTH_SHORT).show();
        SetUserInfo();
    }

    /**
     * The type is stored before the -1 check, so the static value always reflects the latest
     * failure. A code of -1 gets a fixed toast and skips ShowErrorTips.
     */
    @Override
    public void onBindingFailed(int type, int errorCode, String message) {
        UGLoadingUtils.hideLoading();

        Log.d("XYZ_Binding", "绑定失败"+errorCode +":" +message);
        // 绑定类型
        _currectBindType = type;

        if (errorCode==-1) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10019"), Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示异常提示
        ShowErrorTips(errorCode, message);
    }

    /**
     * Mirrors onBindingSuccess. The flow callback receives onSocailBindingSuccess for an unbind as
     * well.
     */
    @Override
    public void onUnBindingSuccess(UGUser user) {

        Log.d("XYZ_Binding", "解绑成功");

        // 隐藏加载圈
        UGLoadingUtils.hideLoading();

        if (flowCallback!=null) {
            flowCallback.onSocailBindingSuccess(user);
        }

        Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10020"), Toast.LENGTH_SHORT).show();
        SetUserInfo();
    }
    /**
     * Same handling as onBindingFailed, with a different fixed toast for -1.
     */
    @Override
    public void onUnBindingFailed(int type, int errorCode, String message) {
        // 隐藏加载圈
        UGLoadingUtils.hideLoading();

        Log.d("XYZ_Binding", "解绑失败");

        // 绑定类型
        _currectBindType = type;

        if (errorCode==-1) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_110001"), Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示异常提示
        ShowErrorTips(errorCode, message);
    }


    /**
     * Optional. Both success callbacks check it for null before use.
     */
    private BindingFragment.IBindingFlowCallback flowCallback;
    public void setFlowCallback(BindingFragment.IBindingFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    /**
     * After a login change, both refreshes run. Each re-reads the user from SDKManager, so the
     * screen and the delete button follow the new account.
     */
    @Override
    public void onSocailChangeLoginSuccess(UGUser user) {
        SetUserInfo();
        ResetLogOffState();
    }

}
