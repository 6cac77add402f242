package com.ug.sdk.ui.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.ui.widgets.SimpleProgressDialog;

/**
 * One process-wide loading view (a SimpleProgressDialog). showLoading replaces the current one;
 * hideLoading may be called from any thread and when nothing is shown.
 */
public class UGLoadingUtils {

    private static final String TAG = "UGLoadingUtils";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The loading view that was last shown and not yet hidden. Guarded by the class lock. */
    private static SimpleProgressDialog loading;

    public static void showLoading(Activity activity) {
        showLoading(activity, false);
    }

    /**
     * No caller tells what the flag means, so it has no effect; the view is never cancelable.
     */
    public static void showLoading(final Activity activity, boolean flag) {
        if (activity == null) {
            Log.w(TAG, "showLoading: activity is null");
            return;
        }
        final SimpleProgressDialog old;
        final SimpleProgressDialog dialog = new SimpleProgressDialog(activity);
        synchronized (UGLoadingUtils.class) {
            old = loading;
            loading = dialog;
        }
        ResourceUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (old != null) {
                    dismiss(old);
                }
                show(activity, dialog);
            }
        });
    }

    public static void hideLoading() {
        final SimpleProgressDialog dialog;
        synchronized (UGLoadingUtils.class) {
            dialog = loading;
            loading = null;
        }
        if (dialog == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss(dialog);
            }
        });
    }

    private static void show(Activity activity, SimpleProgressDialog dialog) {
        synchronized (UGLoadingUtils.class) {
            // Hidden or replaced before it got to the main thread.
            if (loading != dialog) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                Log.w(TAG, "showLoading: activity is finishing");
                loading = null;
                return;
            }
        }
        try {
            FragmentManager fm = activity.getFragmentManager();
            dialog.show(fm, TAG);
            // Runs the add now, so the view (and its entry in SDKManager.dialogFragmentStack)
            // exists before a hide posted right after this can remove it.
            fm.executePendingTransactions();
        } catch (Exception e) {
            Log.e(TAG, "showLoading failed", e);
        }
    }

    /**
     * Dismisses this dialog only, and takes its own entry off SDKManager.dialogFragmentStack.
     */
    private static void dismiss(SimpleProgressDialog dialog) {
        try {
            FragmentManager fm = dialog.getFragmentManager();
            if (fm == null) {
                // Never added, or already removed.
                SDKManager.dialogFragmentStack.remove(dialog);
                return;
            }
            fm.executePendingTransactions();
        } catch (Exception e) {
            Log.e(TAG, "hideLoading: pending transactions failed", e);
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG, "hideLoading failed", e);
        }
    }
}
