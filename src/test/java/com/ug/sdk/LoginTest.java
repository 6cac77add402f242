/*
 * Runs every login path of the game activity against the shared server and checks what the game
 * receives as OnLoginResult, OnLogoutResult and OnSDKNotify. With no stored tokens, login() opens
 * ChangeAccountDialog; once tokens are stored it logs in through tokenLogin. awaitLogin counts
 * results before an action and waits for the next one. answerSignIn completes an external sign-in
 * screen through the shadow activity. requestsSince lists the server's request paths after an
 * index, without push-token uploads. Some tests shorten token lifetimes, which the @After method
 * sets back.
 */
package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.widget.EditText;

import com.ug.firebase.message.UGFirebaseMessage;
import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.ui.dialog.LoginV2Dialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Every way to log in, change login, log out, and the session-error notice. */
public class LoginTest extends SdkTestBase {

    /**
     * The password for the seeded lmd account; the wrong-password step types a different one.
     */
    private static final String PASSWORD = "secret123";

    // The server stand-in lives as long as the JVM: each test uses its own phone and e-mail.
    private final String phone = String.format("9%08d", (int) (Math.random() * 1e8));
    /**
     * Derived from the phone number, so the e-mail is as unique as the phone.
     */
    private final String email = "p" + phone + "@example.com";

    @After
    public void restoreTokenLifetimes() {
        // Access and refresh token lifetimes in seconds: 7200 and 2592000.
        server.setTokenLifetimes(2 * 3600, 30 * 86400);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void loginOpensTheDialogWithoutTokenAndLogsInByTokenWithOne() throws Exception {
        UGUnityActivity game = startGame();
        game.login();
        DialogFragment login = loginDialog(game);
        assertTrue(login instanceof LoginV2Dialog);
        // No one has logged in yet, so the dialog hides its back button ug_change_off.
        assertEquals(View.GONE, view(login, R.id.ug_change_off).getVisibility());
        // The visitor row gives the first OnLoginResult; its uid is compared with the token login
        // below.
        click(view(login, R.id.ug_change_visitor));
        String uid = data(awaitGameMessage("OnLoginResult", 0)).getString("uid");

        int before = server.requests().size();
        JSONObject again = awaitLogin(game::login);
        assertEquals(0, again.getInt("code"));
        assertEquals(uid, data(again).getString("uid"));
        // With tokens stored, the second login sends exactly one tokenLogin request and opens no
        // dialog.
        assertEquals(List.of("/account/app/tokenLogin"), requestsSince(before));
        assertNull(dialog(game, "ChangeAccountDialog"));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheTokenLoginRetriedOnce() throws Exception {
        UGUnityActivity game = startGame();
        // The upload must finish before expiry, so that the only refresh counted below is the
        // login's own.
        String uid = awaitPushTokenUpload(loginAsVisitor(game));
        server.expireAccessTokens();

        int before = server.requests().size();
        JSONObject result = awaitLogin(game::login);
        assertEquals(0, result.getInt("code"));
        assertEquals(uid, data(result).getString("uid"));
        // The first tokenLogin fails on the expired token, one refresh follows, and the repeated
        // tokenLogin succeeds with the same uid.
        assertEquals(Arrays.asList("/account/app/tokenLogin", "/account/comm/tokenrefresh", "/account/app/tokenLogin"),
                requestsSince(before));
    }

    @Test
    public void visitorLoginReachesTheGameAndTheSameDeviceGetsTheSameVisitor() throws Exception {
        UGUnityActivity game = startGame();
        JSONObject first = loginAsVisitor(game);
        assertEquals(0, first.getInt("code"));
        String uid = data(first).getString("uid");
        // The server records channelID 1 for the account, and the result reports isVisitor 1.
        assertEquals(1, server.account(uid).getInt("channelID"));
        assertEquals(1, data(first).getInt("isVisitor"));

        // The stored session is gone (e.g. the tokens were cleared); the device logs in as a visitor again.
        StoreUtils.delete(game, "access_token");
        StoreUtils.delete(game, "refresh_token");
        assertEquals(uid, data(loginAsVisitor(game)).getString("uid"));
        // One OnLoginResult per visitor login, and none from anything else.
        assertEquals(2, count("OnLoginResult"));
    }

    @Test
    public void lmdAccountLogsInWithPhoneOrEmailAndPasswordOrCode() throws Exception {
        // Seeds an lmd account with this test's phone, e-mail and password and returns its uid.
        String uid = server.seedLmdAccount("886", phone, email, PASSWORD);
        UGUnityActivity game = startGame();

        game.login();
        DialogFragment lmd = openLmdLogin(game);
        type(lmd, R.id.ug_phone_num_10, phone);
        type(lmd, R.id.ug_phone_password_10, "wrong-pass");
        click(view(lmd, R.id.ug_btn_sendlogin));
        // A wrong password shows the ug_20021 toast and sends nothing to the game.
        waitUntil("wrong password error", () -> getString(R.string.ug_20021).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("OnLoginResult"));
        type(lmd, R.id.ug_phone_password_10, PASSWORD);
        assertEquals(uid, data(awaitLogin(() -> click(view(lmd, R.id.ug_btn_sendlogin)))).getString("uid"));
        // Success closes both the lmd dialog and the login dialog and leaves no fragment
        // back-stack entry.
        assertNull(dialog(game, "LmdAccountLoginDialog"));
        assertNull(dialog(game, "ChangeAccountDialog"));
        assertEquals(0, game.getFragmentManager().getBackStackEntryCount());

        game.changeLogin();
        DialogFragment phoneCode = openLmdLogin(game);
        // ug_txt_btn_right switches from the password form (fields ending _10) to the code form
        // (ending _11).
        click(view(phoneCode, R.id.ug_txt_btn_right));
        type(phoneCode, R.id.ug_phone_num_11, phone);
        click(view(phoneCode, R.id.ug_btn_phone_verifycode));
        // The click only asks the server to send a code, so the test reads that code back from the
        // server.
        waitUntil("SMS code", () -> server.lastCode(phone) != null);
        type(phoneCode, R.id.ug_edit_phone_verifycode, server.lastCode(phone));
        assertEquals(uid, data(awaitLogin(() -> click(view(phoneCode, R.id.ug_btn_sendlogin)))).getString("uid"));

        game.changeLogin();
        DialogFragment emailPwd = openLmdLogin(game);
        // ug_btn_email_login switches to the e-mail forms; ug_txt_btn_right then picks the code
        // form, as it does for the phone.
        click(view(emailPwd, R.id.ug_btn_email_login));
        type(emailPwd, R.id.ug_edit_email_20, email);
        type(emailPwd, R.id.ug_edit_email_password, PASSWORD);
        assertEquals(uid, data(awaitLogin(() -> click(view(emailPwd, R.id.ug_btn_sendlogin)))).getString("uid"));

        game.changeLogin();
        DialogFragment emailCode = openLmdLogin(game);
        click(view(emailCode, R.id.ug_btn_email_login));
        click(view(emailCode, R.id.ug_txt_btn_right));
        type(emailCode, R.id.ug_edit_email_21, email);
        click(view(emailCode, R.id.ug_btn_email_verifycode));
        waitUntil("e-mail code", () -> server.lastCode(email) != null);
        type(emailCode, R.id.ug_edit_email_verifycode, server.lastCode(email));
        assertEquals(uid, data(awaitLogin(() -> click(view(emailCode, R.id.ug_btn_sendlogin)))).getString("uid"));
        // Four results, one per form; the wrong-password attempt sent none.
        assertEquals(4, count("OnLoginResult"));
    }

    @Test
    public void googleFacebookAndLineLogInThroughTheirSignInScreens() throws Exception {
        UGUnityActivity game = startGame();
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@gmail.com", "com.google"));
        // Without installFacebookApp the Facebook row starts no sign-in screen; the cancel test
        // relies on that.
        installFacebookApp(game);

        game.login();
        click(view(loginDialog(game), R.id.ug_change_google));
        // answerSignIn checks that the screen was started with request code 9001 and returns the
        // account name, which the result reports as otherPlatName.
        JSONObject google = data(awaitLogin(() -> answerSignIn(game, 9001,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@gmail.com"))));
        assertEquals(3, google.getInt("accountType"));
        assertEquals("player@gmail.com", google.getString("otherPlatName"));

        game.changeLogin();
        click(view(loginDialog(game), R.id.ug_change_facebook));
        // Each provider's screen is checked for its own request code: 64206 here and 70010 for
        // Line below.
        JSONObject facebook = data(awaitLogin(() -> answerSignIn(game, 64206,
                new Intent().putExtra("user_id", "fb-1001").putExtra("access_token", "fb-token"))));
        assertEquals(4, facebook.getInt("accountType"));

        game.changeLogin();
        click(view(loginDialog(game), R.id.ug_change_line));
        JSONObject line = data(awaitLogin(() -> answerSignIn(game, 70010,
                new Intent().putExtra("user_id", "line-1001").putExtra("access_token", "line-token"))));
        assertEquals(10, line.getInt("accountType"));
        // One OnLoginResult per provider.
        assertEquals(3, count("OnLoginResult"));
    }

    @Test
    public void changeLoginOffersABackButtonAndReportsTheNewAccount() throws Exception {
        UGUnityActivity game = startGame();
        String visitor = data(loginAsVisitor(game)).getString("uid");

        game.changeLogin();
        DialogFragment change = loginDialog(game);
        // After a login, changeLogin's dialog shows the back button and hides the visitor row.
        assertEquals(View.VISIBLE, view(change, R.id.ug_change_off).getVisibility());
        assertEquals(View.GONE, view(change, R.id.visitor_layout).getVisibility());
        // Back closes the dialog without a login.
        click(view(change, R.id.ug_change_off));
        assertNull(dialog(game, "ChangeAccountDialog"));

        game.changeLogin();
        click(view(loginDialog(game), R.id.ug_change_line));
        JSONObject other = data(awaitLogin(() -> answerSignIn(game, 70010,
                new Intent().putExtra("user_id", "line-2002").putExtra("access_token", "line-token"))));
        assertNotEquals(visitor, other.getString("uid"));
        // The Line account, not the visitor, becomes SDKManager's logged-in user.
        assertEquals(other.getString("uid"), SDKManager.getInstance().getLoginedUser().getUid());
    }

    @Test
    public void logoutReachesTheGame() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        game.logout();
        // Logout reports code 0 to the game and clears SDKManager's logged-in user.
        JSONObject logout = awaitGameMessage("OnLogoutResult", 0);
        assertEquals(0, logout.getInt("code"));
        assertNull(SDKManager.getInstance().getLoginedUser());
    }

    @Test
    public void sessionErrorClosesEveryDialogClearsTheTokensAndNotifiesTheGame() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        game.changeLogin();
        DialogFragment lmd = openLmdLogin(game);
        type(lmd, R.id.ug_phone_num_10, phone);
        type(lmd, R.id.ug_phone_password_10, PASSWORD);
        // Only the next lmd phone login gets code 803 from the server.
        server.failNext("/account/app/v2/lmdLoginWithPhone", 803, "session invalid");
        click(view(lmd, R.id.ug_btn_sendlogin));

        // The session error reaches the game as OnSDKNotify with code 10001, not as a login
        // result.
        JSONObject notice = awaitGameMessage("OnSDKNotify", 0);
        assertEquals(10001, notice.getInt("code"));
        assertNull(dialog(game, "LmdAccountLoginDialog"));
        assertNull(dialog(game, "ChangeAccountDialog"));
        // Every dialog is gone, SDKManager's dialogFragmentStack is empty, and both stored tokens
        // are removed.
        assertTrue(SDKManager.dialogFragmentStack.isEmpty());
        assertNull(StoreUtils.getString(game, "access_token"));
        assertNull(StoreUtils.getString(game, "refresh_token"));
        // Only the earlier visitor login sent OnLoginResult.
        assertEquals(1, count("OnLoginResult"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void signInResultReachesTheLoginAfterTheLmdDialogsWereOpenedAndClosed() throws Exception {
        UGUnityActivity game = startGame();
        game.login();
        click(view(loginDialog(game), R.id.ug_change_lmd));
        // ug_btn_off closes the register dialog and returns to the login dialog, whose Line result
        // must still log in.
        click(view(dialog(game, "LmdAccountRegisterDialog"), R.id.ug_btn_off));
        click(view(loginDialog(game), R.id.ug_change_line));
        JSONObject line = data(awaitLogin(() -> answerSignIn(game, 70010,
                new Intent().putExtra("user_id", "line-3003").putExtra("access_token", "line-token"))));
        assertEquals(10, line.getInt("accountType"));
        assertNull(dialog(game, "ChangeAccountDialog"));
    }

    @Test
    public void cancelledOrUnavailableSignInKeepsTheDialogAndTellsTheGameNothing() throws Exception {
        UGUnityActivity game = startGame();
        game.login();
        click(view(loginDialog(game), R.id.ug_change_facebook));
        // Without the Facebook app installed, the row shows the ug_110012 toast and starts no
        // screen.
        assertEquals(getString(R.string.ug_110012), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        int before = server.requests().size();
        click(view(loginDialog(game), R.id.ug_change_google));
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        // A cancelled Google screen shows the ug_110007 toast and keeps the login dialog open,
        // with no loading dialog, no request and no result.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        waitUntil("cancel tip", () -> getString(R.string.ug_110007).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(dialog(game, "ChangeAccountDialog"));
        assertNull(dialog(game, "UGLoadingUtils"));
        assertEquals(0, count("OnLoginResult"));
        assertEquals(List.of(), requestsSince(before));
    }

    @Test
    public void refreshTokenExpiryChoosesBetweenRefreshAndTheDialog() throws Exception {
        UGUnityActivity game = startGame();
        // The refresh token now lives 3600 seconds, shorter than the access token; the next login
        // refreshes before its tokenLogin, as the request list shows.
        server.setTokenLifetimes(7200, 3600);
        String uid = data(loginAsVisitor(game)).getString("uid");

        int before = server.requests().size();
        assertEquals(uid, data(awaitLogin(game::login)).getString("uid"));
        assertEquals(Arrays.asList("/account/comm/tokenrefresh", "/account/app/tokenLogin"), requestsSince(before));

        // From here on, tokens are issued with a refresh token that expired 60 seconds before
        // issue.
        server.setTokenLifetimes(7200, -60);
        StoreUtils.delete(game, "access_token");
        loginAsVisitor(game);
        before = server.requests().size();
        // With that refresh token stored, login goes straight to the dialog and sends neither a
        // refresh nor a tokenLogin.
        game.login();
        assertNotNull(loginDialog(game));
        assertEquals(List.of(), requestsSince(before));
    }

    @Test
    public void aSecondExpiredAnswerAfterTheRefreshFailsTheLogin() throws Exception {
        UGUnityActivity game = startGame();
        awaitPushTokenUpload(loginAsVisitor(game));
        server.expireAccessTokens();
        // Access tokens from the refresh are already expired, so the repeated tokenLogin fails
        // again. The login then ends with code 1 after a single refresh instead of refreshing
        // again.
        server.setTokenLifetimes(-60, 30 * 86400);
        int before = server.requests().size();
        JSONObject result = awaitLogin(game::login);
        assertEquals(1, result.getInt("code"));
        assertEquals(Arrays.asList("/account/app/tokenLogin", "/account/comm/tokenrefresh", "/account/app/tokenLogin"),
                requestsSince(before));
    }

    @Test
    public void everySessionCodeClearsTheTokensAndNotifiesTheGame() throws Exception {
        UGUnityActivity game = startGame();
        // Each of these five codes on tokenLogin counts as a session error; the visitor login at
        // the start of each pass stores new tokens after the previous pass cleared them.
        for (int code : new int[]{803, 804, 822, 823, 824}) {
            loginAsVisitor(game);
            // The notice count is taken in each pass, so each pass waits for its own OnSDKNotify.
            int notices = count("OnSDKNotify");
            server.failNext("/account/app/tokenLogin", code, "");
            game.login();
            assertEquals(10001, awaitGameMessage("OnSDKNotify", notices).getInt("code"));
            // The code as message names the failing pass.
            assertNull(code + "", StoreUtils.getString(game, "access_token"));
            assertNull(code + "", StoreUtils.getString(game, "refresh_token"));
        }
    }

    @Test
    public void lmdDialogRefusesEmptyOrMalformedInputBeforeAnyRequest() throws Exception {
        UGUnityActivity game = startGame();
        game.login();
        DialogFragment lmd = openLmdLogin(game);
        int before = server.requests().size();

        // Each toast is asserted at once, without waiting, so the check runs in the dialog before
        // any request. Here an empty phone gives ug_11007 and a phone without a password gives
        // ug_11010.
        click(view(lmd, R.id.ug_btn_sendlogin));
        assertEquals(getString(R.string.ug_11007), ShadowToast.getTextOfLatestToast());
        type(lmd, R.id.ug_phone_num_10, phone);
        click(view(lmd, R.id.ug_btn_sendlogin));
        assertEquals(getString(R.string.ug_11010), ShadowToast.getTextOfLatestToast());

        click(view(lmd, R.id.ug_txt_btn_right));
        // Asking for a code with no phone number also gives ug_11007; logging in with the phone
        // but no code gives ug_10025.
        click(view(lmd, R.id.ug_btn_phone_verifycode));
        assertEquals(getString(R.string.ug_11007), ShadowToast.getTextOfLatestToast());
        type(lmd, R.id.ug_phone_num_11, phone);
        click(view(lmd, R.id.ug_btn_sendlogin));
        assertEquals(getString(R.string.ug_10025), ShadowToast.getTextOfLatestToast());

        click(view(lmd, R.id.ug_btn_email_login));
        // A malformed address is refused with ug_11008 even when a password is present.
        type(lmd, R.id.ug_edit_email_20, "not-an-email");
        type(lmd, R.id.ug_edit_email_password, PASSWORD);
        click(view(lmd, R.id.ug_btn_sendlogin));
        assertEquals(getString(R.string.ug_11008), ShadowToast.getTextOfLatestToast());

        click(view(lmd, R.id.ug_txt_btn_right));
        type(lmd, R.id.ug_edit_email_21, email);
        click(view(lmd, R.id.ug_btn_sendlogin));
        assertEquals(getString(R.string.ug_10025), ShadowToast.getTextOfLatestToast());

        // No request reached the server and no login was reported.
        assertEquals(List.of(), requestsSince(before));
        assertEquals(0, count("OnLoginResult"));
    }

    // ------------------------------------------------------------------ helpers

    private static DialogFragment loginDialog(Activity game) {
        // login() may show the dialog after it returns, so this waits before looking it up by tag.
        waitUntil("login dialog", () -> dialog(game, "ChangeAccountDialog") != null);
        return dialog(game, "ChangeAccountDialog");
    }

    /** From the login dialog: the LMD row, then "already have an account" in the register dialog. */
    private static DialogFragment openLmdLogin(Activity game) {
        click(view(loginDialog(game), R.id.ug_change_lmd));
        click(view(dialog(game, "LmdAccountRegisterDialog"), R.id.ug_btn_bound));
        return dialog(game, "LmdAccountLoginDialog");
    }

    /**
     * Waits for the push-token upload that follows a login and returns the uid: the upload carries the
     * access token, so expiring the tokens while it is under way would add a refresh to the requests.
     */
    private static String awaitPushTokenUpload(JSONObject login) throws Exception {
        String uid = data(login).getString("uid");
        waitUntil("push token upload", () -> {
            // The token is empty until one is issued; the wait ends once the server holds this
            // token for this uid.
            String token = UGFirebaseMessage.getInstance().GetToken();
            return !token.isEmpty() && token.equals(server.firebaseTokens().get(uid));
        });
        return uid;
    }

    /** Runs the action and returns the next OnLoginResult. */
    private static JSONObject awaitLogin(Runnable action) throws Exception {
        // The count is taken before the action, so a result that arrives while it runs is not
        // missed.
        int seen = count("OnLoginResult");
        action.run();
        return awaitGameMessage("OnLoginResult", seen);
    }

    /** Hands the sign-in screen's answer back to the activity that started it with this request code. */
    private static void answerSignIn(Activity game, int requestCode, Intent result) {
        // Fails unless the click started a screen for a result, and that screen used the expected
        // request code.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    private static JSONObject data(JSONObject message) throws Exception {
        return message.getJSONObject("what").getJSONObject("data");
    }

    /** The API requests since this index, without the push-token upload that follows a login. */
    private static List<String> requestsSince(int index) {
        List<String> all = server.requests();
        // Paths under /fireBase/ are dropped, so comparisons do not depend on when the upload
        // lands.
        return all.subList(index, all.size()).stream().filter(p -> !p.startsWith("/fireBase/")).collect(Collectors.toList());
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
