/*
 * Drives UGUnityActivity.requestPermission with the JSON that json() builds, then plays the user's
 * part. confirm checks and taps the declaration dialog, and answer feeds the system's reply
 * through onRequestPermissionsResult. awaitGameMessage then reads the code sent to the game as
 * OnRequestPermissionResult: 0 when the permission is already held, 1 when granted on request, and
 * 2 when denied. Each awaitGameMessage call passes the number of results already seen, so the
 * assertions must follow the order of the requests. Within one test the SDK keeps its deny counts
 * from one request to the next.
 */
package com.ug.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.core.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** requestPermission (J30): declaration dialog, the system's answer, the deny counter and the settings tip. */
public class PermissionTest extends SdkTestBase {

    /**
     * Each scenario uses its own permission, so no deny history carries over from another scenario
     * in the same test.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    @Test
    public void requestPermissionReportsGrantedDeniedAndLeadsToSettings() throws Exception {
        UGUnityActivity game = startGame();
        // Granting before the request takes the already-held path: code 0 and no declaration
        // dialog, which the next two lines check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        game.requestPermission(json(CAMERA));
        assertEquals(0, awaitGameMessage("OnRequestPermissionResult", 0).getInt("code"));
        assertNull(dialog(game, "permissionDeclareDialog"));

        game.requestPermission(json(LOCATION));
        // LOCATION has no earlier denial, so the confirm button must show the first-time label.
        confirm(game, LOCATION, false);
        answer(game, LOCATION, true);
        assertEquals(1, awaitGameMessage("OnRequestPermissionResult", 1).getInt("code"));

        // denied: 2, asked once more; denied again: 2 and the settings tip
        game.requestPermission(json(NOTIFICATIONS));
        // NOTIFICATIONS is new here, so its declaration dialog still shows the first-time label.
        confirm(game, NOTIFICATIONS, false);
        answer(game, NOTIFICATIONS, false);
        assertEquals(2, awaitGameMessage("OnRequestPermissionResult", 2).getInt("code"));
        // After one denial the declaration dialog comes back on its own, now with the
        // denied-before confirm label.
        confirm(game, NOTIFICATIONS, true);
        answer(game, NOTIFICATIONS, false);
        // The second denial is reported as 2 again, not as a new code; the third argument counts
        // the three results already sent.
        assertEquals(2, awaitGameMessage("OnRequestPermissionResult", 3).getInt("code"));
        assertNull(dialog(game, "permissionDeclareDialog"));
        DialogFragment tip = dialog(game, "CommonTipsDialog");
        // The tip shows the settingTip text from json(), so its permission name proves which
        // request it belongs to.
        assertEquals("Open settings to allow " + NOTIFICATIONS, text(tip, R.id.ug_tips_desc));
        // The view with id ug_tips_cancel is the one that starts the app-details settings screen,
        // as the intent checked below shows.
        click(view(tip, R.id.ug_tips_cancel));
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
        // The four results are 0, 1, 2 and 2; the tap that opens settings sends no fifth one.
        assertEquals(4, count("OnRequestPermissionResult"));
    }

    /** Denials are counted per permission and kept: a permission denied before goes to the tip on its next denial. */
    @Test
    public void denyCounterIsKeptPerPermission() throws Exception {
        UGUnityActivity game = startGame();
        game.requestPermission(json(CAMERA));
        confirm(game, CAMERA, false);
        answer(game, CAMERA, false);
        // Cancelling the repeated declaration dialog ends CAMERA's flow without a second request,
        // so CAMERA stays at one denial.
        click(view(dialog(game, "permissionDeclareDialog"), R.id.button_cancel));

        game.requestPermission(json(LOCATION));
        confirm(game, LOCATION, false);
        answer(game, LOCATION, false);
        // LOCATION's first denial shows no tip even though CAMERA was denied, so denials are not
        // pooled across permissions.
        assertNull(dialog(game, "CommonTipsDialog"));
        click(view(dialog(game, "permissionDeclareDialog"), R.id.button_cancel));

        game.requestPermission(json(CAMERA));
        // true: the CAMERA denial from the first request is still counted, so the dialog opens
        // with the denied-before label.
        confirm(game, CAMERA, true);
        answer(game, CAMERA, false);
        // CAMERA's second denial skips the declaration dialog and goes straight to the tip.
        assertNull(dialog(game, "permissionDeclareDialog"));
        assertEquals("Open settings to allow " + CAMERA, text(dialog(game, "CommonTipsDialog"), R.id.ug_tips_desc));
    }

    /** Checks the declaration dialog's texts (and its confirm label once denied before) and confirms it. */
    private static void confirm(UGUnityActivity game, String permission, boolean deniedBefore) {
        waitUntil("declaration dialog", () -> dialog(game, "permissionDeclareDialog") != null);
        DialogFragment d = dialog(game, "permissionDeclareDialog");
        assertEquals("Why " + permission, text(d, R.id.ug_permission_declare_title));
        assertEquals("The game needs " + permission, text(d, R.id.ug_permission_custom_desc));
        // The label is the only part of the dialog that depends on earlier denials.
        assertEquals(game.getString(deniedBefore ? R.string.ug_11054 : R.string.ug_10013), text(d, R.id.button_confirm));
        click(view(d, R.id.button_confirm));
        // The confirm tap must request exactly this one permission under 1003, the code that
        // answer() sends back.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        assertEquals(1003, asked.requestCode);
    }

    /**
     * Plays the system's reply. When granting, it grants in the application first, so the
     * permission state agrees with the result array. It then delivers the result under 1003 and
     * idles the main looper, so the SDK's posted dialogs and game messages run before the caller
     * asserts.
     */
    private static void answer(UGUnityActivity game, String permission, boolean grant) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        game.onRequestPermissionsResult(1003, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(DialogFragment d, int id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /**
     * Builds the request the SDK reads; each text includes the permission name, so the dialog and
     * tip assertions can tell scenarios apart.
     */
    private static String json(String permission) throws Exception {
        return new JSONObject().put("permissionString", permission).put("permissionTitle", "Why " + permission)
                .put("permissionDes", "The game needs " + permission)
                .put("settingTip", "Open settings to allow " + permission).toString();
    }
}
