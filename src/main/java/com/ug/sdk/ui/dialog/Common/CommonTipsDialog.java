/*
 * Shows a notice or confirmation dialog with a title, a scrolling description and up to two
 * buttons, each tied to an optional callback. The static showDialog overloads build an instance
 * and commit it through BaseDialogFragment.show on a new transaction. The base class then calls
 * initView, which hides each button whose callback is null and fills in the texts. A click runs
 * that button's callback and then dismisses the dialog. The base back-key handler instead calls
 * googlereCommendation, which prefers the left callback.
 */
package com.ug.sdk.ui.dialog.Common;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;

public class CommonTipsDialog extends BaseDialogFragment {

    private final String _strTitle;

    private final String _strDec;

    private final ResultCallBack _leftCallback;

    private final ResultCallBack _rightCallback;

    private final String _leftBtnTxt;

    private  final String _rightBtnTxt;

    /**
     * A value of 1 swaps the right button's background for a named drawable; any other value keeps
     * the layout's background.
     */
    private int _rightbtncolor = 0;

    public interface ResultCallBack {
        void clickcallback();
    }

    /**
     * Used when the framework rebuilds the dialog: the texts are empty and both callbacks null, so
     * initView hides both buttons. Such a dialog can then close only through googlereCommendation,
     * which then just dismisses.
     */
    public CommonTipsDialog() {
        super();
        _strTitle = "";
        _strDec = "";
        _leftCallback = null;
        _rightCallback = null;
        _leftBtnTxt = "";
        _rightBtnTxt = "";
    }

    public CommonTipsDialog(Activity context, String title, String dec, ResultCallBack leftCallback, ResultCallBack rightCallback, String leftBtnTxt, String RightBtnTxt) {
        super(context);
        _strTitle = title;
        _strDec = dec;
        _leftCallback = leftCallback;
        _rightCallback = rightCallback;
        _leftBtnTxt =leftBtnTxt;
        _rightBtnTxt = RightBtnTxt;
    }


    public CommonTipsDialog(Activity context, String title, String dec, ResultCallBack leftCallback, ResultCallBack rightCallback, String leftBtnTxt, String RightBtnTxt, int rightbtncolor) {
        super(context);
        _strTitle = title;
        _strDec = dec;
        _leftCallback = leftCallback;
        _rightCallback = rightCallback;
        _leftBtnTxt =leftBtnTxt;
        _rightBtnTxt = RightBtnTxt;
        _rightbtncolor = rightbtncolor;
    }

    /**
     * Single-button form: the right callback is null, so the right button is hidden.
     */
    public CommonTipsDialog(Activity context, String title, String dec, ResultCallBack leftCallback, String leftBtnTxt) {
        super(context);
        _strTitle = title;
        _strDec = dec;
        _leftCallback = leftCallback;
        _rightCallback = null;
        _leftBtnTxt =leftBtnTxt;
        _rightBtnTxt = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super is called only for the stack push; the base view it inflates is thrown away in
        // favour of the tips layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_tips_dialog, container, false);
    }

    public static void showDialog(Activity context, String title, String dec, ResultCallBack leftCallback, ResultCallBack rightCallback,String leftBtnTxt, String RightBtnTxt, int rightbtncolor) {
        FragmentTransaction fragmentTransaction = context.getFragmentManager().beginTransaction();

        CommonTipsDialog dialog = new CommonTipsDialog(context, title, dec, leftCallback, rightCallback, leftBtnTxt, RightBtnTxt, rightbtncolor);
        // The result is ignored. A commit that fails is logged by the base class and the dialog is
        // simply not shown.
        dialog.show(fragmentTransaction, "CommonTipsDialog");
    }

    public static void showDialog(Activity context, String title, String dec, ResultCallBack leftCallback, ResultCallBack rightCallback,String leftBtnTxt, String RightBtnTxt) {
        FragmentTransaction fragmentTransaction = context.getFragmentManager().beginTransaction();

        CommonTipsDialog dialog = new CommonTipsDialog(context, title, dec, leftCallback, rightCallback, leftBtnTxt, RightBtnTxt);
        dialog.show(fragmentTransaction, "CommonTipsDialog");
    }

    public static void showDialog(Activity context, String title, String dec, ResultCallBack leftCallback,String leftBtnTxt) {
        CommonTipsDialog dialog = new CommonTipsDialog(context, title, dec, leftCallback, leftBtnTxt);
        android.app.FragmentTransaction ft = context.getFragmentManager().beginTransaction();
        // The base show already catches IllegalStateException, so this catch handles any other
        // exception.
        try {
            dialog.show(ft, "CommonTipsDialog");
        }catch (Exception e){
            Log.d("UGSDK", "open tip dialogFragment failed.");
        }
    }

    @Override
    protected void initView(View view) {
        Button tips_cancel_button = view.findViewById(R.id.ug_tips_cancel);
        // The listener is attached even when the button is hidden below; a hidden button cannot be
        // clicked, so OnclickLeft never sees a null callback.
        tips_cancel_button.setOnClickListener((v) -> { OnclickLeft();});
        if (_leftCallback == null) {
            tips_cancel_button.setVisibility(View.GONE);
        }
        tips_cancel_button.setText(_leftBtnTxt);

        Button tips_ok_button = view.findViewById(R.id.ug_tips_ok);
        tips_ok_button.setOnClickListener((v) -> { OnclickRight(); });
        if (_rightCallback == null) {
            tips_ok_button.setVisibility(View.GONE);
        }

        if(_rightbtncolor == 1){
            Drawable rightdraw = ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_huise");
            tips_ok_button.setBackground(rightdraw);
        }
        tips_ok_button.setText(_rightBtnTxt);


        TextView tips_title = view.findViewById(R.id.ug_tips_title);
        tips_title.setText(_strTitle);

        TextView tips_desc = view.findViewById(R.id.ug_tips_desc);
        //描述文本可滚动
        tips_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
        tips_desc.setText(_strDec);

        LinearLayout layout = view.findViewById(R.id.linearlayout_button);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // An unfilled GradientDrawable draws nothing, so the divider only takes up its 40 by 1
        // pixel size as space. SHOW_DIVIDER_MIDDLE places it only between visible children, so a
        // lone button gets no gap.
        gradientDrawable.setSize(40, 1);
        layout.setDividerDrawable(gradientDrawable);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /**
     * The callback runs before dismiss, so the dialog is still on the fragment stack while the
     * callback executes.
     */
    public void OnclickLeft() {
        _leftCallback.clickcallback();
        dismiss();
    }

    public void OnclickRight() {
        _rightCallback.clickcallback();
        dismiss();
    }

    /**
     * The left callback wins when both are set. For example, ShowChangeAccountTips passes its
     * caller's rightCallback as the left one, so back runs that callback.
     */
    public void googlereCommendation() {
        if(_leftCallback != null) {
            _leftCallback.clickcallback();
        } else if(_rightCallback != null) {
            _rightCallback.clickcallback();
        }
        dismiss();
    }


    /**
     * The suresting label goes on the left button with leftCallback; the cancelstring label goes
     * on the right with rightCallback.
     */
    public static void ShowUnbindTips(Activity context, ResultCallBack leftCallback, ResultCallBack rightCallback) {
        String calltitltile = ResourceUtils.getString(context,"R.string.ug_110002");
        String calltitldec = ResourceUtils.getString(context, "R.string.ug_110003");
        String suresting = ResourceUtils.getString(context,"R.string.ug_10014");
        String cancelstring = ResourceUtils.getString(context,"R.string.ug_10013");
        showDialog(context,calltitltile, calltitldec, leftCallback, rightCallback, suresting, cancelstring);
    }

    /**
     * The order is swapped here: the caller's rightCallback drives the left button with the
     * cancelstring label, and leftCallback drives the right button with the suresting label.
     */
    public static void ShowChangeAccountTips(Activity context, ResultCallBack leftCallback, ResultCallBack rightCallback) {
        String calltitltile = ResourceUtils.getString(context,"R.string.ug_110004");
        String calltitldec = ResourceUtils.getString(context, "R.string.ug_110005");
        String suresting = ResourceUtils.getString(context,"R.string.ug_10006");
        String cancelstring = ResourceUtils.getString(context,"R.string.ug_11013");

        showDialog(context,calltitltile, calltitldec, rightCallback, leftCallback, cancelstring, suresting);
    }
}
