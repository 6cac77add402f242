/*
 * Shows the privacy and user agreement consent dialog and records each choice. ShowDialog builds
 * an instance with both URLs and a listener, then shows it. Tapping either document link opens it
 * in ProtocolWebDialog and uploads an agreement action. Agreeing uploads an action, dismisses the
 * dialog and calls onAgreed. Declining opens a CommonTipsDialog confirmation. Its confirm callback
 * stores a refusal flag, uploads an action, and finishes the activity and exits the process
 * whether or not the upload succeeds. The action codes passed to uploadActionAboutAgreement are 1
 * for privacy, 2 for user, 3 for agree and 4 for refuse, each with 1 as the second argument.
 */
package com.ug.sdk.ui.dialog.Protocol;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;

public class ProtocolDialog extends BaseDialogFragment {

	private IProtocolListener listener;
	private String userUrl;
	private String privacyUrl;

	public ProtocolDialog() {
	}

	public ProtocolDialog(Activity context, String privacy,String user, IProtocolListener listener) {
		super(context);

		this.listener = listener;
		this.userUrl = user;
		this.privacyUrl = privacy;
	}

	public static void ShowDialog(Activity context,String privacy,String user, IProtocolListener listener) {
		final ProtocolDialog dialog = new ProtocolDialog(context, privacy,user, listener);
		FragmentTransaction ft = context.getFragmentManager().beginTransaction();
		// Any IllegalStateException raised while showing or committing is logged and not rethrown,
		// so the caller gets no sign of it.
		try {
			dialog.show(ft, "ProtocolDialog");
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			Log.d("ProtocolDialog",e.toString());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final Window window = getDialog().getWindow();
		// Zero padding on the decor view lets the inflated layout reach the window edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		return inflater.inflate(R.layout.ug_layout_protocol_dialog, container, false);
	}

	@Override
	protected void initView(View view) {
		Button ok_button = view.findViewById(R.id.ug_protocol_ok);
		Button cancel_button = view.findViewById(R.id.ug_protocol_cancel);

		TextView privacy_doc = view.findViewById(R.id.ug_protocol_privacy);

		TextView User_doc = view.findViewById(R.id.ug_protocol_user);

		privacy_doc.setClickable(true);
		User_doc.setClickable(true);

		privacy_doc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProtocolWebDialog.ShowDialog(_context, ResourceUtils.getString(_context,"R.string.ug_protocol_privacy"), privacyUrl);//显示隐私协议
				// The upload result is only logged; the document is opened whether or not it
				// succeeds. Unlike the user link, this link has no double-click guard.
				UserApi.uploadActionAboutAgreement(_context, 1, 1, new IApiListener() {
					@Override
					public void onSuccess(Object data) {
						Log.d("ProtocolDialog:","点击隐私协议行为上传");
					}

					@Override
					public void onFailed(int errorCode, String message) {
						Log.d("ProtocolDialog:","点击隐私协议行为上传失败");
					}
				});
			}
		});

		User_doc.setOnClickListener(new View.OnClickListener() {
			// The timestamp lives in the anonymous listener, so it persists across taps of this
			// one view.
			long lastClickUPTime = 0;
			@Override
			public void onClick(View v) {
				long currentTimeMillis = System.currentTimeMillis();//防止双击
				// The first tap passes because the stored time is 0. A tap 1500 ms after an
				// accepted one is ignored, and a tap 2500 ms after it passes and becomes the new
				// reference. A gap of exactly 2000 ms matches neither branch, so the tap proceeds
				// without updating the timestamp.
				if (currentTimeMillis - lastClickUPTime < 2000) {
					Log.d("ProtocolDialog","时间限制内不可点击");
					return;
				} else if (currentTimeMillis - lastClickUPTime > 2000) {
					Log.d("ProtocolDialog","可点击");
					lastClickUPTime = currentTimeMillis;
				}
				ProtocolWebDialog.ShowDialog(_context, ResourceUtils.getString(_context,"R.string.ug_protocol_user"), userUrl);//显示"用户协议
				Log.d("ProtocolDialog","上传行为触发");
				UserApi.uploadActionAboutAgreement(_context, 2, 1, new IApiListener() {
					@Override
					public void onSuccess(Object data) {
						Log.d("ProtocolDialog:","点击用户协议行为上传成功");
					}

					@Override
					public void onFailed(int errorCode, String message) {
						Log.d("ProtocolDialog:","点击用户协议行为上传失败");
					}
				});
			}
		});

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAgree();
			}
		});

		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
	}

	public void onCancel() {
		// This callback goes to CommonTipsDialog as the first of the two handlers.
		CommonTipsDialog.ResultCallBack resultCallBack = new CommonTipsDialog.ResultCallBack() {
			@Override
			public void clickcallback() {

				// The refusal flag is written before the upload because the process exits in
				// either upload outcome.
				StoreUtils.putInt(getActivity(), "ug_disagree_protocol", 1);

				UserApi.uploadActionAboutAgreement(getActivity(), 4, 1, new IApiListener() {
					@Override
					public void onSuccess(Object data) {
						Log.d("ProtocolDialog:","点击拒绝行为上传成功");
						// Exit is delayed until the upload responds, so the app stays up until the
						// network call completes or fails.
						getActivity().finish();
						System.exit(0);
					}

					@Override
					public void onFailed(int errorCode, String message) {
						Log.d("ProtocolDialog:","点击拒绝行为上传失败");
						getActivity().finish();
						System.exit(0);
					}
				});
			}
		};

		// Choosing this option does nothing, so the protocol dialog stays open for another choice.
		CommonTipsDialog.ResultCallBack noneCallBack = new CommonTipsDialog.ResultCallBack() {
			@Override
			public void clickcallback() {

			}
		};

		String tips = ResourceUtils.getString(_context, "R.string.ug_10304");
		String title = ResourceUtils.getString(_context, "R.string.ug_11002");
		String negativeText =  ResourceUtils.getString(_context, "R.string.ug_10104");
		String positiveText =  ResourceUtils.getString(_context, "R.string.ug_10105");
		CommonTipsDialog.showDialog(_context, tips, title, resultCallBack, noneCallBack, negativeText, positiveText);
	}

	public void onAgree() {

		// The upload is not awaited; dismissal and onAgreed run at once, without waiting for its
		// result.
		UserApi.uploadActionAboutAgreement(_context, 3, 1, new IApiListener() {
			@Override
			public void onSuccess(Object data) {
				Log.d("ProtocolDialog:","点击同意行为上传成功");
			}

			@Override
			public void onFailed(int errorCode, String message) {
				Log.d("ProtocolDialog:","点击同意行为上传失败");
			}
		});

		this.dismiss();
		if (listener != null) {
			this.listener.onAgreed();
		}
	}

	/**
	 * Only agreement is reported to the caller; refusal is handled inside this class by exiting.
	 */
	public interface IProtocolListener {
		void onAgreed();
	}

}
