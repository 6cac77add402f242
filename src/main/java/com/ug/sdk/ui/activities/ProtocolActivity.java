/*
 * Shows a web page in a full-screen WebView under a title bar, with the title and URL passed as
 * intent extras by showProtocol. The static _open flag lets showProtocol start only one page at a
 * time. It is set when a launch is requested and cleared when the page is closed through its back
 * control or destroyed. The back control steps through the WebView's history before closing the
 * activity.
 */
package com.ug.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ug.sdk.common.utils.ResourceUtils;

public class ProtocolActivity extends Activity{

    private WebView webview;

    private String url, title;

    /**
     * Shared by all instances; while it is true, showProtocol returns without launching.
     */
    private static Boolean _open = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initWebView and initTile look up their views in it.
        setContentView(ResourceUtils.getResourceID(this,"R.layout.ug_layout_protocol_webview"));
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        initWebView();
        initTile();
    }

    /**
     * Hides the status and navigation bars and lays the content out behind them. The sticky
     * immersive flag lets the bars show briefly after a swipe and then hide again.
     */
    private void fullScreenImmersive(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void adjustFullScreen(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void initWebView() {

        webview = (WebView) ResourceUtils.getView(this, "R.id.ug_protocol_content");
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setDefaultTextEncodingName("utf-8");
        // 设置缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setDomStorageEnabled(false);

        // 支持缩放，打开H5网页的时候显示缩放工具
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode starts the page zoomed out to fit the screen
        // width.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // Setting a plain WebViewClient keeps link clicks inside this WebView rather than opening
        // another app.
        webview.setWebViewClient(new WebViewClient());

        webview.setWebChromeClient(new WebChromeClient());

        //加载URL
        webview.loadUrl(url);

        fullScreenImmersive(getWindow().getDecorView());
        adjustFullScreen(getWindow());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here covers exits that skip finishPage, such as the system back key.
        _open = false;
    }

    //初始化标题栏
    private void initTile() {
        TextView title_textview = (TextView) ResourceUtils.getView(this, "R.id.ug_protocol_title");
        title_textview.setText(title);

        LinearLayout backlayout = (LinearLayout) ResourceUtils.getView(this, "R.id.ug_p_back");

        backlayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //先判断webview可不可以返回
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finishPage();
                }
            }
        });

    }

    private void finishPage(){
        finish();
        // Cleared at once so that a new showProtocol call is accepted before onDestroy runs.
        _open = false;
    }

    public static void showProtocol(Activity activity, String title, String url){
        try {
            if (_open) {
                return;
            }
            _open = true;
            Intent intent = new Intent(activity, ProtocolActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
