package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;

/**
 * A message with OK and cancel buttons. OK only notifies the listener, which dismisses the dialog
 * when its work is done; with no listener OK just closes it. Cancel notifies and closes.
 */
public class ConfirmDialog {

    public interface IConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private AlertDialog ad;
    private Activity context;
    private String message;
    private IConfirmListener listener;

    public ConfirmDialog(Activity activity, String message) {
        this.context = activity;
        this.message = message;
        ad = new AlertDialog.Builder(activity)
                .create();
        // TYPE_APPLICATION makes this a normal window of the owning activity.
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(true, true);
    }

    public void show(boolean showCancel, boolean showOk) {
        if (context.isFinishing() || context.isDestroyed()) {
            Log.w("UGSDK", "ConfirmDialog not shown: activity is finishing. msg:" + message);
            return;
        }
        // Shown before the content is replaced, as in UpdateDialog: AlertDialog installs its own
        // layout when shown.
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(View.inflate(context, ResourceUtils.getResourceID(context, "R.layout.ug_layout_confirm_dialog"), null));

        TextView contentText = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_content");
        contentText.setText(message);

        Button btnCancel = (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_cancel");
        Button btnOk = (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_ok");
        btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        btnOk.setVisibility(showOk ? View.VISIBLE : View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * May be called from any thread (Dialog.dismiss posts to the dialog's thread).
     */
    public void dismiss() {
        try {
            ad.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
