/*
 * Shows a dialog in which the user either logs in or binds an account, using one of four modes:
 * phone with password, phone with code, email with password, or email with code. The static
 * _dialogType picks login or bind, and _custemLoginType picks the mode and which of the four input
 * layouts is visible. Each layout switch rebinds the shared EditText fields to that layout's
 * views. The submit button therefore reads whichever inputs are visible, checks them, and calls
 * UGLoginManager or UGBindingManager with this dialog as the listener, so results come back
 * through the onLogin and onBinding callbacks. Asking for a code starts a one-second Timer whose
 * ticks post button updates through handler.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import android.app.Activity;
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
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.IChanegLoginCallback;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LmdAccountLoginDialog extends BaseDialogFragment implements ILoginResultListener, IBindingResultListener {
    /**
     * Holds the last values read from the inputs; the Check methods refresh them just before each
     * request, so they reflect the visible layout at submit time.
     */
    private String _phoneNum = "";
    private String _phonePrefix;
    private String _email;
    private String _verfleCode;
    private String _password;
    /**
     * The two layouts that show a prefix spinner keep separate selected indexes, so each layout
     * restores its own choice when it is shown again.
     */
    private int _phonePreIndex_pd = 0;
    private int _phonePreIndex_vc = 0;
    /**
     * Countdown seconds for the resend button; it is reset to 60 whenever a countdown stops or the
     * layout changes.
     */
    private int _time = 60;

    /**
     * Static, so showDialog can set it before the instance exists; every instance reads the same
     * value, and dismiss puts it back to BIND.
     */
    private static int _dialogType = Constants.DialogType.BIND;
    /**
     * Starts as phone with password, which is therefore the layout shown first.
     */
    private int _custemLoginType = Constants.LmdLoginType.PHONEPWD;

    private EditText phoneNum;
    private Spinner phonePre;
    private EditText email;
    private EditText verfileCode;
    private EditText password;
    private Button btnVerification;
    private TextView btnTxtLeft;
    private TextView btnTxtRight;
    /**
     * Handler created with no Looper argument binds to the thread constructing the dialog, and the
     * timer ticks and error callbacks post UI work through it.
     */
    final Handler handler = new Handler();
    /**
     * Only this constructor creates a Timer; each countdown replaces it with a fresh one, because
     * a cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer;

    private LinearLayout phonepwd;
    private LinearLayout phonever;
    private LinearLayout emailpwd;
    private LinearLayout emailver;

    IChanegLoginCallback callback = null;

    /**
     * The fragment framework can recreate a fragment through a public no-argument constructor; an
     * instance built this way gets neither a callback nor a timer.
     */
    public LmdAccountLoginDialog() {
        callback = null;
    }

    public LmdAccountLoginDialog(Activity context, IChanegLoginCallback callback) {
        super(context);
        this.callback = callback;
        timer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from super is ignored; this dialog's own layout is inflated and returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_lmd_login_dialog, container, false);
    }

    public static void showDialog(Activity context, int loginType, IChanegLoginCallback callback) {
        // The type is stored in the static field before construction because initView reads
        // _dialogType rather than a per-instance value.
        _dialogType = loginType;
        LmdAccountLoginDialog dialog = new LmdAccountLoginDialog(context,callback);
        dialog.show(context.getFragmentManager().beginTransaction(), "LmdAccountLoginDialog");
    }

    @Override
    protected void initView(View view) {
        TextView tvTitle = view.findViewById(R.id.ug_txt_title);
        if(_dialogType==Constants.DialogType.BIND){
            tvTitle.setText(ResourceUtils.getString(_context,"R.string.ug_10021"));
        }else {
            tvTitle.setText(ResourceUtils.getString(_context,"R.string.ug_10033"));
        }

        // These lookups must run before showlinerLayoutWithType, which sets the visibility and
        // text of btnTxtLeft and btnTxtRight and rebinds inputs inside the four containers.
        btnTxtLeft = view.findViewById(R.id.ug_txt_btn_left);
        btnTxtRight = view.findViewById(R.id.ug_txt_btn_right);
        phonepwd = view.findViewById(R.id.ug_lmd_login_phone);
        phonever = view.findViewById(R.id.ug_lmd_login_phone_code);
        emailpwd = view.findViewById(R.id.ug_lmd_login_email);
        emailver = view.findViewById(R.id.ug_lmd_login_email_code);
        btnVerification = view.findViewById(R.id.ug_btn_phone_verifycode);


        // The first call shows the phone-with-password layout and binds phoneNum, password and
        // phonePre, so a submit works even before any tab is touched.
        showlinerLayoutWithType(view);

        ImageButton btnOff = view.findViewById(R.id.ug_btn_off);
        // The close button sends the user back to the register dialog with the same bind or login
        // type, then dismisses this one; for any other type nothing opens, but the dialog still
        // closes.
        btnOff.setOnClickListener(v -> {
            if(_dialogType == Constants.DialogType.BIND){
                LmdAccountRegisterDialog.showDialog(_context,callback,Constants.DialogType.BIND);
            }else if(_dialogType == Constants.DialogType.LOGIN){
                LmdAccountRegisterDialog.showDialog(_context,callback,Constants.DialogType.LOGIN);
            }
            dismiss();
        });

        Button btnCreateFun = view.findViewById(R.id.ug_btn_sendlogin);
        if(_dialogType == Constants.DialogType.BIND){
            btnCreateFun.setText(ResourceUtils.getString(_context,"R.string.ug_11013"));
        }else {
            btnCreateFun.setText(ResourceUtils.getString(_context,"R.string.ug_11012"));
        }

        // _dialogType is read at click time, not when the listener is set, so the same button
        // sends a bind or a login request depending on the static value then.
        btnCreateFun.setOnClickListener(v -> {
            if(_dialogType==Constants.DialogType.BIND){
                sendBindWithType();
            }else {
                sendLoginWithType();
            }
        });

        Button btnPhoneLogin = view.findViewById(R.id.ug_btn_phone_login);
        Button btnEmailLogin = view.findViewById(R.id.ug_btn_email_login);

        // Selecting a tab always starts from its password variant. The two buttons then swap text
        // colour and background, so the chosen tab gets black text and the other gets white text
        // on ug_btn_blue.
        btnPhoneLogin.setOnClickListener(v->{
            _custemLoginType = Constants.LmdLoginType.PHONEPWD;
            showlinerLayoutWithType(view);

            btnPhoneLogin.setTextColor(Color.parseColor("#FF000000"));
            btnPhoneLogin.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_weixuanzhong"));
            btnEmailLogin.setTextColor(Color.parseColor("#FFFFFFFF"));
            btnEmailLogin.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_blue"));

        });

        btnEmailLogin.setOnClickListener(v->{
            _custemLoginType = Constants.LmdLoginType.EMAILPWD;
            showlinerLayoutWithType(view);

            btnPhoneLogin.setTextColor(Color.parseColor("#FFffffff"));
            btnPhoneLogin.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_blue"));
            btnEmailLogin.setTextColor(Color.parseColor("#FF000000"));
            btnEmailLogin.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_weixuanzhong"));
        });

        btnTxtLeft.setClickable(true);
        btnTxtRight.setClickable(true);
        // The left link opens the reset-password dialog and keeps this one open;
        // showlinerLayoutWithType shows it only in the two password modes.
        btnTxtLeft.setOnClickListener(v -> LmdAccountReSetPwdDialog.showDialog(_context,_dialogType));
        // Toggles between the password and code variants within the current channel, for example
        // PHONEPWD to PHONEVER and back; phone and email are switched only by the tabs.
        btnTxtRight.setOnClickListener(v->{

            switch (_custemLoginType){
                case Constants.LmdLoginType.PHONEPWD:
                    _custemLoginType = Constants.LmdLoginType.PHONEVER;
                    break;
                case Constants.LmdLoginType.PHONEVER:
                    _custemLoginType = Constants.LmdLoginType.PHONEPWD;
                    break;
                case Constants.LmdLoginType.EMAILPWD:
                    _custemLoginType = Constants.LmdLoginType.EMAILVER;
                    break;
                case Constants.LmdLoginType.EMAILVER:
                    _custemLoginType = Constants.LmdLoginType.EMAILPWD;
                    break;
            }

            showlinerLayoutWithType(view);

        });

    }


    /**
     * Maps the current mode to its bind request; a mode outside the four constants sends nothing.
     */
    private void sendBindWithType(){

        switch (_custemLoginType){
            case Constants.LmdLoginType.PHONEPWD:
                BindWithPhonePWD();
                break;
            case Constants.LmdLoginType.PHONEVER:
                BindWithPhoneVer();
                break;
            case Constants.LmdLoginType.EMAILPWD:
                BindWithEmailPWD();
                break;
            case Constants.LmdLoginType.EMAILVER:
                BindWithEmailVer();
                break;
        }

    }
    /**
     * Maps the current mode to its login request, in the same way as the bind dispatch above.
     */
    private void sendLoginWithType(){

        switch (_custemLoginType){
            case Constants.LmdLoginType.PHONEPWD:
                LoginWithPhonePWD();
                break;
            case Constants.LmdLoginType.PHONEVER:
                LoginWithPhoneVer();
                break;
            case Constants.LmdLoginType.EMAILPWD:
                LoginWithEmailPWD();
                break;
            case Constants.LmdLoginType.EMAILVER:
                LoginWithEmailVer();
                break;
        }

    }

    /**
     * The loading indicator is shown only after validation passes, and the listener callbacks hide
     * it again.
     */
    private void LoginWithPhonePWD(){

        if(CheckPhonePWD()){
            UGLoadingUtils.showLoading(_context);
            // _phonePrefix comes from whichever prefix spinner was last bound or selected, not
            // from a fresh read at submit time.
            UGLoginManager.getInstance().LmdLoginWithPhonePWD(_context,_phonePrefix,_phoneNum,_password,this);
        }

    }
    private void BindWithPhonePWD(){
        if(CheckPhonePWD()){
            UGLoadingUtils.showLoading(_context);
            UGBindingManager.getInstance().LmdBindWithPhonePWD(_context,_phonePrefix,_phoneNum,_password,this);
        }
    }

    /**
     * Reads the visible phone and password inputs into the fields, then validates them. It returns
     * false after showing a toast for the first failed rule, so only one message appears per
     * attempt.
     */
    private boolean CheckPhonePWD(){

        _phoneNum = phoneNum.getText().toString();
        _password = password.getText().toString();

        if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Accepts lengths 6 through 16 inclusive: a 5-character password is rejected, 6 and 16
        // pass, and 17 is rejected.
        if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }


    /**
     * Sends the phone-and-code login request once CheckPhoneVer passes, with this dialog as the
     * result listener.
     */
    private void LoginWithPhoneVer(){

        if(CheckPhoneVer()){
            UGLoginManager.getInstance().LmdLoginWithPhoneVer(_context,_phonePrefix,_phoneNum,_verfleCode,this);
        }

    }

    private void BindWithPhoneVer(){

        if(CheckPhoneVer()){
            UGLoadingUtils.showLoading(_context);
            UGBindingManager.getInstance().LmdBindWithPhoneVer(_context,_phonePrefix,_phoneNum,_verfleCode,this);
        }

    }

    /**
     * Only emptiness is checked for the code; its format and correctness are left to the server
     * request.
     */
    private boolean CheckPhoneVer(){
        _phoneNum = phoneNum.getText().toString();
        _verfleCode = verfileCode.getText().toString();

        if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        }

        // A code of only spaces is not empty, so it passes this check.
        if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10025"), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    /**
     * Uses the email and password read by CheckEmailPWD; no phone prefix is involved in email
     * modes.
     */
    private void LoginWithEmailPWD(){

        if(CheckEmailPWD()){
            UGLoadingUtils.showLoading(_context);
            UGLoginManager.getInstance().LmdLoginWithEmailPWD(_context,_email,_password,this);
        }

    }


    private void BindWithEmailPWD(){
        if(CheckEmailPWD()){
            UGLoadingUtils.showLoading(_context);
            UGBindingManager.getInstance().LmdBindWithEmailPWD(_context,_email,_password,this);
        }
    }

    /**
     * Same rules as the phone check, with the email format test in place of the phone test and the
     * same 6 to 16 password range.
     */
    private boolean CheckEmailPWD(){

        _email = email.getText().toString();
        _password = password.getText().toString();

        if (!RegulationUtil.checkEmailRealse(_email)) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11008"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    /**
     * Sends the email-and-code login request after CheckEmailVer passes, with this dialog as the
     * listener.
     */
    private void LoginWithEmailVer(){
        if(CheckEmailVer()){
            UGLoadingUtils.showLoading(_context);
            UGLoginManager.getInstance().LmdLoginWithEmailVer(_context,_email,_verfleCode,this);
        }

    }

    private void BindWithEmailVer(){
        if(CheckEmailVer()){
            UGLoadingUtils.showLoading(_context);
            UGBindingManager.getInstance().LmdBindWithEmailVer(_context,_email,_verfleCode,this);
        }

    }

    /**
     * Like CheckPhoneVer, it rejects a bad email format first and then only an empty code.
     */
    private boolean CheckEmailVer(){

        _email = email.getText().toString();
        _verfleCode = verfileCode.getText().toString();

        if (!RegulationUtil.checkEmailRealse(_email)) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11008"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10025"), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Exactly one of the four containers is visible for any of the four mode values. Reflashview
     * then rebinds the shared input fields to the views inside that container.
     */
    private void showlinerLayoutWithType(View view){

        phonepwd.setVisibility(_custemLoginType==Constants.LmdLoginType.PHONEPWD?View.VISIBLE:View.GONE);
        phonever.setVisibility(_custemLoginType==Constants.LmdLoginType.PHONEVER?View.VISIBLE:View.GONE);
        emailpwd.setVisibility(_custemLoginType==Constants.LmdLoginType.EMAILPWD?View.VISIBLE:View.GONE);
        emailver.setVisibility(_custemLoginType==Constants.LmdLoginType.EMAILVER?View.VISIBLE:View.GONE);
        btnTxtLeft.setVisibility(_custemLoginType==Constants.LmdLoginType.PHONEPWD||_custemLoginType==Constants.LmdLoginType.EMAILPWD?View.VISIBLE:View.GONE);

        Reflashview(view);
    }

    private void Reflashview(View view){
        // Switching layouts stops any running countdown and resets the seconds, so a tick from the
        // previous layout's button does not keep updating the new one.
        _time = 60;
        // cancel does not null the field, so later code that checks for null still sees the
        // cancelled timer; a new Timer is created only when a code is sent successfully.
        timer.cancel();
        switch (_custemLoginType){
            case Constants.LmdLoginType.PHONEPWD:
                // The right link's text names the mode it will switch to, with one string for each
                // of the four modes.
                btnTxtRight.setText(ResourceUtils.getString(_context,"R.string.ug_11014"));
                ReflashPhonePWD(view);
                break;
            case Constants.LmdLoginType.PHONEVER:
                btnTxtRight.setText(ResourceUtils.getString(_context,"R.string.ug_11015"));
                ReflashPhoneVer(view);
                break;
            case Constants.LmdLoginType.EMAILPWD:
                btnTxtRight.setText(ResourceUtils.getString(_context,"R.string.ug_11016"));
                ReflashEmailPWD(view);
                break;
            case Constants.LmdLoginType.EMAILVER:
                btnTxtRight.setText(ResourceUtils.getString(_context,"R.string.ug_11017"));
                ReflashEmailVer(view);
                break;
        }
    }


    /**
     * Rebuilds the prefix spinner each time this layout is shown. _phonePrefix is set from the
     * saved index before the adapter is attached, so it holds a valid value even if no selection
     * event fires.
     */
    private void ReflashPhonePWD(View view){

        phonePre = view.findViewById(R.id.ug_phone_Pre_10);
        String[] _phonepres = GlobalConfig.getInstance().getPhonePrefixs();
        _phonePrefix = _phonepres[_phonePreIndex_pd];
        ArrayAdapter<String> prefixAdapter = new ArrayAdapter<String>(_context, R.layout.spinner_item, _phonepres);
        prefixAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
        phonePre.setAdapter(prefixAdapter);
        // Selecting an item updates both the remembered index and the prefix string used by later
        // requests.
        phonePre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("lmd", "pos:" + position);
                _phonePreIndex_pd = position;
                _phonePrefix = _phonepres[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the previous selection, so switching away and back keeps the user's chosen
        // prefix.
        phonePre.setSelection(_phonePreIndex_pd);

        phoneNum = view.findViewById(R.id.ug_phone_num_10);
        password = view.findViewById(R.id.ug_phone_password_10);

    }

    /**
     * Does the same as ReflashPhonePWD but for the code layout, with its own spinner and index. It
     * also resets the send-code button to its enabled default look.
     */
    private void ReflashPhoneVer(View view){

        phonePre = view.findViewById(R.id.ug_phone_Pre_11);
        String[] _phonepres = GlobalConfig.getInstance().getPhonePrefixs();
        _phonePrefix = _phonepres[_phonePreIndex_vc];
        ArrayAdapter<String> prefixAdapter = new ArrayAdapter<String>(_context, R.layout.spinner_item, _phonepres);
        prefixAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
        phonePre.setAdapter(prefixAdapter);
        phonePre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("lmd", "pos:" + position);
                _phonePreIndex_vc = position;
                _phonePrefix = _phonepres[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        phonePre.setSelection(_phonePreIndex_vc);

        phoneNum = view.findViewById(R.id.ug_phone_num_11);
        verfileCode = view.findViewById(R.id.ug_edit_phone_verifycode);
        // btnVerification is reassigned here and in ReflashEmailVer, so the countdown and error
        // handling always act on the button of the current code layout.
        btnVerification = view.findViewById(R.id.ug_btn_phone_verifycode);
        btnVerification.setEnabled(true);
        btnVerification.setText(ResourceUtils.getString(_context,"R.string.ug_10029"));
        btnVerification.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_chengse"));
        // The button is disabled at once to block repeated taps while the request is pending, and
        // re-enabled if validation fails.
        btnVerification.setOnClickListener(v -> {
            btnVerification.setEnabled(false);
            _phoneNum = phoneNum.getText().toString();
            if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11007"), Toast.LENGTH_SHORT).show();
                btnVerification.setEnabled(true);
                return;
            }
            UGLoadingUtils.showLoading(_context, true);
            // On success a new Timer ticks immediately and then every 1000 ms; on failure
            // SetUserInfo restores the button and shows the error.
            UserApi.sendPhoneCode(0,_context, _phoneNum,_phonePrefix, new IApiListener() {
                @Override
                public void onSuccess(Object object) {
                    UGLoadingUtils.hideLoading();
                    timer = new Timer();
                    timer.schedule(new TimerTask() //使用timer的schedule方法
                    {
                        public void run() {
                            SetBtnverificationInfo();
                        }

                    }, 0, 1000);

                }

                @Override
                public void onFailed(int errorCode, String message) {
                    UGLoadingUtils.hideLoading();
                    Log.d("lmd", "sendPhoneCode" + errorCode + message);
                    SetUserInfo(errorCode,message);
                }
            });

        });

    }

    /**
     * The email-with-password layout has no spinner or code button, so only the two inputs are
     * rebound.
     */
    private void ReflashEmailPWD(View view){
        email = view.findViewById(R.id.ug_edit_email_20);
        password = view.findViewById(R.id.ug_edit_email_password);
    }

    /**
     * Mirrors the phone code layout: the button is reset to its default enabled look and sends an
     * email code after the address passes the format check.
     */
    private void ReflashEmailVer(View view){

        email = view.findViewById(R.id.ug_edit_email_21);
        verfileCode = view.findViewById(R.id.ug_edit_email_verifycode);
        btnVerification = view.findViewById(R.id.ug_btn_email_verifycode);
        btnVerification.setEnabled(true);
        btnVerification.setText(ResourceUtils.getString(_context,"R.string.ug_10029"));
        btnVerification.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_chengse"));
        btnVerification.setOnClickListener(v -> {
            btnVerification.setEnabled(false);
            _email = email.getText().toString();
            if (!RegulationUtil.checkEmailRealse(_email)) {
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11008"), Toast.LENGTH_SHORT).show();
                btnVerification.setEnabled(true);
                return;
            }
            UGLoadingUtils.showLoading(_context, true);

            // Success starts the same one-second countdown as the phone flow; failure goes through
            // SetUserInfo, which cancels any countdown and re-enables the button.
            UserApi.sendEmailCodeForLogin(0, _context, _email, new IApiListener() {
                @Override
                public void onSuccess(Object object) {
                    UGLoadingUtils.hideLoading();

                    timer = new Timer();
                    timer.schedule(new TimerTask() //使用timer的schedule方法
                    {
                        public void run() {
                            SetBtnverificationInfo();
                        }

                    }, 0, 1000);

                }

                @Override
                public void onFailed(int errorCode, String message) {
                    UGLoadingUtils.hideLoading();
                    Log.d("lmd", "sendemailCode" + errorCode + message);
                    SetUserInfo(errorCode,message);
                }
            });

        });
    }

    /**
     * Validates all four inputs at once. Phone, code and a 6 to 16 character password are
     * required, while the email may be empty but must pass the format check when given.
     */
    private boolean CheckCreateLmdAccountRealse() {
        _phoneNum = phoneNum.getText().toString();
        _verfleCode = verfileCode.getText().toString();
        _password = password.getText().toString();
        _email = email.getText().toString();

        if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11009"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!_email.isEmpty() && !RegulationUtil.checkEmailRealse(_email)) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11008"), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void dismiss() {
        // Resets the shared static type so an instance created without showDialog sees BIND. The
        // timer is then cancelled and dropped so no further ticks post to this dialog's views.
        _dialogType = Constants.DialogType.BIND;
        if (timer != null)
            timer.cancel();

        timer = null;

        super.dismiss();
    }

    @Override
    public void onLoginSuccess(UGUser ugUser) {

        UGLoadingUtils.hideLoading();
        // The SDK manager is told of the changed login before the caller's callback runs; the
        // dialog is then dismissed.
        SDKManager.getInstance().onChangeLoginSuccess(ugUser.getAccountType(),ugUser,_context);
        callback.onSocailChangeLoginSuccess(ugUser);
        dismiss();

    }

    @Override
    public void onBindingSuccess(UGUser ugUser) {

        UGLoadingUtils.hideLoading();
        Log.d("lmd","绑定成功");
        // A successful bind reports the user through the same callback method as a login, but it
        // does not notify SDKManager.
        callback.onSocailChangeLoginSuccess(ugUser);
        dismiss();
    }

    @Override
    public void onBindingFailed(int type, int errorCode, String msg) {

        UGLoadingUtils.hideLoading();
        Log.d("lmd","绑定失败："+errorCode+"|"+msg);
        // Bind and login failures share SetUserInfo, which also resets the code button and
        // countdown.
        SetUserInfo(errorCode,msg);

    }

    @Override
    public void onLoginFailed(int codeId, String msg) {

        UGLoadingUtils.hideLoading();
        Log.d("lmd","登陆失败："+codeId+"|"+msg);
        SetUserInfo(codeId,msg);

    }

    /**
     * The work is posted through handler so the view updates run on the handler's thread whatever
     * thread delivered the failure. It stops the countdown and restores the button if one is
     * bound.
     */
    private void SetUserInfo(int errorCode,String msg) {
        handler.post(() -> {
            if (timer != null)
                timer.cancel();
            _time = 60;

            if (btnVerification != null) {
                btnVerification.setEnabled(true);
                btnVerification.setText(ResourceUtils.getString(_context,"R.string.ug_10029"));
                btnVerification.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_chengse"));
            }

            // When the error code has no mapped message, a generic string is shown with the
            // numeric code appended, for example ",error code:" followed by the code.
            String errormsg = Constants.ErrorCode.getErrorCode(errorCode);
            if (!errormsg.isEmpty()) {
                Toast.makeText(_context, errormsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_40014")+",error code:"+errorCode, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Each timer tick posts one decrement. Starting from 60, the first tick shows 59s, the
     * sixtieth shows 0s, and the sixty-first reaches -1, which cancels the timer, resets _time to
     * 60 and re-enables the button, about 60 seconds after the code was sent.
     */
    private void SetBtnverificationInfo() {
        handler.post(() -> {
            _time = _time - 1;
            if (_time == -1) {
                if (timer != null)
                    timer.cancel();
                _time = 60;
                //获取验证码按钮文字及样式
                btnVerification.setEnabled(true);
                btnVerification.setText(ResourceUtils.getString(_context,"R.string.ug_10029"));
                btnVerification.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_chengse"));
            } else {
                btnVerification.setText(ResourceUtils.getString(_context,"R.string.ug_11005")+"(" + _time + "s)");
                btnVerification.setEnabled(false);
                btnVerification.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_huise"));
            }
        });
    }

}
