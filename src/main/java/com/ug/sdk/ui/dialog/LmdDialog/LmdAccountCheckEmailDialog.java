/*
 * Verifies an email address by code in one of two modes held in the static _dialogType. Mode 1
 * uses the logged-in user's stored email, and mode 2 uses an address typed by the user. The send
 * button requests a code, then a Timer ticks every second into SetUserInfo on the handler to run a
 * 60-second countdown on that button. The right button submits email and code to
 * VerifyLmdAccountEmail. Success marks the email verified, stores the user, calls the callback and
 * dismisses. ReflashView must run after every mode change so the code field and send button fields
 * point at the visible section.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.RegulationUtil;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.IChanegLoginCallback;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LmdAccountCheckEmailDialog extends BaseDialogFragment {
    private TextView txtTitle;
    // 1: verify the bound email, 2: bind a new email
    private static int _dialogType = 1;
    private String _email;
    private String _verfilecode;
    private LinearLayout emailCheck;
    private LinearLayout emailAdd;
    private EditText email;
    private EditText verfileCode;
    private Button btnSendVerfile;
    private Button btnleft;
    /**
     * Seconds left on the send button countdown. SetUserInfo and ReSetVerfile set it back to 60.
     */
    private int _time=60;
    /**
     * Replaced by a new Timer on each send result. dismiss cancels the current one.
     */
    private Timer timer;

    final Handler handler = new Handler();

    /**
     * A dialog recreated through this constructor has a null callback and a null timer.
     */
    public LmdAccountCheckEmailDialog() {
        // 默认创建构造函数
        callback = null;
    }

    public LmdAccountCheckEmailDialog(Activity activity,final IChanegLoginCallback _callback) {
        super(activity);
        callback = _callback;
        timer = new Timer();
    }

    private final IChanegLoginCallback callback;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.ug_layout_check_email_dialog, container, false);
    }

    public static void showDialog(Activity activity, final int dialogType, final IChanegLoginCallback _callback) {
        _dialogType = dialogType;
        LmdAccountCheckEmailDialog dialog = new LmdAccountCheckEmailDialog(activity,_callback);
        dialog.show(activity.getFragmentManager().beginTransaction(), "LmdAccountCheckEmailDialog");

    }

    @Override
    protected void initView(View view) {
        ImageButton btnClose = view.findViewById(R.id.ug_btn_off);

        btnClose.setOnClickListener(v -> dismiss());
        txtTitle = view.findViewById(R.id.ug_email_title);
        // The title is chosen from the mode set by showDialog. The left button handler keeps it in
        // step afterwards.
        if (_dialogType == 1 ){
            txtTitle.setText(ResourceUtils.getString(_context,"R.string.ug_10081"));
        }else {
            txtTitle.setText(ResourceUtils.getString(_context,"R.string.ug_10084"));
        }

        emailCheck = view.findViewById(R.id.lmd_emailCheck);
        emailAdd = view.findViewById(R.id.ug_emailAdd);

        showlinerLayoutWithType(view);

        btnleft = view.findViewById(R.id.ug_btn_left);
        // Flips the mode, swaps the title and this button's own label, then shows the other
        // section and rebinds the send button and code field to it.
        btnleft.setOnClickListener(v -> {
            if (_dialogType == 1){
                _dialogType = 2;
                txtTitle.setText(ResourceUtils.getString(_context,"R.string.ug_10084"));
            }else {
                _dialogType = 1;
                txtTitle.setText(ResourceUtils.getString(_context,"R.string.ug_10081"));
            }

            if (_dialogType == 2){
                btnleft.setText(ResourceUtils.getString(_context,"R.string.ug_10075"));
            }else {
                btnleft.setText(ResourceUtils.getString(_context,"R.string.ug_10084"));
            }
            showlinerLayoutWithType(view);
        });

        email = view.findViewById(R.id.ug_edit_email);

        // At open the left button is hidden in mode 2, so it can only be used by dialogs that
        // start in mode 1.
        btnleft.setVisibility(_dialogType==2?View.GONE:View.VISIBLE);

        Button mBtnRight = view.findViewById(R.id.ug_btn_right);
        if (_dialogType == 1 ){
            mBtnRight.setText(ResourceUtils.getString(_context,"R.string.ug_10081"));
        }else {
            mBtnRight.setText(ResourceUtils.getString(_context,"R.string.ug_10013"));
        }

        mBtnRight.setOnClickListener(v ->
        {
            // 验证邮箱和验证码信息。
            UGUser user = SDKManager.getInstance().getLoginedUser();
            // Reads whichever code field ReflashView bound last, matching the visible section.
            _verfilecode = verfileCode.getText().toString();
            if (_dialogType == 1 ) {
                _email = user.getEmail();
            }else {
                _email = email.getText().toString();
            }
            if (!RegulationUtil.checkEmailRealse(_email)){
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11008") , Toast.LENGTH_SHORT).show();
                return;
            }
            // Codes shorter than four characters are rejected. For example "123" fails while
            // "1234" passes on to the server.
            if (_verfilecode.isEmpty()||_verfilecode.length()<4){
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11009") , Toast.LENGTH_SHORT).show();
                return;
            }


            UserApi.VerifyLmdAccountEmail(1,_context,
                    user.getUid(), _email,_verfilecode,new IApiListener<String>() {
                        @Override
                        public void onSuccess(String response) {

                            UGUser user = SDKManager.getInstance().getLoginedUser();
                            user.setEmailVerified(1);
                            // Only mode 2 replaces the stored email. Mode 1 only marks the
                            // existing address verified.
                            if (_dialogType == 2 ){
                                user.setEmail(_email);
                            }
                            UserStore.getInstance().saveLoginedUser(user);

                            callback.onSocailChangeLoginSuccess(user);
                            dismiss();
                        }

                        @Override
                        public void onFailed(int status, String msg) {
                            Log.d("lmd", ("sendPhoneCode" + status + msg));
                            // Failure goes through SetUserInfo's non-zero branch. It cancels the
                            // timer, resets the countdown, enables the send button again and shows
                            // the error toast.
                            SetUserInfo(status,msg);
                        }
                    });
        });
    }

    /**
     * Exactly one of the two sections is visible for a given mode. The rebinding then follows that
     * mode.
     */
    public void showlinerLayoutWithType(View view)
    {
        emailCheck.setVisibility(_dialogType == 1 ? View.VISIBLE : View.GONE);
        emailAdd.setVisibility(_dialogType == 2 ? View.VISIBLE : View.GONE);

        ReflashView(view);
    }

    /**
     * Points verfileCode and btnSendVerfile at the views of the current section, attaches the send
     * listener and resets that button's countdown look.
     */
    private void ReflashView(View view)
    {
        if (_dialogType == 1 ){
            verfileCode = view.findViewById(R.id.ug_edit_verification);
            btnSendVerfile = view.findViewById(R.id.ug_btn_verification);

        }else {
            email = view.findViewById(R.id.ug_edit_email);
            verfileCode = view.findViewById(R.id.ug_edit_check_verification);
            btnSendVerfile = view.findViewById(R.id.ug_btn_check_verification);
        }

        btnSendVerfile.setOnClickListener(v -> {
            // Disabled at once to block repeated sends. An invalid email enables it again below,
            // and SetUserInfo does so when the countdown ends or the request fails.
            btnSendVerfile.setEnabled(false);
            UGUser user = SDKManager.getInstance().getLoginedUser();

            if (_dialogType == 1 ) {
                _email = user.getEmail();
            }else {
                _email = email.getText().toString();
            }

            if (!RegulationUtil.checkEmailRealse(_email)){
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11008") , Toast.LENGTH_SHORT).show();
                btnSendVerfile.setEnabled(true);
                return;
            }

            UGLoadingUtils.showLoading(_context,true);

            UserApi.sendEmailCodeForLogin(0, _context, _email, new IApiListener() {
                @Override
                public void onSuccess(Object data) {
                    UGLoadingUtils.hideLoading();

                    // With delay 0 and period 1000 the first tick runs at once. _time goes from 60
                    // to 59 and the button shows 59s, and each later tick takes off one more
                    // second.
                    timer = new Timer();
                    timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            SetUserInfo(0,"");
                        }
                    }, 0,1000);
                }

                @Override
                public void onFailed(int status, String msg) {
                    UGLoadingUtils.hideLoading();
                    // The failure reaches SetUserInfo on the first immediate tick. Its non-zero
                    // branch then cancels the timer held in the field.
                    timer = new Timer();
                    timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            SetUserInfo(status,msg);
                        }
                    }, 0,1000);
                }
            });
        });

        // Resetting here means a mode switch always shows a send button that is enabled and not
        // counting down.
        ReSetVerfile();

    }

    @Override
    public void dismiss() {
        // Cancelling stops any pending ticks from posting more SetUserInfo updates once the dialog
        // is gone.
        if (timer != null){ timer.cancel(); }
        timer = null;
        super.dismiss();
    }


    /**
     * Status 0 means one countdown tick, and any other status is a send or verify failure.
     */
    private void SetUserInfo(int status, String msg) {
        handler.post(() -> {
            if (status==0) {
                _time--;
                // The reset comes at -1 rather than 0, so the button shows "0s" for one tick. With
                // a start of 60 that is the 61st tick.
                if (_time == -1)
                {
                    if (timer != null){ timer.cancel(); }
                    _time=60;
                    btnSendVerfile.setEnabled(true);
                    btnSendVerfile.setText(ResourceUtils.getString(_context,"R.string.ug_10029"));
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_chengse"));
                }
                else
                {
                    btnSendVerfile.setText(ResourceUtils.getString(_context,"R.string.ug_11005")+"("+_time+"s)");
                    btnSendVerfile.setEnabled(false);
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_huise"));
                }
            } else {
                if (timer != null){ timer.cancel(); }
                _time=60;
                btnSendVerfile.setEnabled(true);
                // Uses the same error mapping as the other dialogs, falling back to the raw code
                // followed by msg.
                String errortips = Constants.ErrorCode.getErrorCode(status);
                if (!errortips.isEmpty()) {
                    Toast.makeText(_context, errortips, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_context, "errorCode:" + status + msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Cancels any running countdown and puts the current send button back to its initial label,
     * background and enabled state.
     */
    private void ReSetVerfile() {
        handler.post(() -> {
            if (timer != null){ timer.cancel(); }
            _time=60;
            btnSendVerfile.setEnabled(true);
            btnSendVerfile.setText(ResourceUtils.getString(_context,"R.string.ug_10029"));
            btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_chengse"));
        });
    }
}
