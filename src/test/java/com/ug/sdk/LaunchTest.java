/*
 * Follows the launch path from the app's launcher activity to the game. DiyActivity must be the
 * launch target, and it shows the agreement ProtocolDialog unless ug.agreement already holds 1.
 * Agreeing stores that value, uploads agreement clicks, starts UGUnityActivity and finishes the
 * launcher. Refusing and then confirming stores ug_disagree_protocol and calls System.exit(0),
 * which the test catches with a temporary SecurityManager. The language test changes settings on
 * the server and in LanguageHelper's statics, so it resets both before the rest of the test runs.
 */
package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ug.sdk.app.LanguageHelper;
import com.ug.sdk.bridge.unity.DiyActivity;
import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.ui.dialog.Protocol.ProtocolDialog;
import com.ug.sdk.ui.dialog.Protocol.ProtocolWebDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Job: launch, language, agreement, then the game's activity. */
public class LaunchTest extends SdkTestBase {

    /**
     * Resolves the launcher intent for the app package through the package manager and fails
     * unless it names DiyActivity. It then runs that activity through full setup with the same
     * intent.
     */
    private static DiyActivity launch() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(DiyActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(DiyActivity.class, main).setup().get();
    }

    /**
     * Returns the typeId of each agreement click the server received from index from onward.
     * Passing the count taken before a test keeps only that test's clicks; subList fails if from
     * is larger than the list.
     */
    private static List<Integer> clickTypes(int from) throws Exception {
        List<Integer> types = new ArrayList<>();
        List<JSONObject> clicks = server.agreementClicks();
        for (JSONObject click : clicks.subList(from, clicks.size())) {
            types.add(click.getInt("typeId"));
        }
        return types;
    }

    @Test
    public void agreementShowsBothProtocolsAndAgreeingStartsTheGame() throws Exception {
        // Clicks accumulate on the server across tests, so this count marks where this test's
        // clicks begin.
        int seen = server.agreementClicks().size();
        // Language switching on with Traditional Chinese, which the default locale (en-US) is not.
        server.setLanguage(1, "TW");
        DiyActivity diy;
        try {
            diy = launch();
            waitUntil("agreement dialog", () -> dialog(diy, "ProtocolDialog") instanceof ProtocolDialog);
            // The switch has taken effect by the time the dialog shows: the first locale of the
            // configuration is Traditional Chinese, not the default one.
            assertEquals(Locale.TRADITIONAL_CHINESE, diy.getResources().getConfiguration().getLocales().get(0));
        } finally {
            server.setLanguage(0, "TW");
            // LanguageHelper keeps the answer in statics, which outlive the test.
            LanguageHelper.fromJson(new JSONObject());
        }
        // diy is only set inside try, but the finally block has already reset the language before
        // the dialog is used here.
        DialogFragment protocol = dialog(diy, "ProtocolDialog");

        click(view(protocol, R.id.ug_protocol_privacy));
        // The page dialog uses the same ProtocolDialog tag as the agreement, so the instanceof
        // check is what tells the two apart.
        DialogFragment privacy = dialog(diy, "ProtocolDialog");
        assertTrue(privacy instanceof ProtocolWebDialog);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/protocol/privacy.html",
                shadowOf((WebView) view(privacy, R.id.ug_protocol_content)).getLastLoadedUrl());
        // The page has the window below the back bar.
        assertTrue(view(privacy, R.id.ug_protocol_content).getMeasuredHeight() > 0);
        // Back closes only the page; protocol still refers to the agreement dialog, which the next
        // clicks use.
        click(view(privacy, R.id.ug_p_back));

        click(view(protocol, R.id.ug_protocol_user));
        DialogFragment user = dialog(diy, "ProtocolDialog");
        assertEquals(diy.getString(R.string.ug_protocol_user),
                ((TextView) view(user, R.id.ug_protocol_title)).getText().toString());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/protocol/terms.html",
                shadowOf((WebView) view(user, R.id.ug_protocol_content)).getLastLoadedUrl());
        click(view(user, R.id.ug_p_back));

        // OK stores 1 under ug.agreement, starts UGUnityActivity and finishes the launcher
        // activity.
        click(view(protocol, R.id.ug_protocol_ok));
        assertEquals(1, StoreUtils.getInt(diy, "ug.agreement", 0));
        Intent next = shadowOf(diy).getNextStartedActivity();
        assertEquals(UGUnityActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(diy.isFinishing());
        // Waits for at least four new clicks, the number the sorted list below holds.
        waitUntil("agreement clicks", () -> server.agreementClicks().size() >= seen + 4);
        // They are uploaded through the HTTP client's thread pool, so they may reach the server in any order.
        List<Integer> types = clickTypes(seen);
        Collections.sort(types);
        // Sorting drops the arrival order, so only which typeIds arrived is compared.
        assertEquals(List.of(1, 2, 3, 5), types);
    }

    @Test
    public void nextLaunchSkipsTheAgreement() throws Exception {
        StoreUtils.putInt(RuntimeEnvironment.getApplication(), "ug.agreement", 1);
        DiyActivity diy = launch();
        // peek leaves the started intent in place, so getNextStartedActivity below can still read
        // it.
        waitUntil("game started", () -> shadowOf(diy).peekNextStartedActivity() != null);
        assertNull(dialog(diy, "ProtocolDialog"));
        assertEquals(UGUnityActivity.class.getName(),
                shadowOf(diy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingAsksToConfirmThenExits() throws Exception {
        DiyActivity diy = launch();
        waitUntil("agreement dialog", () -> dialog(diy, "ProtocolDialog") instanceof ProtocolDialog);
        click(view(dialog(diy, "ProtocolDialog"), R.id.ug_protocol_cancel));
        // Cancel does not exit at once: it opens a CommonTipsDialog to confirm.
        DialogFragment confirm = dialog(diy, "CommonTipsDialog");
        assertNotNull(confirm);

        List<Integer> exits = new ArrayList<>();
        SecurityManager previous = System.getSecurityManager();
        // An exit would end the test JVM. This manager allows every permission, records the exit
        // status and throws so the exit does not happen.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit blocked by the test");
            }
        });
        try {
            click(view(confirm, R.id.ug_tips_cancel));
            // waitUntil also covers an exit that comes after the click returns.
            waitUntil("exit", () -> !exits.isEmpty());
        } finally {
            // Restored in finally, so a failed wait cannot leave exits blocked for the tests that
            // follow.
            System.setSecurityManager(previous);
        }
        assertEquals(Integer.valueOf(0), exits.get(0));
        // Refusing stores ug_disagree_protocol as 1 and leaves ug.agreement at its default of 0.
        assertEquals(1, StoreUtils.getInt(diy, "ug_disagree_protocol", 0));
        assertEquals(0, StoreUtils.getInt(diy, "ug.agreement", 0));
        assertTrue(diy.isFinishing());
        List<JSONObject> clicks = server.agreementClicks();
        // The latest click the server received carries typeId 4.
        assertEquals(4, clicks.get(clicks.size() - 1).getInt("typeId"));
    }
}
