/*
 * End-to-end tests of the account flows, driven through the Unity bridge activity against a local
 * test server. Each test starts the game and opens SDK dialogs by their fragment tags. It types
 * into fields and clicks buttons, then checks three things: the result messages the game receives,
 * the text of the dialogs, and the account records the server keeps. The private helpers at the
 * bottom chain dialogs in the order the SDK needs: login, then the register dialog, then its bound
 * button for the LMD login dialog. Each message wait first takes a count of earlier messages so
 * that an older reply is not mistaken for the new one.
 */
package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGRoleData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Register, reset password, account centre, bind and unbind, email, delete account. */
public class AccountTest extends SdkTestBase {

    // ------------------------------------------------------------------ jobs

    /** Job 1: register from the login dialog; the LMD login dialog opens and the new account logs in. */
    @Test
    public void registerFromLoginDialogThenLogIn() throws Exception {
        UGUnityActivity game = startGame();
        // Opens the register dialog through the login chooser; the register form is the first LMD
        // screen, not a direct entry point.
        DialogFragment reg = openRegisterFromLogin(game);
        type(reg, R.id.ug_edit_phonenum, "910000001");
        // The verification code is the one the server recorded for this phone, read back only
        // after the app shows its countdown, so the typed code matches what the server expects.
        type(reg, R.id.ug_edit_verification, sendCode(reg, R.id.ug_btn_verification, "910000001"));
        type(reg, R.id.ug_edit_password, "secret11");
        type(reg, R.id.ug_edit_enpwd, "secret11");
        type(reg, R.id.ug_edit_email, "reg1@example.com");
        click(view(reg, R.id.ug_btn_accountCreate));
        // A successful registration replaces the register dialog with the LMD login dialog; both
        // the new dialog's presence and the old one's absence are checked.
        waitUntil("LMD login dialog", () -> dialog(game, "LmdAccountLoginDialog") != null);
        assertNull(dialog(game, "LmdAccountRegisterDialog"));

        JSONObject user = data(lmdPhoneLogin(game, "910000001", "secret11"));
        assertEquals("910000001", user.getString("phone"));
        // lmdBind of 1 marks the logged-in account as an LMD account, and the e-mail given at
        // registration must reach the server record.
        assertEquals(1, user.getInt("lmdBind"));
        assertEquals("reg1@example.com", server.account(user.getString("uid")).getString("email"));
        // After a successful login the chooser dialog is gone, so the login flow has closed behind
        // itself.
        assertNull(dialog(game, "ChangeAccountDialog"));
    }

    /** Job 2: reset by phone code, then by e-mail code; each old password then fails and the newest logs in. */
    @Test
    public void resetPasswordByPhoneThenByEmail() throws Exception {
        // Seeds an LMD account with a known phone, e-mail and first password so that both reset
        // routes have something to change.
        server.seedLmdAccount("886", "910000002", "reset2@example.com", "first111");
        UGUnityActivity game = startGame();
        openLmdLoginFromLogin(game);

        DialogFragment reset = openReset(game);
        type(reset, R.id.ug_edit_phonenum, "910000002");
        type(reset, R.id.ug_edit_phone_verification, sendCode(reset, R.id.ug_btn_phone_verification, "910000002"));
        type(reset, R.id.ug_phone_password, "second22");
        type(reset, R.id.ug_edit_phone_repwd, "second22");
        click(view(reset, R.id.ug_btn_reset));
        waitUntil("reset dialog closed", () -> dialog(game, "LmdAccountReSetPwdDialog") == null);
        // The reset dialog closing is only half the proof; the previous password must now be
        // refused by the login dialog that stays open.
        assertLoginRefused(game, "910000002", "first111");

        reset = openReset(game);
        // Switches the reset dialog to its e-mail route, whose fields and send-code button have
        // their own ids.
        click(view(reset, R.id.ug_btn_email_reset));
        type(reset, R.id.ug_edit_email, "reset2@example.com");
        type(reset, R.id.ug_edit_email_verification, sendCode(reset, R.id.ug_btn_email_verification, "reset2@example.com"));
        type(reset, R.id.ug_email_password, "third333");
        type(reset, R.id.ug_edit_email_repwd, "third333");
        click(view(reset, R.id.ug_btn_reset));
        waitUntil("reset dialog closed", () -> dialog(game, "LmdAccountReSetPwdDialog") == null);
        assertLoginRefused(game, "910000002", "second22");

        // Only the newest password of the three logs in, so each reset replaced the one before it.
        assertEquals("910000002", data(lmdPhoneLogin(game, "910000002", "third333")).getString("phone"));
    }

    /** Job 3: account() shows the uid, every platform unbound and bindable, and the two protocol pages. */
    @Test
    public void accountCentreShowsUidBindStateAndProtocolLinks() throws Exception {
        UGUnityActivity game = startGame();
        String uid = data(loginAsVisitor(game)).getString("uid");
        DialogFragment centre = openAccountCentre(game);
        // The uid shown in the centre must equal the uid from the visitor login result.
        assertEquals(uid, text(centre, R.id.ug_userid));
        // A fresh visitor has no platform bound, so each of the four platform buttons reads "Bind"
        // and accepts clicks.
        for (int id : new int[]{R.id.ug_btn_google, R.id.ug_btn_facebook, R.id.ug_btn_line, R.id.ug_btn_lmdaccout}) {
            assertEquals("Bind", text(centre, id));
            assertTrue(view(centre, id).isClickable());
        }
        click(view(centre, R.id.ug_btn_user_terms));
        // Each protocol button opens ProtocolDialog, whose WebView must have loaded the page from
        // the local test server.
        assertEquals("http://127.0.0.1:18765/protocol/terms.html", loadedProtocol(game));
        click(view(centre, R.id.ug_btn_privacy_agreement));
        assertEquals("http://127.0.0.1:18765/protocol/privacy.html", loadedProtocol(game));
    }

    /** Job 4: bind and unbind Google, Facebook and LINE; the game gets OnBindResult and the buttons follow. */
    @Test
    public void bindAndUnbindGoogleFacebookLine() throws Exception {
        UGUnityActivity game = startGame();
        String uid = data(loginAsVisitor(game)).getString("uid");
        // Registers a Google account with Robolectric's AccountManager shadow so that the Google
        // sign-in result can name an account the device knows.
        shadowOf(AccountManager.get(game)).addAccount(new Account("g4@example.com", "com.google"));
        installFacebookApp(game);
        // These intents are the sign-in results handed back to the SDK. Google is identified by
        // the account name; Facebook and LINE by user id and token.
        Intent google = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "g4@example.com");
        Intent facebook = new Intent().putExtra("user_id", "fb4").putExtra("access_token", "fbtoken").putExtra("name", "Fb Four");
        Intent line = new Intent().putExtra("user_id", "line4").putExtra("access_token", "linetoken");
        DialogFragment centre = openAccountCentre(game);

        // a LINE sign-in that is cancelled ends the bind with its tip
        pressAndSignIn(game, centre, R.id.ug_btn_line, new Intent(), false);
        // An empty result intent stands for a cancelled sign-in; the bind then ends with the
        // ug_10019 toast and sends no bind result.
        waitUntil("cancel tip", () -> game.getString(R.string.ug_10019).equals(ShadowToast.getTextOfLatestToast()));

        // Each row holds the button id, the sign-in result and the accountType expected back. Each
        // platform is bound and then unbound in turn.
        Object[][] platforms = {{R.id.ug_btn_google, google, 3}, {R.id.ug_btn_facebook, facebook, 4}, {R.id.ug_btn_line, line, 10}};
        for (Object[] p : platforms) {
            int button = (Integer) p[0];
            JSONObject bound = data(signIn(game, centre, button, (Intent) p[1], false));
            // p[2] is a boxed Integer and getInt autoboxes, so assertEquals(Object, Object)
            // compares the values with equals.
            assertEquals(p[2], bound.getInt("accountType"));
            assertEquals(1, bound.getInt("isBind"));
            assertEquals("Unbind", text(centre, button));
            assertEquals(p[2], server.account(uid).getInt("accountType"));

            // Pressing the same button again, now labelled "Unbind", confirms the unbind and goes
            // through sign-in once more. The uid stays the same and isBind drops to 0.
            JSONObject unbound = data(signIn(game, centre, button, (Intent) p[1], true));
            assertEquals(0, unbound.getInt("isBind"));
            assertEquals(uid, unbound.getString("uid"));
            assertEquals("Bind", text(centre, button));
            assertEquals(0, server.account(uid).getInt("isBind"));
        }
    }

    /** Job 5: bind an existing LMD account by phone and password to the visitor account. */
    @Test
    public void bindExistingLmdAccountByPhonePassword() throws Exception {
        // Seeds an LMD account that is not yet bound to any game account, so the visitor can claim
        // it with phone and password.
        server.seedUnboundLmdAccount("886", "910000005", "", "lmdpass5");
        UGUnityActivity game = startGame();
        String uid = data(loginAsVisitor(game)).getString("uid");
        DialogFragment centre = openAccountCentre(game);
        DialogFragment login = openLmdBind(game, centre);
        type(login, R.id.ug_phone_num_10, "910000005");
        type(login, R.id.ug_phone_password_10, "lmdpass5");
        // The count taken before the click is passed to awaitGameMessage so that only a bind
        // result sent after it is accepted.
        int seen = count("OnBindResult");
        click(view(login, R.id.ug_btn_sendlogin));

        // The bind result carries the visitor's own uid, so the LMD account was attached to it
        // rather than replacing it.
        JSONObject user = data(awaitGameMessage("OnBindResult", seen));
        assertEquals(uid, user.getString("uid"));
        assertEquals(1, user.getInt("lmdBind"));
        assertEquals(1, server.account(uid).getInt("lmdBind"));
        waitUntil("LMD button shows the phone", () -> text(centre, R.id.ug_btn_lmdaccout).equals("910000005"));
        // Once an LMD account is bound, the other platform buttons read "Already bound" instead of
        // "Bind".
        assertEquals("Already bound", text(centre, R.id.ug_btn_google));
    }

    /** Job 6: verify the bound e-mail with the e-mailed code, then add another one the same way. */
    @Test
    public void verifyBoundEmailThenAddOne() throws Exception {
        // Seeds an LMD account with an unverified e-mail; logging in with it lets the centre show
        // that e-mail.
        server.seedLmdAccount("886", "910000006", "old6@example.com", "lmdpass6");
        UGUnityActivity game = startGame();
        openLmdLoginFromLogin(game);
        String uid = data(lmdPhoneLogin(game, "910000006", "lmdpass6")).getString("uid");
        DialogFragment centre = openAccountCentre(game);
        assertEquals("old6@example.com", text(centre, R.id.ug_btn_email));
        // The e-mail tip is enabled while the address is unverified; verification is detected
        // further on by this tip becoming disabled.
        assertTrue(view(centre, R.id.ug_txt_email_tips).isEnabled());

        click(view(centre, R.id.ug_btn_email));
        DialogFragment check = awaitShown(game, "LmdAccountCheckEmailDialog");
        type(check, R.id.ug_edit_verification, sendCode(check, R.id.ug_btn_verification, "old6@example.com"));
        // Submits the code read from the server; the server record then marks the e-mail verified.
        click(view(check, R.id.ug_btn_right));
        waitUntil("verified", () -> !view(centre, R.id.ug_txt_email_tips).isEnabled());
        assertEquals(1, server.account(uid).getInt("emailVerified"));

        // With the address verified, the same button opens the check dialog in its add mode, which
        // uses different field and button ids.
        click(view(centre, R.id.ug_btn_email));
        DialogFragment add = awaitShown(game, "LmdAccountCheckEmailDialog");
        type(add, R.id.ug_edit_email, "new6@example.com");
        type(add, R.id.ug_edit_check_verification, sendCode(add, R.id.ug_btn_check_verification, "new6@example.com"));
        click(view(add, R.id.ug_btn_right));
        waitUntil("new e-mail shown", () -> text(centre, R.id.ug_btn_email).equals("new6@example.com"));
        assertEquals("new6@example.com", server.account(uid).getString("email"));
    }

    /** Job 7: the roles show, the deletion is requested and shown with its end time; cancelling restores it. */
    @Test
    public void deleteAccountThenCancelTheDeletion() throws Exception {
        UGUnityActivity game = startGame();
        String uid = data(loginAsVisitor(game)).getString("uid");
        // Submits role data as the game would, so that the deletion dialog has a role to list; the
        // test waits until the server stores it.
        game.submitExtraData("{\"type\":1,\"roleID\":\"r7\",\"roleName\":\"Hinata\",\"roleLevel\":\"12\",\"serverID\":\"3\","
                + "\"serverName\":\"Karasuno\",\"vip\":\"0\",\"createTime\":\"1700000000\",\"lastLevelUpTime\":\"\"}");
        waitUntil("role uploaded", () -> !server.roles(uid).isEmpty());
        DialogFragment centre = openAccountCentre(game);
        click(view(centre, R.id.ug_btn_delete));
        // Deleting first asks for confirmation in CommonTipsDialog before the deletion dialog
        // opens.
        click(view(awaitShown(game, "CommonTipsDialog"), R.id.ug_tips_ok));

        DialogFragment delete = awaitShown(game, "DeleteAccountDialog");
        // First tick and commit: this leads to the role list step rather than the deletion itself.
        click(view(delete, R.id.radioButton));
        click(view(delete, R.id.button_commit));
        ListView roles = (ListView) view(delete, R.id.role_list);
        waitUntil("role list", () -> roles.getVisibility() == View.VISIBLE && roles.getAdapter() != null);
        // The uploaded role is expected at adapter position 1 of the role list.
        assertEquals("Hinata", ((UGRoleData) roles.getAdapter().getItem(1)).getRoleName());

        // The checkbox is disabled while the step changes; the second tick and commit only count
        // once it is enabled again.
        waitUntil("checkbox enabled", () -> view(delete, R.id.radioButton).isEnabled());
        click(view(delete, R.id.radioButton));
        click(view(delete, R.id.button_commit));
        // The server stores the deletion end time in seconds; it is multiplied by 1000 for Date,
        // so 1700000000 s becomes 1700000000000 ms.
        long end = Long.parseLong(awaitLogOff(uid));
        DialogFragment tip = awaitShown(game, "CommonTipsDialog");
        // The end time is formatted to the minute in UTC, and both the tip and the centre label
        // must contain that same text.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String endText = utc.format(new Date(end * 1000));
        assertTrue(text(tip, R.id.ug_tips_desc).contains(endText));
        click(view(tip, R.id.ug_tips_cancel));
        // Dismissing the tip shows the pending-deletion label in the centre and relabels the
        // delete button as a cancel button.
        waitUntil("pending deletion shown", () -> view(centre, R.id.ug_txt_delete).getVisibility() == View.VISIBLE);
        assertTrue(text(centre, R.id.ug_txt_delete).endsWith(endText));
        assertEquals("Cancel deletion", text(centre, R.id.ug_btn_delete));

        click(view(centre, R.id.ug_btn_delete));
        waitUntil("deletion cancelled", () -> view(centre, R.id.ug_txt_delete).getVisibility() == View.GONE);
        // Pressing the relabelled button withdraws the request; the label hides and the server's
        // logOff flag returns to 0.
        assertEquals(0, server.account(uid).getJSONObject("logOffVO").getInt("logOff"));
    }

    // ------------------------------------------------------------------ rules

    /** Register refuses an empty code and mismatched passwords before any request is sent. */
    @Test
    public void registerRefusesBadInputBeforeAnyRequest() throws Exception {
        UGUnityActivity game = startGame();
        DialogFragment reg = openRegisterFromLogin(game);
        // The selected phone prefix has room for its line.
        TextView prefix = (TextView) ((Spinner) view(reg, R.id.ug_spiner_phone)).getSelectedView();
        // The selected prefix view must be tall enough for one line of its text once padding is
        // taken off, so the prefix is not clipped.
        assertTrue(prefix.getHeight() - prefix.getPaddingTop() - prefix.getPaddingBottom() >= prefix.getLineHeight());
        // The request count is taken before any input; equality at the end proves both refusals
        // happened without contacting the server.
        int requests = server.requests().size();
        type(reg, R.id.ug_edit_phonenum, "910000008");
        type(reg, R.id.ug_edit_password, "secret11");
        type(reg, R.id.ug_edit_enpwd, "secret11");
        click(view(reg, R.id.ug_btn_accountCreate));
        // A phone number and matching passwords without a code are refused with the code message
        // first.
        assertEquals("Please enter a valid verification code.", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.ug_edit_verification, "123456");
        // A code is now filled but the confirmation password differs, so the mismatch message is
        // shown next.
        type(reg, R.id.ug_edit_enpwd, "secret12");
        click(view(reg, R.id.ug_btn_accountCreate));
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests().size());
        assertNotNull(dialog(game, "LmdAccountRegisterDialog"));
    }

    /** The platform an account was created with cannot be unbound: the server refuses, the game hears nothing. */
    @Test
    public void unbindOfTheOnlyPlatformIsRefused() throws Exception {
        UGUnityActivity game = startGame();
        shadowOf(AccountManager.get(game)).addAccount(new Account("only@example.com", "com.google"));
        Intent google = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "only@example.com");
        // Logs in with Google itself, making Google the platform the account was created with.
        game.login();
        click(view(awaitShown(game, "ChangeAccountDialog"), R.id.ug_change_google));
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, google);
        // Index 0 waits for the first OnLoginResult of this test, since no login has run before
        // it.
        String uid = data(awaitGameMessage("OnLoginResult", 0)).getString("uid");

        DialogFragment centre = openAccountCentre(game);
        assertEquals("Unbind", text(centre, R.id.ug_btn_google));
        int toasts = ShadowToast.shownToastCount();
        pressAndSignIn(game, centre, R.id.ug_btn_google, google, true);
        // The refusal shows only as a new toast: no bind result reaches the game, the server keeps
        // isBind at 1, and the button still reads "Unbind".
        waitUntil("refusal toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(0, count("OnBindResult"));
        assertEquals(1, server.account(uid).getInt("isBind"));
        assertEquals("Unbind", text(centre, R.id.ug_btn_google));
    }

    /** The e-mail + code bind path: a wrong code is refused and the dialog stays; the right one binds. */
    @Test
    public void bindLmdByEmailCodeNeedsTheSentCode() throws Exception {
        // Seeds an unbound LMD account known only by e-mail, so that only the e-mail and code
        // route can bind it.
        server.seedUnboundLmdAccount("886", "", "bind9@example.com", "lmdpass9");
        UGUnityActivity game = startGame();
        String uid = data(loginAsVisitor(game)).getString("uid");
        DialogFragment login = openLmdBind(game, openAccountCentre(game));
        click(view(login, R.id.ug_btn_email_login));
        // Switches the LMD login dialog from password login to its e-mail and code form.
        click(view(login, R.id.ug_txt_btn_right));
        type(login, R.id.ug_edit_email_21, "bind9@example.com");
        String code = sendCode(login, R.id.ug_btn_email_verifycode, "bind9@example.com");
        // Types a code sure to differ from the sent one: if the server sent "000000" the test
        // types "111111", otherwise "000000".
        type(login, R.id.ug_edit_email_verifycode, code.equals("000000") ? "111111" : "000000");
        int toasts = ShadowToast.shownToastCount();
        click(view(login, R.id.ug_btn_sendlogin));
        waitUntil("refusal toast", () -> ShadowToast.shownToastCount() > toasts);
        // A wrong code leaves the account unbound and the login dialog open, so the right code can
        // be retried in the same dialog.
        assertEquals(0, server.account(uid).getInt("lmdBind"));
        assertNotNull(dialog(game, "LmdAccountLoginDialog"));

        type(login, R.id.ug_edit_email_verifycode, code);
        click(view(login, R.id.ug_btn_sendlogin));
        assertEquals("bind9@example.com", data(awaitGameMessage("OnBindResult", 0)).getString("email"));
        assertEquals(1, server.account(uid).getInt("lmdBind"));
    }

    // ------------------------------------------------------------------ helpers

    private static DialogFragment awaitShown(Activity activity, String tag) {
        // waitUntil only blocks until the tag is shown, so the dialog is looked up again to return
        // it.
        waitUntil(tag, () -> dialog(activity, tag) != null);
        return dialog(activity, tag);
    }

    private static JSONObject data(JSONObject result) throws Exception {
        // Game messages wrap their payload under what.data; the tests read user and bind fields
        // from there.
        return result.getJSONObject("what").getJSONObject("data");
    }

    private static void type(DialogFragment d, int id, String text) {
        ((EditText) view(d, id)).setText(text);
    }

    private static String text(DialogFragment d, int id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** Presses a send-code button; returns the code the server sent, once the countdown shows the app has the reply. */
    private static String sendCode(DialogFragment d, int button, String target) {
        click(view(d, button));
        waitUntil("code for " + target, () -> server.lastCode(target) != null && text(d, button).endsWith("s)"));
        return server.lastCode(target);
    }

    private static String awaitLogOff(String uid) {
        // Polls the server record until logOffVO.logOff is 1, then returns the end timestamp as
        // the server stored it, in seconds.
        waitUntil("deletion requested", () -> server.account(uid).optJSONObject("logOffVO").optInt("logOff") == 1);
        return server.account(uid).optJSONObject("logOffVO").optString("logOffTimestamp");
    }

    private static String loadedProtocol(Activity game) {
        // The protocol page is checked by the last URL Robolectric's WebView shadow recorded for
        // ProtocolDialog.
        return shadowOf((WebView) view(awaitShown(game, "ProtocolDialog"), R.id.ug_protocol_content)).getLastLoadedUrl();
    }

    private static DialogFragment openRegisterFromLogin(UGUnityActivity game) {
        game.login();
        // The LMD button of the login chooser opens the register dialog, from which the bound
        // button reaches LMD login.
        click(view(awaitShown(game, "ChangeAccountDialog"), R.id.ug_change_lmd));
        return awaitShown(game, "LmdAccountRegisterDialog");
    }

    private static DialogFragment openLmdLoginFromLogin(UGUnityActivity game) {
        click(view(openRegisterFromLogin(game), R.id.ug_btn_bound));
        return awaitShown(game, "LmdAccountLoginDialog");
    }

    private static DialogFragment openReset(UGUnityActivity game) {
        // The left text button of the LMD login dialog opens password reset; the login dialog must
        // already be shown.
        click(view(dialog(game, "LmdAccountLoginDialog"), R.id.ug_txt_btn_left));
        return awaitShown(game, "LmdAccountReSetPwdDialog");
    }

    private static DialogFragment openAccountCentre(UGUnityActivity game) {
        game.account();
        return awaitShown(game, "BindingDialog");
    }

    private static DialogFragment openLmdBind(UGUnityActivity game, DialogFragment centre) {
        // Binding an LMD account from the centre passes through the register dialog first, the
        // same way login does.
        click(view(centre, R.id.ug_btn_lmdaccout));
        click(view(awaitShown(game, "LmdAccountRegisterDialog"), R.id.ug_btn_bound));
        return awaitShown(game, "LmdAccountLoginDialog");
    }

    /** Logs in by phone and password in the shown LMD login dialog; returns OnLoginResult. */
    private static JSONObject lmdPhoneLogin(UGUnityActivity game, String phone, String password) throws Exception {
        int seen = count("OnLoginResult");
        DialogFragment login = dialog(game, "LmdAccountLoginDialog");
        type(login, R.id.ug_phone_num_10, phone);
        type(login, R.id.ug_phone_password_10, password);
        click(view(login, R.id.ug_btn_sendlogin));
        // Returns the first OnLoginResult after the count taken above, so a login earlier in the
        // test is not returned.
        return awaitGameMessage("OnLoginResult", seen);
    }

    /**
     * A refused login means three things: a new toast, no new OnLoginResult, and the LMD login
     * dialog still open for another try.
     */
    private static void assertLoginRefused(UGUnityActivity game, String phone, String password) {
        int seen = count("OnLoginResult");
        int toasts = ShadowToast.shownToastCount();
        DialogFragment login = dialog(game, "LmdAccountLoginDialog");
        type(login, R.id.ug_phone_num_10, phone);
        type(login, R.id.ug_phone_password_10, password);
        click(view(login, R.id.ug_btn_sendlogin));
        waitUntil("refusal toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(seen, count("OnLoginResult"));
        assertNotNull(dialog(game, "LmdAccountLoginDialog"));
    }

    /** pressAndSignIn, then the OnBindResult it brings. */
    private static JSONObject signIn(UGUnityActivity game, DialogFragment centre, int button, Intent result,
                                     boolean unbind) throws Exception {
        int seen = count("OnBindResult");
        pressAndSignIn(game, centre, button, result, unbind);
        return awaitGameMessage("OnBindResult", seen);
    }

    /** Presses a platform button of the account centre (confirming an unbind) and hands back the sign-in result. */
    private static void pressAndSignIn(UGUnityActivity game, DialogFragment centre, int button, Intent result,
                                       boolean unbind) {
        // The button must accept clicks; a bound platform that cannot be pressed would fail here
        // rather than hang in a wait.
        assertTrue(view(centre, button).isClickable());
        click(view(centre, button));
        // Unbinding asks for confirmation first, so the OK of CommonTipsDialog is pressed before
        // the sign-in starts.
        if (unbind) {
            click(view(awaitShown(game, "CommonTipsDialog"), R.id.ug_tips_ok));
        }
        // The press must have started a sign-in activity for result; its intent is answered with
        // RESULT_OK and the given result. An empty intent stands for a cancel.
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(signIn);
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, result);
    }
}
