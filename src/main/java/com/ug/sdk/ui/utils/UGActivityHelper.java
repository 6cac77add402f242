package com.ug.sdk.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.ug.sdk.common.utils.ResourceUtils;

public class UGActivityHelper {

    public static void startForActivity(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true and shows the tip when the field is empty (whitespace only counts as empty).
     */
    public static boolean checkEmpty(Activity activity, EditText editText, String tipKey) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            ResourceUtils.showTip(activity, tipKey);
            return true;
        }
        return false;
    }
}
