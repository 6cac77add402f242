/*
 * Starts the older login, register, reset-password, binding, visitor-upgrade and protocol
 * activities directly with Robolectric. ChangeAccountDialog and AutoLoginDialog are shown by hand.
 * Each test first starts the game activity, then checks what the screens send to the server and
 * what the game receives as OnLoginResult, OnBindResult or OnLogoutResult. Views are found by id
 * name through getIdentifier, and the main looper is idled before each lookup, so work posted by a
 * click has run before the next check.
 */
package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.ui.activities.BindingActivity;
import com.ug.sdk.ui.activities.LoginActivity;
import com.ug.sdk.ui.activities.ProtocolActivity;
import com.ug.sdk.ui.activities.RegisterActivity;
import com.ug.sdk.ui.activities.ResetPasswordActivity;
import com.ug.sdk.ui.activities.VisitorUpgradeActivity;
import com.ug.sdk.ui.dialog.ChangeAccountDialog;
import com.ug.sdk.ui.widgets.AutoLoginDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The older screens: each started directly, as nothing in the current flow starts them. */
public class OlderScreensTest extends SdkTestBase {

    // ------------------------------------------------------------------ jobs

    @Test
    public void loginActivityEmailLoginReachesTheGame() throws Exception {
        startGame();
        // Creates an e-mail account on the server and returns its uid.
        String uid = server.seedEmailAccount("ann@example.com", "pw-123");
        LoginActivity login = open(LoginActivity.class, new Intent());
        // The first page shows the Google, Facebook and visitor buttons; ug_tv_goto_email moves to
        // the e-mail page.
        assertShown(login, "ug_btn_google", "ug_btn_fb", "ug_btn_visitor");
        click(v(login, "ug_tv_goto_email"));
        JSONObject user = emailLogin(login, "ann@example.com", "pw-123");
        assertEquals(uid, user.getString("uid"));
        assertEquals(2, user.getInt("accountType"));
        // A successful login finishes the activity.
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerActivityCreatesAnAccountThatCanLogIn() throws Exception {
        startGame();
        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        type(reg, "ug_email_signup_username", "new@example.com");
        type(reg, "ug_email_signup_password", "secret1");
        type(reg, "ug_email_signup_password2", "secret1");
        click(v(reg, "ug_email_btn_signup"));
        // Signing up switches to a code page; the code the server sent to the address is typed
        // into it.
        waitUntil("code page", () -> v(reg, "ug_email_code") != null);
        type(reg, "ug_email_code", server.lastCode("new@example.com"));
        int seen = count("OnLoginResult");
        click(v(reg, "ug_email_btn_verify"));
        String uid = data(awaitGameMessage("OnLoginResult", seen)).getString("uid");
        // Verifying logs the new account in, and the server's record holds the e-mail.
        assertEquals("new@example.com", server.account(uid).getString("email"));
        assertTrue(reg.isFinishing());

        // The email page is filled in from the stored account.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("enterEmail", true));
        assertEquals("new@example.com", text(login, "ug_email_login_username"));
        seen = count("OnLoginResult");
        // Nothing is typed before this login, yet it logs in the same uid.
        click(v(login, "ug_email_btn_login"));
        assertEquals(uid, data(awaitGameMessage("OnLoginResult", seen)).getString("uid"));
    }

    @Test
    public void resetPasswordActivitySetsANewPassword() throws Exception {
        startGame();
        String uid = server.seedEmailAccount("ann@example.com", "old-pw");
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, new Intent());
        type(reset, "ug_find_email", "ann@example.com");
        click(v(reset, "ug_find_btn_ok"));
        // The reset uses the same code page as registration, then takes the new password twice.
        waitUntil("code page", () -> v(reset, "ug_email_code") != null);
        type(reset, "ug_email_code", server.lastCode("ann@example.com"));
        click(v(reset, "ug_email_btn_verify"));
        type(reset, "ug_reset_password", "new-pw");
        type(reset, "ug_reset_password2", "new-pw");
        click(v(reset, "ug_reset_btn_ok"));
        // Success finishes the page with this toast and starts LoginActivity.
        waitUntil("reset", reset::isFinishing);
        assertEquals("Your password has been reset.", ShadowToast.getTextOfLatestToast());

        // It opens the email login page, where only the new password is accepted.
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The started intent itself is used to open the login page.
        LoginActivity login = open(LoginActivity.class, next);
        assertEquals(uid, emailLogin(login, "ann@example.com", "new-pw").getString("uid"));
    }

    @Test
    public void bindingActivityBindsGoogle() throws Exception {
        UGUnityActivity game = startGame();
        String uid = data(loginAsVisitor(game)).getString("uid");
        shadowOf(AccountManager.get(game)).addAccount(new Account("bob@gmail.com", "com.google"));
        BindingActivity bind = open(BindingActivity.class, new Intent());
        // For a logged-in visitor, the page shows the two Google and two Facebook buttons.
        // ug_btn_binding_change shows the change-login buttons, and ug_btn_off goes back.
        assertShown(bind, "ug_btn_google_into", "ug_btn_google_out", "ug_btn_fb_into", "ug_btn_fb_out");
        click(v(bind, "ug_btn_binding_change"));
        assertShown(bind, "ug_btn_google4", "ug_btn_fb4");
        click(v(bind, "ug_btn_off"));

        // The bind reports OnBindResult with isBind 1 for the visitor's own uid, and the server
        // stores the Google account name.
        JSONObject user = signIn(bind, "ug_btn_google_into",
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bob@gmail.com"), "OnBindResult");
        assertEquals(uid, user.getString("uid"));
        assertEquals(1, user.getInt("isBind"));
        assertEquals("bob@gmail.com", server.account(uid).getString("otherAccount"));
    }

    /** Facebook binds on one binding page and unbinds on a later one; Google refuses a bound user as a bind. */
    @Test
    public void facebookBindsAndUnbindsFromSuccessiveBindingPages() throws Exception {
        UGUnityActivity game = startGame();
        String uid = data(loginAsVisitor(game)).getString("uid");
        installFacebookApp(game);
        Intent facebook = new Intent().putExtra("user_id", "fb-3003").putExtra("access_token", "fb-token").putExtra("name", "Fb Three");
        BindingActivity first = open(BindingActivity.class, new Intent());
        assertEquals(1, signIn(first, "ug_btn_fb_into", facebook, "OnBindResult").getInt("isBind"));
        click(v(first, "ug_btn_google_into"));
        // No sign-in screen is answered; idle lets the click's posted work show the toast.
        idle();
        assertEquals("binding failed", ShadowToast.getTextOfLatestToast());

        // The first page is finished before a second one opens; ug_btn_fb_out there reports isBind
        // 0, and the server clears the flag.
        first.finish();
        BindingActivity second = open(BindingActivity.class, new Intent());
        assertEquals(0, signIn(second, "ug_btn_fb_out", facebook, "OnBindResult").getInt("isBind"));
        assertEquals(0, server.account(uid).getInt("isBind"));
    }

    @Test
    public void socialSignInOnTheLoginAndChangeLoginPagesLogsIn() throws Exception {
        UGUnityActivity game = startGame();
        shadowOf(AccountManager.get(game)).addAccount(new Account("kim@gmail.com", "com.google"));
        installFacebookApp(game);

        LoginActivity login = open(LoginActivity.class, new Intent());
        JSONObject google = signIn(login, "ug_btn_google",
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "kim@gmail.com"));
        assertEquals(3, google.getInt("accountType"));
        login = open(LoginActivity.class, new Intent());
        JSONObject facebook = signIn(login, "ug_btn_fb",
                new Intent().putExtra("user_id", "fb-1001").putExtra("access_token", "fb-token"));
        assertEquals(4, facebook.getInt("accountType"));
        login.finish();
        // A fresh page signs in with the same Facebook user id and gets the same uid.
        login = open(LoginActivity.class, new Intent());
        assertEquals(facebook.getString("uid"), signIn(login, "ug_btn_fb",
                new Intent().putExtra("user_id", "fb-1001").putExtra("access_token", "fb-token")).getString("uid"));

        // The change-login page logs in with the result too, and binds nothing.
        BindingActivity bind = open(BindingActivity.class, new Intent());
        click(v(bind, "ug_btn_binding_change"));
        int before = server.requests().size();
        JSONObject again = signIn(bind, "ug_btn_google4",
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "kim@gmail.com"));
        assertEquals(google.getString("uid"), again.getString("uid"));
        // The paths sent after before must include thirdLogin and exclude bindOtherPlatNew;
        // sent.toString() as the message shows them if either check fails.
        List<String> sent = server.requests().subList(before, server.requests().size());
        assertTrue(sent.toString(), sent.contains("/account/app/v2/thirdLogin"));
        assertFalse(sent.toString(), sent.contains("/account/app/bindOtherPlatNew"));
    }

    @Test
    public void visitorUpgradeAndProtocolOpenWithTheirPages() throws Exception {
        startGame();
        VisitorUpgradeActivity up = open(VisitorUpgradeActivity.class, new Intent());
        // ug_btn_upgrade opens the e-mail registration page, and ug_email_goto_login leaves it
        // again.
        click(v(up, "ug_btn_upgrade"));
        assertEquals("Upgrade Guest Account", text(up, "ug_email_reg_title"));
        click(v(up, "ug_email_goto_login"));
        assertNull(v(up, "ug_email_reg_title"));
        int seen = count("OnLogoutResult");
        // ug_visitor_switch logs out once and finishes the activity.
        click(v(up, "ug_visitor_switch"));
        assertTrue(up.isFinishing());
        assertEquals(seen + 1, count("OnLogoutResult"));

        // The title and url extras set the page title and the address loaded into the WebView.
        ProtocolActivity page = open(ProtocolActivity.class,
                new Intent().putExtra("title", "Terms").putExtra("url", "http://127.0.0.1:18765/terms"));
        assertEquals("Terms", text(page, "ug_protocol_title"));
        WebView web = (WebView) v(page, "ug_protocol_content");
        assertEquals("http://127.0.0.1:18765/terms", shadowOf(web).getLastLoadedUrl());
        click(v(page, "ug_p_back"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void changeAccountDialogSwitchesToGoogle() throws Exception {
        UGUnityActivity game = startGame();
        // with nobody logged in, the Lmd button only says so
        game.logout();
        ChangeAccountDialog.showDialog(game, user -> { });
        click(view(dialog(game, "ChangeAccountDialog"), R.id.ug_change_lmd));
        assertEquals(game.getString(R.string.ug_10650), ShadowToast.getTextOfLatestToast());
        // ug_change_off closes this first dialog before the visitor login.
        click(view(dialog(game, "ChangeAccountDialog"), R.id.ug_change_off));

        String visitor = data(loginAsVisitor(game)).getString("uid");
        shadowOf(AccountManager.get(game)).addAccount(new Account("eve@gmail.com", "com.google"));
        AtomicInteger callbacks = new AtomicInteger();
        // callbacks counts calls to the listener given to showDialog; exactly one must follow the
        // switch.
        ChangeAccountDialog.showDialog(game, user -> callbacks.incrementAndGet());
        DialogFragment change = dialog(game, "ChangeAccountDialog");
        click(view(change, R.id.ug_change_google));
        // An unbound visitor is warned first; going on starts the Google sign-in.
        click(view(dialog(game, "CommonTipsDialog"), R.id.ug_tips_ok));
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        int seen = count("OnLoginResult");
        // Handing back the Google account name logs in a Google account distinct from the visitor.
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "eve@gmail.com"));
        JSONObject user = data(awaitGameMessage("OnLoginResult", seen));
        assertEquals(3, user.getInt("accountType"));
        assertFalse(visitor.equals(user.getString("uid")));
        assertEquals(1, callbacks.get());
        // The switch removes the dialog, and GetBinding returns true afterwards.
        assertFalse(change.isAdded());
        assertTrue(SDKManager.getInstance().GetBinding());
    }

    @Test
    public void autoLoginDialogShowsTheAccountAndSwitches() throws Exception {
        UGUnityActivity game = startGame();
        // A user with accountType 1 and an empty login name is shown as Guest account.
        UGUser guest = new UGUser();
        guest.setAccountType(1);
        guest.setLoginName("");
        AutoLoginDialog auto = new AutoLoginDialog(game, guest);
        AtomicInteger switches = new AtomicInteger();
        auto.setChangeAccountListener(switches::incrementAndGet);
        auto.show();
        // idle runs the work posted by show before the views are read.
        idle();
        assertEquals("Guest account", ((TextView) auto.findViewById(R.id.ug_autologin_username)).getText().toString());
        // Switch closes the dialog and calls the change-account listener once.
        auto.findViewById(R.id.ug_login_switch).performClick();
        assertFalse(auto.isShowing());
        assertEquals(1, switches.get());

        // Left alone, it closes itself after two seconds.
        AutoLoginDialog quiet = new AutoLoginDialog(game, guest);
        quiet.show();
        idle();
        // idleFor moves the looper clock 2100 ms ahead, 100 ms past the two-second close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(quiet.isShowing());

        // So does one shown without a user.
        AutoLoginDialog noUser = new AutoLoginDialog(game);
        noUser.show();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(noUser.isShowing());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void emptyOrMismatchedFieldsStopBeforeAnyRequest() throws Exception {
        startGame();
        int before = server.requests().size();
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("enterEmail", true));
        // The toasts are asserted at once, so these checks run before any request.
        click(v(login, "ug_email_btn_login"));
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
        type(login, "ug_email_login_username", "ann@example.com");
        click(v(login, "ug_email_btn_login"));
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());

        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        type(reg, "ug_email_signup_username", "ann@example.com");
        type(reg, "ug_email_signup_password", "secret1");
        // The trailing space makes the passwords differ, so they are compared exactly, not
        // trimmed.
        type(reg, "ug_email_signup_password2", "secret1 ");
        click(v(reg, "ug_email_btn_signup"));
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        List<String> sent = server.requests().subList(before, server.requests().size());
        // Neither the login path nor the e-mail code path was sent.
        assertFalse(sent.contains("/user/login") || sent.contains("/service/email/emailCode"));
    }

    @Test
    public void serverRefusalsShowTipsAndReachNoLogin() throws Exception {
        startGame();
        server.seedEmailAccount("ann@example.com", "pw-123");
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("enterEmail", true));
        type(login, "ug_email_login_username", "ann@example.com");
        type(login, "ug_email_login_password", "wrong");
        // The wrong password gets the Login failed toast, and the page stays open.
        click(v(login, "ug_email_btn_login"));
        waitUntil("tip", () -> "Login failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // A wrong code fails the registration on the server.
        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        type(reg, "ug_email_signup_username", "wrong-code@example.com");
        type(reg, "ug_email_signup_password", "secret1");
        type(reg, "ug_email_signup_password2", "secret1");
        click(v(reg, "ug_email_btn_signup"));
        waitUntil("code page", () -> v(reg, "ug_email_code") != null);
        type(reg, "ug_email_code", "x");
        click(v(reg, "ug_email_btn_verify"));
        waitUntil("tip", () -> "Registration failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        assertEquals(0, count("OnLoginResult"));

        // No code is sent for an address the server does not know, and the page stays.
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, new Intent());
        type(reset, "ug_find_email", "nobody@example.com");
        click(v(reset, "ug_find_btn_ok"));
        waitUntil("tip", () -> "account does not exist".equals(ShadowToast.getTextOfLatestToast()));
        // The code page never appears.
        assertNull(v(reset, "ug_email_code"));
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, resume and visible; idle then runs what
        // those steps posted.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    private static View v(Activity a, String id) {
        // Idling first lets posted work, such as a page switch after a click, finish before the
        // lookup. A name not in the current layout gives null, which the waits and assertNull
        // checks depend on.
        idle();
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static void type(Activity a, String id, String text) {
        ((TextView) v(a, id)).setText(text);
    }

    private static String text(Activity a, String id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    private static void assertShown(Activity a, String... ids) {
        for (String id : ids) {
            assertNotNull(id, v(a, id));
            // isShown also requires every ancestor to be visible, so hidden pages fail here.
            assertTrue(id, v(a, id).isShown());
        }
    }

    private static JSONObject emailLogin(Activity login, String email, String password) throws Exception {
        type(login, "ug_email_login_username", email);
        type(login, "ug_email_login_password", password);
        // The count is read before the click, so the returned result is the one this login
        // produced.
        int seen = count("OnLoginResult");
        click(v(login, "ug_email_btn_login"));
        return data(awaitGameMessage("OnLoginResult", seen));
    }

    private static JSONObject signIn(Activity a, String button, Intent result) throws Exception {
        return signIn(a, button, result, "OnLoginResult");
    }

    /** Presses a sign-in (or bind) button, hands the sign-in screen's result back and returns what the game gets. */
    private static JSONObject signIn(Activity a, String button, Intent result, String gameMessage) throws Exception {
        click(v(a, button));
        // Fails with a null screen if the click started nothing for a result.
        ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
        int seen = count(gameMessage);
        // Delivers RESULT_OK with result to the activity as the answer of the screen it started.
        shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK, result);
        return data(awaitGameMessage(gameMessage, seen));
    }

    private static JSONObject data(JSONObject message) throws Exception {
        return message.getJSONObject("what").getJSONObject("data");
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
