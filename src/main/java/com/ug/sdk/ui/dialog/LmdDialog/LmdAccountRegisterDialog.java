/*
 * Runs a phone-number account creation form that works in either login or bind mode, depending on
 * the operation type passed to showDialog. initView wires the widgets. The code button checks the
 * number, asks UserApi for a code and starts a Timer whose one-second ticks are posted through the
 * shared handler to count the button down. The create button validates every field into the
 * underscore-prefixed strings and passes them to UGBindingManager.lmdbinding. On binding success
 * the dialog opens LmdAccountLoginDialog in the same mode, reports the user to SDKManager and the
 * callback, and shows a tip chosen by the user's email state; failures go through SetUserInfo,
 * which stops the countdown and restores the code button.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.RegulationUtil;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.IBindingResultListener;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.dialog.IChanegLoginCallback;
import com.ug.sdk.ui.dialog.Protocol.ProtocolWebDialog;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LmdAccountRegisterDialog extends BaseDialogFragment implements IBindingResultListener
{
    /**
     * Stays null when the fragment is built through the no-argument constructor.
     */
    private final IChanegLoginCallback _callback;
    /**
     * Defaults to LOGIN; the three-argument constructor overwrites it with the caller's type,
     * which then selects the title, the bound-button text and the mode of the login dialog opened
     * later.
     */
    private int accountOperationType = Constants.DialogType.LOGIN;
    private EditText phoneNum, phoneVer, password, rePassword, email;
    /**
     * Snapshots of the input text, filled by CheckCreateLmdAccountRealse (and _phoneNum also by
     * the code button) just before a request; _phonePrefix follows the spinner.
     */
    private String _phonePrefix, _phoneNum, _phoneVer, _password, _rePassword, _email;
    private Button btnVerification;
    /**
     * Seconds left on the code button; each timer tick lowers it by one and it is reset to 60 when
     * the countdown ends or a request fails.
     */
    private int _time = 60;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog; timer
     * ticks and failure callbacks post through it so view changes run there rather than on the
     * Timer thread.
     */
    final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_lmd_register_dialog, container, false);
    }

    private Timer timer;

    /**
     * The framework re-creates fragments through this constructor, so on that path both _callback
     * and timer stay null.
     */
    public LmdAccountRegisterDialog() {
        super();
        _callback = null;
    }

    public LmdAccountRegisterDialog(Activity it, IChanegLoginCallback callback, int accountOperationType) {
        super(it);
        _callback = callback;
        this.accountOperationType = accountOperationType;
        // A fresh Timer is created here, but it is cancelled and replaced each time a code is sent
        // successfully.
        timer = new Timer();
    }

    /**
     * show commits its own transaction. The binding flag is set on SDKManager after the dialog is
     * queued: on for a bind (type 1), off for a login (type 2), so that a sign-in result that
     * follows reaches the matching manager.
     */
    public static void showDialog(Activity activity, IChanegLoginCallback callback, int accountOperationType) {
        LmdAccountRegisterDialog dialog = new LmdAccountRegisterDialog(activity, callback, accountOperationType);
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        dialog.show(ft, "LmdAccountRegisterDialog");
        SDKManager.getInstance().SetBinding(accountOperationType == Constants.DialogType.BIND);
    }

    @Override
    protected void initView(View v) {
        phoneNum = v.findViewById(R.id.ug_edit_phonenum);
        phoneVer = v.findViewById(R.id.ug_edit_verification);
        password = v.findViewById(R.id.ug_edit_password);
        rePassword = v.findViewById(R.id.ug_edit_enpwd);
        email = v.findViewById(R.id.ug_edit_email);
        Spinner spinner = v.findViewById(R.id.ug_spiner_phone);
        // Assumes at least one prefix is configured; an empty array throws
        // ArrayIndexOutOfBoundsException at phonepre[0].
        final String[] phonepre = GlobalConfig.getInstance().getPhonePrefixs();
        // Preselects the first prefix so a value exists even if the user never touches the
        // spinner.
        _phonePrefix = phonepre[0];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(_context, R.layout.spinner_item, phonepre);
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from the same phonepre array, so the spinner position
                // indexes straight into it.
                _phonePrefix = phonepre[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 这是选定项消失时会回调的方法，很少使用
            }
        });
        // 标题
        TextView title = v.findViewById(R.id.ug_title);
        // Only LOGIN gets the first title; BIND and any other type get the second.
        if (accountOperationType == Constants.DialogType.LOGIN) {
            title.setText(ResourceUtils.getString(_context, "R.string.ug_10033"));
        } else {
            title.setText(ResourceUtils.getString(_context, "R.string.ug_10021"));
        }

        // 关闭按钮
        ImageButton btnOff = v.findViewById(R.id.ug_btn_off);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                LmdAccountRegisterDialog.this.dismiss();
            }
        };
        btnOff.setOnClickListener(listener);

        // 绑定已有账号
        Button btn_bound = v.findViewById(R.id.ug_btn_bound);
        // Only LOGIN and BIND get button text and a listener; for any other type the button keeps
        // its layout text and does nothing.
        if (accountOperationType == Constants.DialogType.LOGIN)
        {
            btn_bound.setText(ResourceUtils.getString(_context, "R.string.ug_10216"));
            OnClickListener boundListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LmdAccountLoginDialog.showDialog(_context, Constants.DialogType.LOGIN, _callback);
                    LmdAccountRegisterDialog.this.dismiss();
                }
            };
            btn_bound.setOnClickListener(boundListener);
        } else if (accountOperationType == Constants.DialogType.BIND)
        {
            btn_bound.setText(ResourceUtils.getString(_context, "R.string.ug_10023"));
            OnClickListener boundListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LmdAccountLoginDialog.showDialog(_context, Constants.DialogType.BIND, _callback);
                    LmdAccountRegisterDialog.this.dismiss();
                }
            };
            btn_bound.setOnClickListener(boundListener);
        }

        // 创建lmd账号
        Button btnAccountCreat = v.findViewById(R.id.ug_btn_accountCreate);
        OnClickListener createListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 校验输入内容
                if (!CheckCreateLmdAccountRealse())
                    return;
                // Sends the snapshots taken by the validation step; the binding listener covers a
                // completed bind, while the IApiListener's success path only switches to the login
                // dialog.
                UGBindingManager.getInstance().lmdbinding(_context, _phonePrefix, _phoneNum, _password, _rePassword, _phoneVer, _email, new IBindingResultListener() {
                    @Override
                    public void onBindingSuccess(UGUser user) {
                        if (accountOperationType == Constants.DialogType.LOGIN)
                        {
                            LmdAccountLoginDialog.showDialog(_context, Constants.DialogType.LOGIN, _callback);
                        } else if (accountOperationType == Constants.DialogType.BIND)
                        {
                            LmdAccountLoginDialog.showDialog(_context, Constants.DialogType.BIND, _callback);
                        }
                        LmdAccountRegisterDialog.this.dismiss();
                        // Runs after dismiss so the SDK report, the caller's callback and the
                        // result tip are still produced once this dialog is closing.
                        LmdAccountRegisterDialog.this.onBindingSuccess(user);
                    }

                    @Override
                    public void onBindingFailed(int errorType, int errorCode, String errorMessage) {
                        // Delegates so binding failures share the same button reset and toast as
                        // code-request failures.
                        LmdAccountRegisterDialog.this.onBindingFailed(errorType, errorCode, errorMessage);
                    }
                }, new IApiListener() {
                    @Override
                    public void onSuccess(Object data) {
                        if (accountOperationType == Constants.DialogType.LOGIN)
                        {
                            LmdAccountLoginDialog.showDialog(_context, Constants.DialogType.LOGIN, _callback);
                        } else if (accountOperationType == Constants.DialogType.BIND)
                        {
                            LmdAccountLoginDialog.showDialog(_context, Constants.DialogType.BIND, _callback);
                        }
                        LmdAccountRegisterDialog.this.dismiss();
                    }

                    @Override
                    public void onFailed(int code, String message) {

                    }
                });
            }
        };
        btnAccountCreat.setOnClickListener(createListener);

        // 验证码
        btnVerification = v.findViewById(R.id.ug_btn_verification);
        OnClickListener verificationListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block repeated taps while the request is in flight; it is
                // re-enabled on an invalid number here or by SetUserInfo on failure.
                btnVerification.setEnabled(false);
                // 1. 获取电话号码
                _phoneNum = phoneNum.getText().toString();
                if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
                    Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
                    btnVerification.setEnabled(true);
                } else {
                    UGLoadingUtils.showLoading(_context, true);
                    UserApi.sendPhoneCode(0, _context, _phoneNum, _phonePrefix, new IApiListener() {
                        @Override
                        public void onSuccess(Object object) {
                            UGLoadingUtils.hideLoading();
                            // A cancelled java.util.Timer cannot schedule again, so any old timer
                            // is cancelled and a new one built for each countdown.
                            if (timer != null)
                                timer.cancel();
                            timer = new Timer();
                            // Zero delay and a 1000 ms period: the first tick runs immediately and
                            // shows 59s, and the tick about 60 seconds later drives _time to -1
                            // and ends the countdown.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    SetBtnverificationInfo();
                                }
                            }, 0, 1000);
                        }

                        @Override
                        public void onFailed(final int code, final String message) {
                            UGLoadingUtils.hideLoading();
                            Log.d("lmd", "sendPhoneCode" + code + message);
                            // Stops any countdown and re-enables the code button, which was
                            // disabled at the click.
                            SetUserInfo(code, message);
                        }
                    });
                }
            }
        };
        btnVerification.setOnClickListener(verificationListener);

        // 用户服务协议
        final String privacyProtocolUrl = GlobalConfig.getInstance().getUserProtocolUrl();
        TextView tvPrivacyProtocol = v.findViewById(R.id.ug_protocol_privacy);
        tvPrivacyProtocol.setClickable(true);
        tvPrivacyProtocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read once when the view is built, so later config changes do not
                // reach this link.
                ProtocolWebDialog.ShowDialog(_context, ResourceUtils.getString(_context, "R.string.ug_protocol_user"), privacyProtocolUrl);
            }
        });
    }

    @Override
    public void dismiss() {
        // Stops the ticks so no further button updates are posted after the dialog closes. Nulling
        // the timer also makes later cancel checks skip it.
        if (timer != null)
            timer.cancel();

        timer = null;
        super.dismiss();
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast. For example, a
     * valid number with an empty code reports only the code message, even if the passwords also
     * differ.
     */
    private boolean CheckCreateLmdAccountRealse() {
        // 获取账号信息判断是否为合规内容
        _phoneNum = phoneNum.getText().toString();
        _phoneVer = phoneVer.getText().toString();
        _password = password.getText().toString();
        _rePassword = rePassword.getText().toString();
        _email = email.getText().toString();
        //检查数据
        if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (_phoneVer.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11009"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!_password.equals(_rePassword)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11011"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!_email.isEmpty() && !RegulationUtil.checkEmailRealse(_email)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onBindingSuccess(final UGUser result) {
        Log.d("lmd", "绑定成功");
        // The SDK report and the caller's callback run on the thread that delivered the result;
        // only the tip dialog is moved to the UI thread below.
        SDKManager.getInstance().onBindSuccess(result.getAccountType(), result);
        _callback.onSocailChangeLoginSuccess(result);
        // _context is the Activity, so its runOnUiThread is used to build and show the dialogs.
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonTipsDialog.ResultCallBack callback = new CommonTipsDialog.ResultCallBack() {
                    @Override
                    public void clickcallback() {
                        //确认
                        LmdAccountRegisterDialog.this.dismiss();
                    }
                };
                // The title and confirm label are shared by all three tip variants; only the
                // detail text and the second button differ.
                String title = ResourceUtils.getString(_context, "R.string.ug_10304");
                String rightbtn = ResourceUtils.getString(_context, "R.string.ug_10013");
                // Value 4 gets a two-button tip whose second button moves to the email check
                // dialog; value 3 gets a single button plus a toast; any other value gets a plain
                // single-button tip.
                if (result.getDiffEmail().intValue() == 4) {
                    String detail =ResourceUtils.getString(_context, "R.string.ug_40003");
                    String leftbtn = ResourceUtils.getString(_context, "R.string.ug_110006");
                    CommonTipsDialog.ResultCallBack checkEmailCallback = new CommonTipsDialog.ResultCallBack() {
                        @Override
                        public void clickcallback() {
                            //邮箱异常，转到邮箱校验界面
                            LmdAccountCheckEmailDialog.showDialog(_context, 1, _callback);
                            // Closes this dialog after the email check dialog is shown so the user
                            // lands on the check screen.
                            LmdAccountRegisterDialog.this.dismiss();
                        }
                    };

                    CommonTipsDialog.showDialog(_context, title, detail, callback,
                            checkEmailCallback, rightbtn, leftbtn);
                } else if (result.getDiffEmail().intValue() == 3) {
                    String detail = ResourceUtils.getString(_context, "R.string.ug_40002");
                    CommonTipsDialog.showDialog(_context, title, detail, callback,
                            null, rightbtn, "");
                    // Shows the same detail text as a toast as well as in the tip.
                    Toast.makeText(_context, detail, Toast.LENGTH_SHORT).show();
                } else {
                    String detail = ResourceUtils.getString(_context, "R.string.ug_40004");
                    CommonTipsDialog.showDialog(_context, title, detail, callback,
                            null, rightbtn, "");
                }
            }
        });
    }

    @Override
    public void onBindingFailed(int errorType, int errorCode, String errorMessage) {
        Log.d("lmd", "binglmdaccount_failed:" + errorCode + errorMessage);
        SetUserInfo(errorCode, errorMessage);
    }

    /**
     * Posts to handler so it can be called from request callbacks on any thread. The button is
     * restored even when code is -1, but that code returns before any toast.
     */
    private void SetUserInfo(final int code, final String message) {
        Log.d("UGSDK", "lmd register page set.");
        handler.post(() -> {
            if (timer != null)
                timer.cancel();

            //恢复按钮
            _time = 60;
            if (btnVerification != null) {
                btnVerification.setEnabled(true);
                btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
            }
            if (code == -1) {
                return;
            }
            // Looks up a message for the code; when none is found (empty string) it falls back to
            // the raw text, e.g. code 7 with message "x" shows "errorCode:7x".
            String msg = Constants.ErrorCode.getErrorCode(code);
            if (!msg.isEmpty())
                Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
            else Toast.makeText(_context, "errorCode:" + code + message, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Called from the Timer thread on each tick; all counting and button changes happen inside the
     * posted runnable.
     */
    private void SetBtnverificationInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                _time--;
                // The counter goes 60, 59, …, 0, -1. Reaching -1 ends the countdown, resets the
                // counter to 60 and restores the button, so a value of 0 is still shown as "(0s)".
                if (_time == -1) {
                    if (timer != null)
                        timer.cancel();

                    _time = 60;
                    btnVerification.setEnabled(true);
                    btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                    btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
                } else {
                    // While counting, the button stays disabled with the grey background and shows
                    // the remaining seconds.
                    btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_11005") + "(" + _time + "s)");
                    btnVerification.setEnabled(false);
                    btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_huise"));
                }
            }
        });
    }
}
