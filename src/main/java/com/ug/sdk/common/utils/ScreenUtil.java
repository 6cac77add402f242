/*
 * Puts a window into sticky immersive mode and keeps it there. hideBottomUIMenu sets the flags on
 * the decor view once. systemVisbleChange installs a listener that sets them again whenever the
 * system clears them, so the bars reappear only briefly.
 */
package com.ug.sdk.common.utils;

import android.view.View;

public class ScreenUtil {

    // Same flags as BaseDialog.fullScreenImmersive (5894): content under the bars, bars hidden,
    // swiping shows them only transiently.
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private ScreenUtil() {
    }

    public static void hideBottomUIMenu(View decorView) {
        if (decorView == null) {
            return;
        }
        // setSystemUiVisibility replaces all earlier flags, not only these.
        decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * Hides the bars again whenever they come back.
     */
    public static void systemVisbleChange(final View decorView) {
        if (decorView == null) {
            return;
        }
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared fullscreen bit means the bars are showing again, so the immersive
                // flags are reapplied.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    hideBottomUIMenu(decorView);
                }
            }
        });
    }
}
