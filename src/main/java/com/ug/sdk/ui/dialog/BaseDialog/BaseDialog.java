/*
 * Wraps a platform Dialog as a borderless modal overlay with no title, a transparent background,
 * and no closing by the back key or an outside touch. It records shown instances on the shared
 * SDKManager.dialogStack. A subclass calls doShow, which pushes the instance, shows the window in
 * immersive full-screen mode and then hands the window to the initView hook. dismiss pops the
 * stack and closes the dialog.
 */
package com.ug.sdk.ui.dialog.BaseDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.core.R;
import com.ug.sdk.service.SDKManager;

public class BaseDialog {

    protected Dialog _dialog;
    protected Activity _context;
    protected BaseDialog _parent_dialog;

    public BaseDialog(Activity context, BaseDialog parentdialog) {
        _dialog = new Dialog(context, R.style.BaseDialog);
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Dialog标题
        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去掉Dialog自带背景阴影
        // Clearing FLAG_ALT_FOCUSABLE_IM lets this window work with the soft keyboard. The soft
        // input mode below then asks for the keyboard to be shown when the window takes focus.
        _dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        _dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // With both set to false, the dialog closes only through dismiss().
        _dialog.setCanceledOnTouchOutside(false);
        _dialog.setCancelable(false);
        this._context = context;
        this._parent_dialog = parentdialog;
    }

    /**
     * Content is laid out under the status and navigation bars, and both bars are hidden.
     * IMMERSIVE_STICKY lets a swipe bring the bars back only briefly.
     */
    private void fullScreenImmersive(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 让应用主体内容占用系统状态栏的空间
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        view.setSystemUiVisibility(uiOptions);
    }


    /**
     * Lets the window extend into a display cutout along the short edges, then sets layout flags
     * on the decor view.
     */
    private void adjustFullScreen(Window window) {
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * The window is shown while it is not focusable, and the flag is cleared only after the system
     * UI flags are applied. This way the window takes focus and input only once immersive mode is
     * in place.
     */
    protected void doShow() {
        SDKManager.dialogStack.push(this);
        Window windows = _dialog.getWindow();
        windows.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        _dialog.show();
        WindowManager.LayoutParams layoutParams = _dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();

        display.getMetrics(dm);

        _dialog.getWindow().setAttributes(layoutParams);

        fullScreenImmersive(windows.getDecorView());

        adjustFullScreen(windows);

        windows.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        windows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去掉Dialog自带背景阴影

        // Runs last, so a subclass builds its views in a window that is already shown and
        // configured.
        initView(windows);
    }

    /**
     * Pops whatever entry is on top of the stack, not a search for this instance. This removes the
     * matching entry only when dialogs are closed in the reverse of the order they were shown. Any
     * exception from closing is printed rather than thrown.
     */
    public void dismiss() {
        if(!SDKManager.dialogStack.isEmpty()) {
            BaseDialog pop = SDKManager.dialogStack.pop();
            if(pop != null) {
                Log.d("UGSDK", "关闭Dialog： " + pop.toString());
            }
        }
        if (null == _dialog)
            return;
        try {
            _dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; subclasses fill the already shown window here.
     */
    protected void initView(Window window) {
    }

}
