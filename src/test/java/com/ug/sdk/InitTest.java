/*
 * Drives SDK start-up through the game activity and checks the OnInitResult messages it sends to
 * the game. An unreachable server must hold init back behind a retry dialog until the server
 * answers. A newer version on the server must raise an update dialog whose cancel button depends
 * on the last setVersion argument. awaitGameMessage takes the index of the wanted message, so 0
 * and 1 pick the first and second init result of a test. The version test changes server state
 * that later tests share, so it puts the older version back in a finally block whatever the
 * outcome.
 */
package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.core.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs: init (and the manual re-init), the retry when the server cannot be reached, the update prompt. */
public class InitTest extends SdkTestBase {

    @Test
    public void initAndManualInitReachTheGame() throws Exception {
        UGUnityActivity game = startGame();
        // isOpenCertification is read from what.data inside the message, the same nesting the
        // login tests read uid from.
        JSONObject init = awaitGameMessage("OnInitResult", 0);
        assertEquals(0, init.getInt("code"));
        assertEquals(0, init.getJSONObject("what").getJSONObject("data").getInt("isOpenCertification"));

        // A second init on the same activity must send a second OnInitResult, read at index 1.
        game.manualInitSDK("{}");
        assertEquals(0, awaitGameMessage("OnInitResult", 1).getInt("code"));
    }

    @Test
    public void unreachableServerOffersARetryThatInitsOnceItAnswers() throws Exception {
        server.setReachable(false);
        // Built without startGame, so nothing waits for an init result that cannot come while the
        // server is down.
        UGUnityActivity game = Robolectric.buildActivity(UGUnityActivity.class).setup().get();
        waitUntil("retry dialog", () -> dialog(game, "CommonTipsDialog") != null);
        // No OnInitResult may reach the game while the retry dialog is up.
        assertEquals(0, count("OnInitResult"));

        // The server must answer again before OK is pressed, or the retried init would fail as
        // well.
        server.setReachable(true);
        click(view(dialog(game, "CommonTipsDialog"), R.id.ug_tips_ok));
        assertEquals(0, awaitGameMessage("OnInitResult", 0).getInt("code"));
    }

    @Test
    public void newerVersionPromptsAnUpdateAndAForcedOneCannotBeCancelled() throws Exception {
        // Marks the agreement as accepted under the same key LaunchTest reads after agreeing,
        // before the game starts.
        StoreUtils.putInt(RuntimeEnvironment.getApplication(), "ug.agreement", 1);
        try {
            // The last argument decides cancel: 0 here gives a visible cancel button, and 1 below
            // hides it.
            server.setVersion(16, "1.0.13", "https://example.com/update", 0);
            UGUnityActivity game = startGame();
            waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
            View cancel = optional.getWindow().findViewById(R.id.ug_update_cancel);
            assertEquals(View.VISIBLE, cancel.getVisibility());
            click(cancel);
            assertTrue(!optional.isShowing());

            server.setVersion(16, "1.0.13", "https://example.com/update", 1);
            game.manualInitSDK("");
            // The optional dialog is still the latest until a new one shows, so waiting for a
            // different instance catches the forced dialog.
            waitUntil("forced update", () -> ShadowAlertDialog.getLatestAlertDialog() != optional);
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(View.GONE, forced.getWindow().findViewById(R.id.ug_update_cancel).getVisibility());
            // OK starts an activity whose data string is the address passed to setVersion.
            click(forced.getWindow().findViewById(R.id.ug_update_ok));
            assertEquals("https://example.com/update",
                    org.robolectric.Shadows.shadowOf(game).getNextStartedActivity().getDataString());

            // the game screen that showed it is gone: the next one prompts again
            game.finish();
            startGame();
            // Needs a dialog distinct from the forced one, which only the new screen can show.
            waitUntil("update on the next screen", () -> ShadowAlertDialog.getLatestAlertDialog() != forced);
        } finally {
            server.setVersion(15, "1.0.12", "", 0);
        }
    }
}
