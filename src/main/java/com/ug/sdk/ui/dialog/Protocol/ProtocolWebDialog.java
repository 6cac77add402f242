/*
 * Shows a full-screen dialog with a title bar over a WebView that loads a given URL. ShowDialog
 * builds an instance with the title and URL and shows it. onCreateView pins the window to the top,
 * makes it fill the screen, and pads the left and right sides by the notch height. initView
 * configures the WebView, loads the URL and fills the title. The back control steps back through
 * the WebView's history and dismisses the dialog once no earlier page remains.
 */
package com.ug.sdk.ui.dialog.Protocol;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ug.sdk.common.notchtools.NotchTools;
import com.ug.sdk.core.R;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;

public class ProtocolWebDialog extends BaseDialogFragment {

	private WebView webview;
	private final String title;
	private final String url;

	/**
	 * Fragments need a public no-arg constructor. Because title and url are final, they must be
	 * assigned here, and an instance built this way has no page to load.
	 */
	public ProtocolWebDialog() {
		this.title= "";
		this.url = "";
	}

	public ProtocolWebDialog(Activity context, String title, String url) {
		super(context);
		this.title = title;
		this.url = url;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.ug_layout_protocol_webview, container, false);

		Window window = getDialog().getWindow();
		int notchHeight = 0;
		window.setGravity(Gravity.TOP);
		notchHeight = NotchTools.getFullScreenTools().getNotchHeight(window);

		// The same notch height is added on both sides, so content clears a cutout on either side
		// in landscape.
		window.getDecorView().setPadding(notchHeight, 0, notchHeight, 0);

		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;//横向全屏
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;//竖向全屏
		window.setAttributes(params);

		return view;
	}

	public static void ShowDialog(Activity context, String title,  String url) {
		// The tag matches the one ProtocolDialog uses for itself.
		new ProtocolWebDialog(context, title, url).show(context.getFragmentManager().beginTransaction(), "ProtocolDialog");
	}

	@Override
	protected void initView(View view) {
		webview = view.findViewById(R.id.ug_protocol_content);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);//支持js
		settings.setDefaultTextEncodingName("utf-8");
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据
		settings.setDomStorageEnabled(false);//本地DOM存储
		settings.setSupportZoom(true);//支持缩放
		settings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
		settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);// 排版适应屏幕
		settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient());
		webview.loadUrl(url);

		TextView title_id = view.findViewById(R.id.ug_protocol_title);
		title_id.setText(title);

		LinearLayout back = view.findViewById(R.id.ug_p_back);
		back.setOnClickListener(v -> {
			// After the user follows two links, two back taps return to the first page and a third
			// tap closes the dialog.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				this.dismiss();
			}
		});
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}

}
