/*
 * Shows a dialog that explains a permission before the system permission prompt appears.
 * showDialog puts the permission, title, description, request code and callback into static
 * fields, and copies several of them into UGPermissionManager's saved fields. It then shows a new
 * instance. initView reads those statics to fill the texts and wire the buttons. Confirm dismisses
 * the dialog and asks the host activity for the permission. Cancel reports result 2 to the
 * callback and dismisses. Because the state is static, a later showDialog call replaces the values
 * that any earlier dialog will read.
 */
package com.ug.sdk.ui.dialog.PermissionDeclare;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.permission.UGPermissionManager;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;

public class PermissionDeclareDialog extends BaseDialogFragment {

	public PermissionDeclareDialog() {
	}

	public PermissionDeclareDialog(Activity context) {
		super(context);
	}

	public static String _permissionString;
	public static String titleStr;
	public static String desStr;

	public static int _requestCode;

	public static IRequestPermissionCallBack _callBack;


	public static void showDialog(Activity activity, String permMsg,String des,String title, String writeSettingTip,int requestCode, IRequestPermissionCallBack listener) {
		PermissionDeclareDialog dialog = new PermissionDeclareDialog(activity);
		_permissionString = permMsg;
		UGPermissionManager.getInstance().savedPermissionString = permMsg;

		titleStr = title;
		UGPermissionManager.getInstance().savedTitleStr = title;

		desStr = des;
		UGPermissionManager.getInstance().savedDesStr = des;

		// The settings tip goes only to the permission manager; this dialog never displays it.
		UGPermissionManager.getInstance().savedSettingTip = writeSettingTip;

		// The same code is passed to requestPermissions, so the activity's
		// onRequestPermissionsResult can match the answer to this request.
		_requestCode = requestCode;

		_callBack = listener;

		dialog.show(activity.getFragmentManager().beginTransaction(), "permissionDeclareDialog");
	}


	TextView title;
	TextView des;
	Button cancelBtn;
	Button confirmBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.ug_layout_permission_declare_dialog, container, false);
	}

	@Override
	protected void initView(View view) {
		title = view.findViewById(R.id.ug_permission_declare_title);
		title.setText(titleStr);

		des = view.findViewById(R.id.ug_permission_custom_desc);
		des.setText(desStr);


		cancelBtn = view.findViewById(R.id.button_cancel);

		cancelBtn.setOnClickListener(v -> {
			onclickLefter();
		});

		confirmBtn = view.findViewById(R.id.button_confirm);

		// a stored count above zero means the permission was asked for before
		if(StoreUtils.getInt(_context,_permissionString,0)>0){
			// Only the button label changes on a repeat request; the click handler below does the
			// same thing as the one in the else branch.
			confirmBtn.setText(ResourceUtils.getString(_context,"R.string.ug_11054"));
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PermissionDeclareDialog.this.dismiss();
					String[] permission = new String[]{
							_permissionString
					};
					// The grant or denial arrives through the activity's
					// onRequestPermissionsResult, not through _callBack.
					_context.requestPermissions(permission, _requestCode);
				}
			});
		}else{
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PermissionDeclareDialog.this.dismiss();
					String[] permission = new String[]{
							_permissionString
					};
					_context.requestPermissions(permission, _requestCode);
				}
			});
		}



	}

	public void onclickLefter() {
		// Cancel is the only path in this class that invokes _callBack.
		_callBack.onRequestResult(2, "拒绝授权");
		this.dismiss();
	}

	public void onclickRight() {
	}

}
