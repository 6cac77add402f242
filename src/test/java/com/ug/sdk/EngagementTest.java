/*
 * Tests for the rating dialog, real-name certification and the AIHelp entry, driven through the
 * Unity bridge activity. The rating tests cover closing, five stars opening the store, fewer stars
 * sending a suggestion, and a dialog surviving activity recreation. Comments sent to the server
 * and OnEvaluateResult messages are checked, and the SDK's dialog stack must not keep closed
 * fragments.
 */
package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.core.R;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.ui.dialog.RealName.LmdRealNameDialog;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Rating (J28), real-name certification (J22) and AIHelp (J31). */
public class EngagementTest extends SdkTestBase {

    /**
     * Passed to gotoEvaluate and expected back as the data of the store view intent.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.pelvato.haikyuu.tw";

    @Test
    public void closingReports1AndFiveStarsOpenTheStore() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        int comments = server.comments().size();
        game.gotoEvaluate(STORE_URL);
        // Closing the dialog reports code 1; the following five-star run reports code 0 as the
        // second message, index 1.
        click(view(dialog(game, "EvaluateDialog"), R.id.ug_btn_off));
        assertEquals(1, awaitGameMessage("OnEvaluateResult", 0).getInt("code"));

        game.gotoEvaluate(STORE_URL);
        DialogFragment d = dialog(game, "EvaluateDialog");
        rate(d, 5);
        click(view(d, R.id.btn_sure));
        click(view(d, R.id.btn_jump));
        // Five stars followed by jump opens the URL with ACTION_VIEW, addressed to the Play Store
        // package.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_URL, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(0, awaitGameMessage("OnEvaluateResult", 1).getInt("code"));
        JSONObject comment = awaitComment(comments);
        assertEquals(5, comment.getInt("starNum"));
        // A five-star comment is sent with shopType "1", while the three-star test expects "0".
        assertEquals("1", comment.getString("shopType"));
        assertEquals(SDKManager.getInstance().getLoginedUser().getUid(), comment.getString("uid"));
    }

    /** A rating dialog that the system recreates with its activity still closes and leaves no entry behind. */
    @Test
    public void recreatedRatingDialogStillCloses() throws Exception {
        // setup() runs the activity to resumed; the test waits for OnInitResult before asking for
        // the rating dialog.
        ActivityController<UGUnityActivity> controller = Robolectric.buildActivity(UGUnityActivity.class).setup();
        awaitGameMessage("OnInitResult", 0);
        controller.get().gotoEvaluate(STORE_URL);
        DialogFragment old = dialog(controller.get(), "EvaluateDialog");
        // recreate() destroys the activity and builds a new one, which restores the rating
        // fragment under the same tag.
        UGUnityActivity game = controller.recreate().get();
        DialogFragment d = dialog(game, "EvaluateDialog");
        click(view(d, R.id.ug_btn_off));
        assertNull(dialog(game, "EvaluateDialog"));
        // Neither the fragment from before recreation nor its restored copy may stay in
        // SDKManager.dialogFragmentStack after closing.
        assertFalse(SDKManager.dialogFragmentStack.contains(old));
        assertFalse(SDKManager.dialogFragmentStack.contains(d));
    }

    @Test
    public void fewerStarsSendTheSuggestionToTheServer() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        int comments = server.comments().size();
        game.gotoEvaluate(STORE_URL);
        DialogFragment d = dialog(game, "EvaluateDialog");
        rate(d, 3);
        click(view(d, R.id.btn_sure));
        click(view(d, R.id.btn_jump));
        // Fewer than five stars must not leave the app; the suggestion dialog opens instead.
        assertNull(shadowOf(game).getNextStartedActivity());

        DialogFragment suggestion = dialog(game, "EvaluateSuggestionDialog");
        ((EditText) view(suggestion, R.id.edit_suggestion)).setText("More stages, please");
        click(view(suggestion, R.id.btn_common));
        assertEquals(0, awaitGameMessage("OnEvaluateResult", 0).getInt("code"));
        JSONObject comment = awaitComment(comments);
        assertEquals(3, comment.getInt("starNum"));
        assertEquals("0", comment.getString("shopType"));
        assertEquals("More stages, please", comment.getString("des"));
    }

    @Test
    public void certificationSendsNameAndIdAndReportsTheServersAge() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        // Sets the age the test server answers with; the finally block sets it back to 20 so later
        // tests see that value.
        server.setRealNameAge(30, 3600);
        int requests = server.requests().size();
        try {
            game.certification();
            // the dialog is shown under the tag "EvaluateDialog"
            DialogFragment d = dialog(game, "EvaluateDialog");
            assertEquals(LmdRealNameDialog.class, d.getClass());
            ((EditText) view(d, R.id.ug_edit_ID)).setText("A123456789");
            click(view(d, R.id.ug_btn_sure));
            // An ID without a name is refused by a toast, and no certification request reaches the
            // server.
            assertEquals(game.getString(R.string.ug_10652), ShadowToast.getTextOfLatestToast());
            assertFalse(server.requests().subList(requests, server.requests().size())
                    .contains("/user/realNameCertification"));

            ((EditText) view(d, R.id.ug_edit_name)).setText("Wang Da-ming");
            click(view(d, R.id.ug_btn_sure));
            JSONObject result = awaitGameMessage("OnCertificationResult", 0);
            assertEquals(0, result.getInt("code"));
            // The age arrives as JSON text inside what.msg, so it is parsed a second time.
            assertEquals(30, new JSONObject(result.getJSONObject("what").getString("msg")).getInt("age"));
            String uid = SDKManager.getInstance().getLoginedUser().getUid();
            assertEquals(1, server.account(uid).getJSONObject("realNameVO").getInt("certification"));
            // Exactly one certification result, so the refused first attempt sent nothing to the
            // game.
            assertEquals(1, count("OnCertificationResult"));
        } finally {
            server.setRealNameAge(20, 3600);
        }
    }

    @Test
    public void aiHelpEnterHandsThePlayerToAIHelp() throws Exception {
        UGUnityActivity game = startGame();
        // The JSON fields userID, userName, userTag and serverID must land in AIHelp's user config
        // unchanged.
        game.aiHelpEnter("{\"userID\":\"u100001\",\"userName\":\"Hero\",\"userTag\":\"vip\",\"serverID\":\"s7\"}");
        UserConfig user = AIHelpSupport.getUserConfig();
        assertEquals("u100001", user.getUserId());
        assertEquals("Hero", user.getUserName());
        assertEquals("vip", user.getUserTags());
        assertEquals("s7", user.getServerId());
        List<String> shown = AIHelpSupport.shownEntrances();
        // The entrance opened is the last one AIHelpSupport recorded.
        assertEquals("dev-entrance", shown.get(shown.size() - 1));
    }

    /** Moves the rating bar as a user does (arrow keys), one step at a time, at most ten presses. */
    private static void rate(DialogFragment evaluate, int stars) {
        RatingBar bar = (RatingBar) view(evaluate, R.id.ratingbar);
        // Presses right until the bar reaches the target; ten presses cap the loop so a bar that
        // never gets there ends in the assertion instead of looping.
        for (int presses = 0; bar.getRating() < stars && presses < 10; presses++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // A delta of 0 requires the exact star count.
        assertEquals(stars, bar.getRating(), 0f);
    }

    private static JSONObject awaitComment(int before) {
        // Waits for the server to hold more comments than before the action, then returns the
        // newest one.
        waitUntil("comment on the server", () -> server.comments().size() > before);
        List<JSONObject> comments = server.comments();
        return comments.get(comments.size() - 1);
    }
}
