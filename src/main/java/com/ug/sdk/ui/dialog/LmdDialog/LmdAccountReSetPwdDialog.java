/*
 * Presents a password-reset dialog with two panels: one for a phone number with a country prefix,
 * and one for an email address. Two tab buttons switch between them by setting _resetType. Each
 * panel's send-code button first asks LmdAccountResetPWDManager whether the account exists, then
 * requests a code and starts a one-second countdown on the button. The reset button validates the
 * visible panel and submits it, dismissing the dialog on success. Both panels share the same
 * input, button and Timer fields, so every switch rebinds them and stops any countdown; every
 * request failure goes through SetUserInfo.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.RegulationUtil;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.resetpwd.IResetPWDCallback;
import com.ug.sdk.service.resetpwd.LmdAccountResetPWDManager;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LmdAccountReSetPwdDialog extends BaseDialogFragment {

    private LinearLayout emailReset;
    private LinearLayout phoneReset;
    /**
     * Chooses which panel is visible and which validation and request sendResetPWD uses; the
     * dialog starts on the phone panel.
     */
    private int _resetType = Constants.ResetPWDType.PHONE;
    private Spinner phonePre;
    /**
     * Spinner position kept across panel switches, so rebinding the spinner restores the earlier
     * prefix choice.
     */
    private int _phonePreIndex = 0;
    private EditText email;
    private EditText phoneNum;
    /**
     * These view fields are reassigned by ReflashPhoneView or ReflashEmailView to the views of the
     * panel being shown, so after each switch they refer to the active panel.
     */
    private EditText verfileCode;
    private Button btnSendVerfile;
    private EditText password;
    private EditText rePassword;
    /**
     * Values copied out of the inputs by the send-code handlers and the Check methods, then passed
     * to the manager calls.
     */
    private String _phonePrefix;
    private String _phoneNum;
    private String _verfleCode;
    private String _password;
    private String _rePassword;
    private String _email;
    /**
     * Drives the countdown. A cancelled java.util.Timer cannot be rescheduled, so each successful
     * code request creates a new one. It stays null when the no-argument constructor is used,
     * which is why every use checks for null.
     */
    private Timer timer;
    private int _time = 60;
    /**
     * Bound to the Looper of the thread that constructs the dialog; Timer ticks and request
     * callbacks post their view updates through it.
     */
    final Handler handler = new Handler();
    
    public LmdAccountReSetPwdDialog() {
    }

    public LmdAccountReSetPwdDialog(Activity context) {
        super(context);

        this.timer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_lmd_change_password_dialog, container, false);
    }

    /**
     * Shows a new dialog under the tag LmdAccountReSetPwdDialog, then tells SDKManager whether
     * this is bind mode, true only when type equals Constants.DialogType.BIND.
     */
    public static void showDialog(Activity context, int type) {
        LmdAccountReSetPwdDialog dialog = new LmdAccountReSetPwdDialog(context);
        FragmentTransaction fragmentTransaction = context.getFragmentManager().beginTransaction();
        dialog.show(fragmentTransaction, "LmdAccountReSetPwdDialog");

        SDKManager.getInstance().SetBinding(type == Constants.DialogType.BIND);
    }

    @Override
    protected void initView(View root_view) {
        // Both panels must be found before showlinerLayoutWithType, which toggles their visibility
        // and binds the shared fields.
        phoneReset = root_view.findViewById(R.id.ug_phone);
        emailReset = root_view.findViewById(R.id.ug_email);
        showlinerLayoutWithType(root_view);

        ImageButton btn_off = root_view.findViewById(R.id.ug_btn_off);
        btn_off.setOnClickListener(v -> dismiss());

        Button btn_reset = root_view.findViewById(R.id.ug_btn_reset);
        btn_reset.setOnClickListener(v -> sendResetPWD());

        Button btnPhoneReset = root_view.findViewById(R.id.ug_btn_phone_reset);
        Button btnEmailReset = root_view.findViewById(R.id.ug_btn_email_reset);

        // The type is set first so that showlinerLayoutWithType shows the matching panel, rebinds
        // the fields and stops any countdown. The two tab buttons then swap text colours and
        // backgrounds, with the chosen tab getting black text; the email handler below mirrors
        // this.
        btnPhoneReset.setOnClickListener(v -> {
            _resetType = Constants.ResetPWDType.PHONE;
            showlinerLayoutWithType(root_view);

            btnPhoneReset.setTextColor(Color.parseColor("#FF000000"));
            btnPhoneReset.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_weixuanzhong"));

            btnEmailReset.setTextColor(Color.parseColor("#FFFFFFFF"));
            btnEmailReset.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_blue"));
        });

        btnEmailReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _resetType = Constants.ResetPWDType.EMAIL;
                showlinerLayoutWithType(root_view);

                btnPhoneReset.setTextColor(Color.parseColor("#FFffffff"));
                btnPhoneReset.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_blue"));
                btnEmailReset.setTextColor(Color.parseColor("#FF000000"));
                btnEmailReset.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_weixuanzhong"));
            }
        });
    }

    /**
     * Validates the active panel and submits only if every check passes. Success hides the loading
     * indicator and closes the dialog; failure hides it and reports through SetUserInfo. The phone
     * request also carries the selected prefix.
     */
    private void sendResetPWD(){
        if (_resetType == Constants.ResetPWDType.PHONE){
            if (!CheckResetPhone())
                return;

            UGLoadingUtils.showLoading(_context);
            LmdAccountResetPWDManager.getInstance().resetLmdAccountWithPhonePwd(0, _context, _phonePrefix, _phoneNum, _verfleCode, _password, _rePassword, new IResetPWDCallback() {
                @Override
                public void onResetPWDSuccess(String userInfo) {
                    UGLoadingUtils.hideLoading();
                    dismiss();
                }

                @Override
                public void onResetPWDFailed(int code, String errorMsg) {
                    UGLoadingUtils.hideLoading();
                    SetUserInfo(code, errorMsg);
                }
            });
        }
        else{
            if (!CheckResetEmail())
                return;

            UGLoadingUtils.showLoading(_context);
            LmdAccountResetPWDManager.getInstance().resetLmdAccountWithEmailPwd(0, _context, _email, _verfleCode, _password, _rePassword, new IResetPWDCallback() {
                @Override
                public void onResetPWDSuccess(String userInfo) {
                    UGLoadingUtils.hideLoading();
                    dismiss();
                }

                @Override
                public void onResetPWDFailed(int code, String errorMsg) {
                    UGLoadingUtils.hideLoading();
                    SetUserInfo(code, errorMsg);
                }
            });
        }
    }

    /**
     * Shows exactly one panel for the current _resetType, then rebinds the shared views;
     * phoneReset and emailReset must already be set.
     */
    public void showlinerLayoutWithType(View root_view){
        phoneReset.setVisibility(_resetType == Constants.ResetPWDType.PHONE ? View.VISIBLE : View.GONE);
        emailReset.setVisibility(_resetType == Constants.ResetPWDType.EMAIL? View.VISIBLE: View.GONE);

        ReflashView(root_view);
    }

    /**
     * Stops any countdown and resets _time before rebinding, so a countdown started on one panel
     * does not relabel the other panel's button.
     */
    private void ReflashView(View view){
        if (timer != null)
            timer.cancel();
        _time = 60;

        switch (_resetType)
        {
            case Constants.ResetPWDType.PHONE:
                ReflashPhoneView(view);
                break;
            case Constants.ResetPWDType.EMAIL:
                ReflashEmailView(view);
                break;
        }
    }

    /**
     * Binds the spinner to GlobalConfig's prefix list and the shared fields to the phone panel,
     * and restores the send-code button. _phonePrefix is read directly at _phonePreIndex, so it
     * has a value before the listener fires; the list must have an entry at that index.
     */
    private void ReflashPhoneView(View view){
            phonePre = view.findViewById(R.id.ug_spiner_phone);
            final String[] _phonepres = GlobalConfig.getInstance().getPhonePrefixs();
            _phonePrefix = _phonepres[_phonePreIndex];
            ArrayAdapter<String> _spinPhone = new ArrayAdapter<>(_context, R.layout.spinner_item, _phonepres);
            _spinPhone.setDropDownViewResource(R.layout.dropdown_stytle);
            phonePre.setAdapter(_spinPhone);

            phonePre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    _phonePreIndex = position;
                    _phonePrefix = _phonepres[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            phonePre.setSelection(_phonePreIndex);

            phoneNum = view.findViewById(R.id.ug_edit_phonenum);
            verfileCode = view.findViewById(R.id.ug_edit_phone_verification);
            password = view.findViewById(R.id.ug_phone_password);
            rePassword = view.findViewById(R.id.ug_edit_phone_repwd);

            btnSendVerfile = view.findViewById(R.id.ug_btn_phone_verification);
            btnSendVerfile.setEnabled(true);
            btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
            btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
            // Disables the button at once so repeated taps cannot start parallel requests. It is
            // re-enabled on an invalid number, or by SetUserInfo when a request fails.
            btnSendVerfile.setOnClickListener((v) -> {
                btnSendVerfile.setEnabled(false);

                _phoneNum = phoneNum.getText().toString();

                if (!RegulationUtil.checkPhoneRealse(_phoneNum)){
                    Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
                    btnSendVerfile.setEnabled(true);
                    return;
                }

                UGLoadingUtils.showLoading(_context, true);
                // Checks that an account exists for this prefix and number, with the email left
                // empty. The loading indicator stays up until sendPhonecode or the failure branch
                // hides it.
                LmdAccountResetPWDManager.getInstance().checkLmdAccountExist(0, _context,1, _phonePrefix, _phoneNum, "", new IResetPWDCallback() {
                    @Override
                    public void onResetPWDSuccess(String userInfo) {
                        sendPhonecode();
                    }

                    @Override
                    public void onResetPWDFailed(int code, String errorMsg) {
                        Log.d("lmd", "sendPhoneCode" + code + errorMsg);
                        UGLoadingUtils.hideLoading();
                        SetUserInfo(code, errorMsg);
                    }
                });
            });
    }

    /**
     * Requests a code for the stored prefix and number. On success it starts a fresh Timer that
     * fires immediately and then every 1000 ms, with each tick calling SetBtnverificationInfo.
     */
    private void sendPhonecode(){
        LmdAccountResetPWDManager.getInstance().sendPhoneCode(0, _context, _phonePrefix, _phoneNum, new IResetPWDCallback() {
            @Override
            public void onResetPWDSuccess(String userInfo) {
                UGLoadingUtils.hideLoading();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SetBtnverificationInfo();
                    }
                }, 0, 1000);
            }

            @Override
            public void onResetPWDFailed(int code, String errorMsg) {
                UGLoadingUtils.hideLoading();
                SetUserInfo(code, errorMsg);
            }
        });
    }

    /**
     * Email counterpart of ReflashPhoneView: binds the shared fields to the email panel and
     * restores the send-code button. Its requests show no loading indicator.
     */
    private void ReflashEmailView(View view){
        email = view.findViewById(R.id.ug_edit_email);
        verfileCode = view.findViewById(R.id.ug_edit_email_verification);
        password = view.findViewById(R.id.ug_email_password);
        rePassword = view.findViewById(R.id.ug_edit_email_repwd);

        btnSendVerfile = view.findViewById(R.id.ug_btn_email_verification);
        btnSendVerfile.setEnabled(true);
        btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
        btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
        btnSendVerfile.setOnClickListener((View v) -> {
            btnSendVerfile.setEnabled(false);

            _email = email.getText().toString();

            if (!RegulationUtil.checkEmailRealse(_email)){
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
                btnSendVerfile.setEnabled(true);
                return;
            }

            // Passes an empty prefix and number along with the address, and chains to
            // sendEmailCode once the account check succeeds.
            LmdAccountResetPWDManager.getInstance().checkLmdAccountExist(0, _context,2, "", "", _email, new IResetPWDCallback() {
                @Override
                public void onResetPWDSuccess(String userInfo) {
                    sendEmailCode();
                }

                @Override
                public void onResetPWDFailed(int code, String errorMsg) {
                    SetUserInfo(code, errorMsg);
                }
            });
        });
    }

    private void sendEmailCode(){
        LmdAccountResetPWDManager.getInstance().sendEmailCode(0, _context, _email, new IResetPWDCallback() {
            @Override
            public void onResetPWDSuccess(String userInfo) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SetBtnverificationInfo();
                    }
                }, 0, 1000);
            }

            @Override
            public void onResetPWDFailed(int code, String errorMsg) {
                SetUserInfo(code, errorMsg);
            }
        });
    }

    /**
     * Copies all four inputs, then checks in this order: number format, non-empty code, password
     * length from 6 to 16 inclusive, and matching confirmation. The first failure toasts and
     * returns false; for example, a 5-character password stops at the length check even if both
     * entries match.
     */
    private boolean CheckResetPhone(){
        _phoneNum = phoneNum.getText().toString();
        _verfleCode = verfileCode.getText().toString();
        _password = password.getText().toString();
        _rePassword = rePassword.getText().toString();

        if (!RegulationUtil.checkPhoneRealse(_phoneNum)){
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11009"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!_password.equals(_rePassword)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11011"), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Same checks as CheckResetPhone, except that the email format is tested last.
     */
    private boolean CheckResetEmail(){
        _email = email.getText().toString();
        _verfleCode = verfileCode.getText().toString();
        _password = password.getText().toString();
        _rePassword = rePassword.getText().toString();

        if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11009"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!_password.equals(_rePassword)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11011"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!RegulationUtil.checkEmailRealse(_email)){
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Cancels the countdown before closing so that no further ticks post updates for a dismissed
     * dialog. Setting timer to null turns later guarded cancels into no-ops.
     */
    @Override
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        super.dismiss();
    }

    /**
     * Posts to the handler so view changes run on its thread whichever thread the callback arrives
     * on. It stops the countdown, restores the send-code button if one is bound, and toasts the
     * text Constants.ErrorCode gives for the code. If that text is empty, the code and raw message
     * are joined instead: code 500 with message busy shows errorCode:500busy.
     */
    private void SetUserInfo(int code, String errorMsg){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.cancel();
                }
                _time = 60;

                if (btnSendVerfile != null){
                    btnSendVerfile.setEnabled(true);
                    btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
                }

                String subError = Constants.ErrorCode.getErrorCode(code);
                if (!subError.isEmpty()) {
                    Toast.makeText(_context, subError, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_context, "errorCode:" + code + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs one countdown step on the handler's thread. Because the first tick fires at once, the
     * button reads 59s first and 0s after sixty ticks. The sixty-first tick takes _time to -1,
     * cancels the timer, resets _time to 60 and re-enables the button.
     */
    private void SetBtnverificationInfo(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                _time -= 1;
                if (_time == -1) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    _time = 60;

                    btnSendVerfile.setEnabled(true);
                    btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
                } else {
                    btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_11005") + "(" + _time + "s)");
                    btnSendVerfile.setEnabled(false);
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_huise"));
                }
            }
        });
    }
}
