/*
 * Runs a two-page account deletion flow. The first page shows a notice that the user must
 * acknowledge with the checkbox. Commit then fetches the role list through
 * DeleteAccount.GetRoleList, and status 0 switches state to 2 so the list page is drawn. A second
 * commit sends LogOff. Its JSON reply updates the logged-in user and opens a tips dialog whose
 * confirm notifies the change-login callback and dismisses. Both requests report to the shared
 * _deleteCallback, buttonstate keeps one request in flight at a time, and view changes are posted
 * through the handler.
 */
package com.ug.sdk.ui.dialog.DeleteAccount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.delete.DeleteAccount;
import com.ug.sdk.service.delete.IDeleteAccountResultCallback;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.dialog.IChanegLoginCallback;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountDialog extends BaseDialogFragment {

    // 1: notice page, 2: role list page
    private int state = 1;
    ListView role_list;
    TextView page_tips;
    View list_null;
    CheckBox ug_radiobutton;
    LinearLayout ug_linearlayout_list;
    ScrollView ug_scrollview;
    /**
     * Last role list handed to the callback, kept raw and passed to the adapter when the list page
     * is built.
     */
    private ArrayList arrayList;
    Button btnCommit;
    //提交信息状态
    private boolean buttonstate = true;


    /**
     * Fragments need a public no-argument constructor for recreation, but a dialog built this way
     * has a null _callback.
     */
    public DeleteAccountDialog() {
        _callback = null;
    }

    public DeleteAccountDialog(Activity activity, IChanegLoginCallback callback) {
        super(activity);
        _callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_delete_account_dialog, container, false);
    }


    /**
     * Builds the dialog with the caller's callback and shows it through a fragment transaction
     * tagged "DeleteAccountDialog".
     */
    public static void showDialog(Activity activity, final IChanegLoginCallback _callback) {

        DeleteAccountDialog dialog = new DeleteAccountDialog(activity, _callback);
        dialog.show(activity.getFragmentManager().beginTransaction(), "DeleteAccountDialog");

    }

    @Override
    protected void initView(View view) {
        ImageButton btnClose = view.findViewById(R.id.ug_btn_off);
        btnClose.setOnClickListener(v -> dismiss());
        btnCommit = view.findViewById(R.id.button_commit);
        role_list = view.findViewById(R.id.role_list);
        page_tips = view.findViewById(R.id.page_tips);
        ug_scrollview = view.findViewById(R.id.ug_scrollview);
        list_null = view.findViewById(R.id.list_null);
        ug_radiobutton = view.findViewById(R.id.radioButton);
        ug_linearlayout_list = view.findViewById(R.id.linearlayout_list);

        ug_radiobutton.setOnClickListener(v -> {
        });

        // Draws the state 1 page, the notice page, when the dialog first opens.
        reflashview();

        btnCommit.setOnClickListener(v -> {

            // The checkbox is disabled so the acknowledgement cannot be withdrawn mid-request.
            // reflashview or a failed login check enables it again.
            if (ug_radiobutton.isChecked()) {
                ug_radiobutton.setEnabled(false);
                if (state == 1) {getroleInfo();} else {commitDeleteAccount();}
            } else {
                // An unchecked box gets a different reminder toast on each page.
                if (state == 1){
                    Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10616"), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10617"), Toast.LENGTH_LONG).show();
                }
            }
        
        });
    }

    private void getroleInfo(){

        // Drops the tap when a request is already pending, so a double tap sends only one
        // GetRoleList.
        if (!buttonstate) {
            return;
        }
        buttonstate = false;
        // With no logged-in user nothing is sent, and both the guard and the checkbox are restored
        // so the user can retry.
        if (SDKManager.getInstance().getLoginedUser() == null) {
            Toast.makeText(_context, "请先登陆", Toast.LENGTH_SHORT).show();
            buttonstate = true;
            ug_radiobutton.setEnabled(true);
            return;
        }
        //Loading
        UGLoadingUtils.showLoading(_context);
        SDKManager.getInstance().onEvent("Cancellation_Next","");
        DeleteAccount.getIntance().GetRoleList(_context, _deleteCallback);

    }

    private void commitDeleteAccount() {
        if (!buttonstate) {
            return;
        }
       buttonstate = false;

        if (SDKManager.getInstance().getLoginedUser() == null) {
           Toast.makeText(_context, "请先登陆", Toast.LENGTH_SHORT).show();
            buttonstate = true;
            ug_radiobutton.setEnabled(true);
            return;
       }
       //Loading
       UGLoadingUtils.showLoading(_context);
        SDKManager.getInstance().onEvent("Cancellation_Submit","");
        DeleteAccount.getIntance().LogOff(_context, _deleteCallback);

    }

    /**
     * Shared by both requests, so each method must hide the loading indicator and decide whether
     * to release buttonstate.
     */
    final IDeleteAccountResultCallback _deleteCallback = new IDeleteAccountResultCallback() {
        @Override
        public void onGetRoleInfoCallBack(int status, ArrayList roles) {

            Log.d("delete", "getrolelist:" + status + "-");
            UGLoadingUtils.hideLoading();
            buttonstate = true;
            // The list is stored before the status check, so a failed fetch also replaces the
            // previous list.
            arrayList = roles;
            if (status == 0) {

                // state changes before reflashview so that the posted refresh builds the list
                // page.
                state = 2;
                reflashview();
            } else {
                // On failure the page stays at state 1, and the refresh enables and unchecks the
                // checkbox again.
                reflashview();
                ShowErrorTips(status, "");
            }
        }

        @Override
        public void OnDeleteAccountCallBack(int status, String response) {
            Log.d("delete", "commitDeleteAccount:onSuccess" + status);
            UGLoadingUtils.hideLoading();
            // On success buttonstate stays false, so further commits are ignored while the result
            // dialog is shown.
            if (status == 0) {
                LogOffCallback(response);
            } else {buttonstate = true;
                ShowErrorTips(status, response);
            }
        }
    };

    /**
     * Created during construction, so the posted view updates run on the looper of the thread that
     * built the dialog.
     */
    final Handler handler = new Handler();

    private final IChanegLoginCallback _callback;

    /**
     * Each branch unchecks the checkbox, so the user must acknowledge again on every page before
     * commit does anything.
     */
    private void reflashview() {

        handler.post(() -> {
            ug_radiobutton.setEnabled(true);
            if (state == 1) {
                ug_scrollview.setVisibility(View.VISIBLE);
                ug_linearlayout_list.setVisibility(View.GONE);
                btnCommit.setText(ResourceUtils.getString(_context, "R.string.ug_10076"));
                ug_radiobutton.setText(ResourceUtils.getString(_context, "R.string.ug_10607"));
                page_tips.setText(ResourceUtils.getString(_context, "R.string.ug_10604"));
                ug_radiobutton.setChecked(false);
            } else {
                ug_scrollview.setVisibility(View.GONE);
                ug_linearlayout_list.setVisibility(View.VISIBLE);
                btnCommit.setText(ResourceUtils.getString(_context, "R.string.ug_10611"));
                ug_radiobutton.setText(ResourceUtils.getString(_context, "R.string.ug_10610"));
                page_tips.setText(ResourceUtils.getString(_context, "R.string.ug_10615"));
                ug_radiobutton.setChecked(false);
                resetListView();
            }
        });

    }

    /**
     * Inflates a title header, sets list_null as the empty view and attaches a fresh adapter. The
     * adapter pads any non-empty list to three rows, so the empty view appears only when no roles
     * came back.
     */
    private void resetListView() {

        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.listview_title, null);
        ListViewDeleteAccountAdapter adapter = new ListViewDeleteAccountAdapter(_context, arrayList);
        role_list.addHeaderView(view);
        role_list.setEmptyView(list_null);
        role_list.setAdapter(adapter);

    }



    /**
     * Defaults apply when keys are missing: allDay 30, endTime "" and status 0. Status 0 sets the
     * user's log-off flag to 1, and any other status sets it to 0.
     */
    private void LogOffCallback(String response) {
        handler.post(() -> {
            try {
                JSONObject object = new JSONObject(response);
                int allDay = object.optInt("allDay", 30);
                String endTime = object.optString("endTime", "");
                int status = object.optInt("status", 0);
                UGUser user = SDKManager.getInstance().getLoginedUser();
                user.setLogOffTimestamp(endTime);
                user.setLogOff(status == 0? 1: 0);
                CommonTipsDialog.ResultCallBack callback = ()->{
                    _callback.onSocailChangeLoginSuccess(user);
                    dismiss();
                };

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                // endTime is read as epoch seconds and scaled to milliseconds, then printed in
                // GMT. For example 86400 becomes "1970/01/02 00:00". An empty or non-numeric
                // endTime throws NumberFormatException, which is caught below after the user
                // fields were already set.
                long cancelTs = Long.parseLong(endTime);
                endTime = formatter.format(new Date(cancelTs*1000));

                String title = ResourceUtils.getString(_context,"R.string.ug_10601");
                String confirm = ResourceUtils.getString(_context,"R.string.ug_10013");
                String content;
                // The status 0 message takes only the end time. Other statuses also insert allDay
                // before it.
                if(status == 0) {
                    content = ResourceUtils.getString(_context,"R.string.ug_10620");
                    content = String.format(content, endTime);
                }else{
                    content = ResourceUtils.getString(_context,"R.string.ug_10621");
                    content = String.format(content, allDay, endTime);
                }

                CommonTipsDialog.showDialog(_context,title, content, callback, confirm);


            } catch (JSONException | NumberFormatException e) {
                // On a parse failure only a toast appears. No tips dialog opens, the callback is
                // not called and the dialog stays open.
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10621") , Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Shows the message mapped to the status code. With no mapping it shows the raw code followed
     * by msg, for example status 5 with msg "x" gives "errorCode:5x".
     */
    private void ShowErrorTips(int status, String msg) {
        handler.post(() ->
                {
                    String errortips = Constants.ErrorCode.getErrorCode(status);
                    if (!errortips.isEmpty()) {
                        Toast.makeText(_context, errortips, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(_context, "errorCode:" + status + msg, Toast.LENGTH_SHORT).show();
                    }

                }
        );
    }
}
