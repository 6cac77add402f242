package com.ug.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;

import java.util.Locale;

/**
 * Resolves resources given as "R.&lt;type&gt;.&lt;name&gt;" by name in the app's package at run
 * time. A null context falls back to the application.
 */
public class ResourceUtils {

    private static final String TAG = "UGSDK";

    private ResourceUtils() {
    }

    /**
     * Returns 0 when the key is malformed or names no resource.
     */
    public static int getResourceID(Context context, String key) {
        Context ctx = (context != null) ? context : ApplicationHolder.getCurrApplication();
        if (ctx == null || TextUtils.isEmpty(key)) {
            Log.e(TAG, "getResourceID failed. no context or empty key:" + key);
            return 0;
        }
        String[] parts = key.split("\\.", 3);
        if (parts.length != 3 || !"R".equals(parts[0])) {
            Log.e(TAG, "getResourceID failed. invalid key:" + key);
            return 0;
        }
        int id = ctx.getResources().getIdentifier(parts[2], parts[1], ctx.getPackageName());
        if (id == 0) {
            Log.w(TAG, "resource not found:" + key);
        }
        return id;
    }

    /**
     * Never null: an unknown key gives "".
     */
    public static String getString(Context context, String key) {
        int id = getResourceID(context, key);
        if (id == 0) {
            return "";
        }
        Context ctx = (context != null) ? context : ApplicationHolder.getCurrApplication();
        return ctx.getResources().getString(id);
    }

    public static Drawable getDrawable(Context context, String key) {
        int id = getResourceID(context, key);
        if (id == 0) {
            return null;
        }
        Context ctx = (context != null) ? context : ApplicationHolder.getCurrApplication();
        return ctx.getResources().getDrawable(id, ctx.getTheme());
    }

    public static View getView(Activity activity, String key) {
        int id = getResourceID(activity, key);
        return id == 0 ? null : activity.findViewById(id);
    }

    public static View getViewByParent(View parent, String key) {
        int id = getResourceID(parent.getContext(), key);
        return id == 0 ? null : parent.findViewById(id);
    }

    public static View getViewByWindow(Window window, String key) {
        int id = getResourceID(window.getContext(), key);
        return id == 0 ? null : window.findViewById(id);
    }

    /**
     * Shows a short Toast on the main thread. An argument starting with "R.string." is resolved;
     * any other text is shown as it is.
     */
    public static void showTip(Context context, String keyOrText) {
        final Context ctx = (context != null) ? context : ApplicationHolder.getCurrApplication();
        if (ctx == null || keyOrText == null) {
            return;
        }
        final String text = keyOrText.startsWith("R.string.") ? getString(ctx, keyOrText) : keyOrText;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The current locale's language tag, e.g. "zh-TW", sent as Accept-Language.
     */
    public static String getCurrLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
