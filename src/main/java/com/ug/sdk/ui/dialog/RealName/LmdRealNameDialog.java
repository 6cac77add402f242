/*
 * Collects a name and ID number, checks them locally, and sends them to RealNameManager for
 * real-name verification while a loading indicator shows. The result goes to the caller's listener
 * first: code 0 with the raw result on success, or the server's code and message on failure. A tip
 * dialog is then shown on the UI thread. On success, the age and surplusTime fields of the JSON
 * result pick one of three tips; one ends the app and another starts a timer for
 * CertificationTask. checkRealse must run before the request because it fills the _name and _id
 * fields that the request reads.
 */
package com.ug.sdk.ui.dialog.RealName;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.utils.RegulationUtil;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.certification.CertificationTask;
import com.ug.sdk.service.certification.ICertificationListener;
import com.ug.sdk.service.certification.ICheckRealNameCallback;
import com.ug.sdk.service.certification.RealNameManager;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证对话框
 *
 */
public class LmdRealNameDialog extends BaseDialogFragment {

    /**
     * `new Handler()` attaches to the looper of the thread that builds the fragment, so runnables
     * posted by SetUserInfo run on that thread.
     */
    final Handler handler = new Handler();
    private EditText name;
    private EditText ID;
    /**
     * Holds the latest values read from the input fields by checkRealse; the request sends these,
     * not the live field text.
     */
    private String _name;
    private String _id;

    private ICertificationListener _listener;

    public LmdRealNameDialog(Activity context, ICertificationListener listener) {
        super(context);
        _listener = listener;
    }

    /**
     * Used when the framework recreates the fragment; the caller's listener is gone then, so
     * results reach no one.
     */
    public LmdRealNameDialog() {
        _listener = (flag, message) -> { };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_real_name, container, false);
    }

    /**
     * Builds a dialog tied to the given activity and listener, and shows it through that
     * activity's fragment manager.
     */
    public static void showDialog(Activity context, ICertificationListener listener) {
        LmdRealNameDialog dialog = new LmdRealNameDialog(context, listener);
        FragmentTransaction ft = context.getFragmentManager().beginTransaction();
        dialog.show(ft, "EvaluateDialog");
    }

    @Override
    protected void initView(View v) {
        name = v.findViewById(R.id.ug_edit_name);
        ID = v.findViewById(R.id.ug_edit_ID);

        ImageButton button = v.findViewById(R.id.ug_btn_off);
        button.setOnClickListener(view -> dismiss());

        Button btn_certification = v.findViewById(R.id.ug_btn_sure);
        btn_certification.setOnClickListener(view -> {
            // Each validation failure shows its own toast, so the click stops here with no loading
            // indicator and no request.
            if (!checkRealse()) return;
            UGLoadingUtils.showLoading(_context);
            RealNameManager.getInstance().CheckRealName(_id, _name, new ICheckRealNameCallback() {
                @Override
                public void onRealNameSuccess(String result) {
                    UGLoadingUtils.hideLoading();
                    // The listener hears the result before any tip dialog appears, whichever
                    // branch follows.
                    _listener.onCertificationResult(0, result);
                    // Dialog work is posted to the activity's UI thread so it runs there, whatever
                    // thread delivers this callback.
                    _context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonTipsDialog.ResultCallBack callBack = new CommonTipsDialog.ResultCallBack() {
                                @Override
                                public void clickcallback() {
                                    // Pressing the tip's button also closes this dialog.
                                    dismiss();
                                }
                            };

                            try {
                                JSONObject object = new JSONObject(result);
                                // Missing fields fall back to defaults: no age reads as 0, which
                                // takes an under-18 branch, and no surplusTime reads as "0".
                                Integer age = object.optInt("age", 0);
                                String time = object.optString("surplusTime", "0");
                                int surplusTime = Integer.parseInt(time);

                                // Example: age 20 shows the plain tip; age 16 with surplusTime "0"
                                // shows the exit tip; age 16 with "3600" shows a tip and starts
                                // the timer.
                                if (age >= 18) {
                                    String title = ResourceUtils.getString(_context, "R.string.ug_10211");
                                    String message = ResourceUtils.getString(_context, "R.string.ug_10304");
                                    String Btntxt = ResourceUtils.getString(_context, "R.string.ug_10206");
                                    CommonTipsDialog.showDialog(_context, message, title, callBack, Btntxt);
                                } else if (age < 18 && surplusTime == 0) {
                                    CommonTipsDialog.ResultCallBack Exitcallback = new CommonTipsDialog.ResultCallBack() {
                                        @Override
                                        public void clickcallback() {
                                            // Pressing the button finishes the activity and then
                                            // ends the whole process.
                                            _context.finish();
                                            System.exit(0);
                                        }
                                    };
                                    String message = ResourceUtils.getString(_context, "R.string.ug_10304");
                                    String title = ResourceUtils.getString(_context, "R.string.ug_10210");
                                    String Btntxt = ResourceUtils.getString(_context, "R.string.ug_10013");
                                    CommonTipsDialog.showDialog(_context, message, title, Exitcallback, Btntxt);
                                } else {
                                    String title = ResourceUtils.getString(_context, "R.string.ug_10304");
                                    String message = ResourceUtils.getString(_context, "R.string.ug_10213");
                                    String Btntxt = ResourceUtils.getString(_context, "R.string.ug_10206");

                                    CommonTipsDialog.showDialog(_context, title, message, callBack, Btntxt);
                                    //启动定时器，surplusTime 秒后执行 CertificationTask
                                    Timer timer = new Timer();
                                    // The delay is in milliseconds, so surplusTime 3600 gives
                                    // 3,600,000 ms. The task also receives the timer itself.
                                    timer.schedule(new CertificationTask(timer, _context), surplusTime * 1000);
                                }
                            } catch (JSONException e) {
                                // If the result is not valid JSON, the exception is only logged.
                                // The listener has already been told of success, and no tip is
                                // shown.
                                e.printStackTrace();
                            }

                        }
                    });
                }

                @Override
                public void onRealNameFailed(int code, String msg) {
                    UGLoadingUtils.hideLoading();
                    // The server's code and message go to the listener unchanged. The tip shown
                    // afterwards uses fixed strings, and its button only closes the tip, so this
                    // dialog stays open for another attempt.
                    _listener.onCertificationResult(code, msg);
                    _context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonTipsDialog.ResultCallBack callBack = new CommonTipsDialog.ResultCallBack() {
                                @Override
                                public void clickcallback() {
                                }
                            };

                            String Title = ResourceUtils.getString(_context, "R.string.ug_10304");
                            String message = ResourceUtils.getString(_context, "R.string.ug_10212");
                            String Btntxt = ResourceUtils.getString(_context, "R.string.ug_10013");
                            CommonTipsDialog.showDialog(_context, Title, message, callBack, Btntxt);
                        }
                    });
                }
            });
        });
    }

    /**
     * 检查验证输入是否符合规则
     */
    private boolean checkRealse() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // The fields are read first, so _name and _id are set even when a later check fails.
        _name = name.getText().toString();
        _id = ID.getText().toString();
        // Checks run in order and stop at the first failure: no logged-in user, a user whose
        // certification is already 1, an empty name, then an ID that RegulationUtil rejects. Each
        // shows its own toast, and isEmpty rejects only zero-length text.
        if (user == null) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (user.getCertification() == 1) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10651"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (_name.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10652"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!RegulationUtil.checkIDCardRealse(_id)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10653"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Posts a toast through handler. It shows the text Constants.ErrorCode gives for the code if
     * that is non-empty; otherwise it joins the code and message, so code 1002 with "x" gives
     * "errorCode:1002x".
     */
    private void SetUserInfo(int code, String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                String err = Constants.ErrorCode.getErrorCode(code);
                if (!err.isEmpty()) {
                    Toast.makeText(_context, err, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(_context, "errorCode:" + code + msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
