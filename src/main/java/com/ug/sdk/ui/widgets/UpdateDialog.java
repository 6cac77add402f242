/*
 * Shows a prompt for a new app version. Its text comes from a forced or an optional string, filled
 * in with the version name. OK opens the version URL in an outside viewer, and cancel closes the
 * prompt. Two static fields stop a second prompt from opening while an earlier one is up on a live
 * activity. The constructor only builds the AlertDialog; the layout, text and buttons are set up
 * in showUpdate.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.config.UGConfig;

import java.lang.ref.WeakReference;

public class UpdateDialog  {
    private AlertDialog ad;
    private Activity context;
    private TextView confirmText;
    private UGConfig.Version version;
    /**
     * Static, so only one update dialog shows at a time across all instances. It is reset in
     * dismiss(), and no longer holds once the activity that showed the dialog finishes. With a
     * forced update the cancel button is hidden and the dialog is not cancelable.
     */
    private static boolean showing = false;
    /**
     * A weak reference, so the guard never keeps a finished activity in memory.
     */
    private static WeakReference<Activity> showingActivity = new WeakReference<>(null);
    
    public UpdateDialog(Activity activity, UGConfig.Version version) {
        this.version = version;
        this.context = activity;
        ad = new AlertDialog.Builder(activity)
        .create();
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }
    
    public static void show(Activity activity, UGConfig.Version version) {
    	UpdateDialog updateDialog = new UpdateDialog(activity, version);
    	updateDialog.showUpdate();
    }
    
    public void showUpdate() {
    	Activity shownOn = showingActivity.get();
    	// The new dialog is skipped only when all three hold: the flag is set, the earlier
    	// activity is still referenced and it is neither finishing nor destroyed. If that activity
    	// has finished, a new prompt may show even though the flag was never cleared.
    	if (showing && shownOn != null && !shownOn.isFinishing() && !shownOn.isDestroyed()) {
			return;
		}
		showing = true;
		showingActivity = new WeakReference<>(context);
        // AlertDialog puts in its own layout when it is first shown, so the custom layout is set
        // after show() to replace it.
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));     
        window.setContentView(View.inflate(context, ResourceUtils.getResourceID(context, "R.layout.ug_layout_update_dialog"), null));
        
        confirmText = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_update_content");
        
        String msg;
        if (version.isForceUpdate()) {
            // The version name fills the format placeholder in whichever string is picked.
            msg = String.format(ResourceUtils.getString(context,"R.string.ug_11053"), version.getVersionName());
		}else {
			msg = String.format(ResourceUtils.getString(context,"R.string.ug_11051"), version.getVersionName());
		}
        confirmText.setText(msg);
        
        Button btnCancel = (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_update_cancel");
        Button btnOk = (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_update_ok");
        
        if (version.isForceUpdate()) {
        	btnCancel.setVisibility(View.GONE);
		}else {
			btnCancel.setVisibility(View.VISIBLE);
		}
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Dismissing through this class rather than through ad clears the static flag as
                // well.
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK never closes the dialog, so a forced update stays on screen after the browser
                // opens.
                gotoUrl();
            }
        });
    }

    private void gotoUrl() {
        // An empty or null URL shows a tip and leaves the dialog open.
        if (TextUtils.isEmpty(version.getUrl())) {
            ResourceUtils.showTip(context, "R.string.ug_11052");
            return;
        }
        Uri uri = Uri.parse(version.getUrl());  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        context.startActivity(intent);
    }
    public void dismiss(){
    	// The flag is cleared before dismissing, so it resets even when ad.dismiss() throws.
    	showing = false;
		try {
			ad.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
