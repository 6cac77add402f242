/*
 * Shows a non-cancelable dialog at the top of the screen that names the account being logged in
 * automatically, with a tappable area for switching accounts. onCreate sizes the window, fills in
 * the account label, wires the switch click and then calls reqLogin, which closes the dialog after
 * two seconds through dismissDialog. The volatile canceld flag is shared by the click handler and
 * the delayed task, so whichever runs first stops the other. The user must be given through the
 * constructor or setUser before the dialog is shown, because onCreate reads it only once.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;

/**
 * 游客或者脸书模式自动使用登录的dialog
 */
public class AutoLoginDialog extends Dialog {
	private Activity context;
	private volatile boolean canceld;
	private volatile boolean isChangeClicked;
	private UGUser user;
	private ChangeAccountListener changeAccountListener;

	public AutoLoginDialog(Activity context) {
		super(context, ResourceUtils.getResourceID(context, "R.style.ug_common_dialog"));
		this.context = context;
	}

	public AutoLoginDialog(Activity context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	public AutoLoginDialog(Activity context, UGUser user) {
		this(context);
		this.user = user;
	}

	public void setUser(UGUser user) {
		this.user = user;
	}

	public void setChangeAccountListener(ChangeAccountListener changeAccountListener) {
		this.changeAccountListener = changeAccountListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_layout_auto_login"));

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.TOP);
		window.getDecorView().setPadding(20,20,20,20);
		WindowManager.LayoutParams lp = window.getAttributes();
		// In landscape the dialog takes 60% of the screen width; for example, a width of 2000 px
		// gives 1200 px. In portrait it fills the width.
		if (GlobalConfig.getInstance().isOrientationLandscape()){
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			lp.width = (int) (dm.widthPixels * 0.6f);
		}else{
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		TextView tv = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_autologin_username");

		if (user != null) {
			// With no login name, the label comes from the account type: visitor and Facebook each
			// have a string resource, and any other type leaves the layout's default text.
			if (TextUtils.isEmpty(user.getLoginName())) {
				// 1: guest account, 4: facebook account
				if (user.getAccountType() == Constants.LoginType.Visitor) {
					tv.setText(ResourceUtils.getString(context, "R.string.ug_visitor_account"));
				} else if (user.getAccountType() == Constants.LoginType.Facebook) {
					tv.setText(ResourceUtils.getString(context, "R.string.ug_facebook_account"));
				}
			} else {
				tv.setText(user.getLoginName());
			}
		}

		LinearLayout ll = (LinearLayout) ResourceUtils.getViewByWindow(window, "R.id.ug_login_switch");
		ll.setEnabled(true);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// After the timed dismissal or an earlier switch has set the flag, further taps
				// are ignored.
				if (canceld) {
					Log.d("UGSDK", "sdk auto login ignore switch account click. canceled now");
					return;
				}

				// The dialog closes even with no listener, but the flag is set only when a
				// listener exists, so without one the timed task still runs.
				dismiss();
				if (changeAccountListener != null) {
					canceld = true;
					isChangeClicked = true;
					changeAccountListener.onChangeAccount();
				}
			}
		});

		// This must be reset before reqLogin so each showing starts with no switch recorded.
		isChangeClicked = false;
		reqLogin();

		window.setWindowAnimations(ResourceUtils.getResourceID(context, "R.style.ug_anim_auto_login"));
	}

	/**
	 * With no user, the dialog just closes after the delay. Otherwise the callback sets canceld,
	 * so any switch tap that arrives after the auto-dismiss is ignored.
	 */
	private void reqLogin() {
		if (user == null) {
			dismissDialog((DismissCallback) null);
			return;
		}
		dismissDialog(new DismissCallback() {
			public void onDismiss() {
				try {
					canceld = true;
				} catch (Exception e) {
					e.printStackTrace();
					if (changeAccountListener != null) {
						changeAccountListener.onChangeAccount();
					}
				}
			}
		});
	}

	private void dismissDialog(final DismissCallback callback) {
		// The Handler binds to the calling thread's looper, which is the UI thread when this is
		// called from onCreate.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// A switch tap within the two seconds has already dismissed the dialog and taken
				// over, so the timed close is skipped.
				if (canceld) {
					return;
				}

				try {
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The callback runs in finally, so it fires even if dismiss throws.
					if (callback != null) {
						callback.onDismiss();
					}
				}

			}
		}, 2000L);
	}

	public interface DismissCallback {
		void onDismiss();
	}

	public interface ChangeAccountListener {
		public void onChangeAccount();
	}

}
