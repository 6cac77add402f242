/*
 * Checks that game calls on UGUnityActivity reach the analytics, attribution, crash-report and
 * push libraries with the right values. Each test starts the game either through launchGame, which
 * goes through the agreement dialog and waits for the Adjust event-name-to-token list, or through
 * the base class's startGame, then calls a bridge method and reads what the libraries recorded.
 * Those recordings are static and outlive a test, so tests take a size before acting and read only
 * entries added after it, or the last one. Server mappings such as setAdjustEvent are made before
 * launch, since the list is loaded while the game starts.
 */
package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.PlayStoreStandIn;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ug.firebase.message.UGFirebaseMessage;
import com.ug.sdk.bridge.unity.DiyActivity;
import com.ug.sdk.common.log.LogInfo;
import com.ug.sdk.common.log.RemoteLogPrinter;
import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.core.R;
import com.ug.sdk.service.attribution.adjust.AdjustSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Analytics events, ad revenue, Crashlytics, plugin analytics and push. */
public class TelemetryTest extends SdkTestBase {

    /**
     * A pay request carrying every field the pay call reads; price 199 with currency USD is later
     * expected to appear as revenue "1.99", that is, in hundredths of the currency unit.
     */
    private static final String PAY = "{\"productID\":\"gem_60\",\"productName\":\"60 gems\",\"productDesc\":\"gems\","
            + "\"price\":199,\"currency\":\"USD\",\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\","
            + "\"roleName\":\"Hinata\",\"roleLevel\":\"5\",\"cpOrderID\":\"cp-1\",\"extra\":\"\",\"vip\":\"0\"}";

    // ---------------------------------------------------------------- jobs

    @Test
    public void gameEventIsTrackedUnderTheListedTokenAndLoggedToFirebase() throws Exception {
        // Maps the game event name to an Adjust token on the server, so the list the game loads at
        // launch contains it.
        server.setAdjustEvent("level_up", "lvl001");
        UGUnityActivity game = launchGame();
        // Baseline count: earlier tests leave their events in the static recording.
        int adjust = Adjust.trackedEvents().size();
        // The second argument becomes the event's callback parameters; the third gives revenue and
        // currency under "income" and the order ID under "transactionID".
        game.analyEvent("level_up", "{\"lv\":\"3\",\"ta_account_id\":\"a7\"}",
                "{\"income\":{\"revenue\":1.99,\"currency\":\"USD\"},\"transactionID\":\"T1\"}");

        // One analyEvent call adds exactly one Adjust event.
        assertEquals(adjust + 1, Adjust.trackedEvents().size());
        AdjustEvent e = last(Adjust.trackedEvents());
        assertEquals("lvl001", e.getEventToken());
        assertEquals("3", e.getCallbackParameters().get("lv"));
        assertEquals("a7", e.getCallbackParameters().get("ta_account_id"));
        assertEquals(1.99, e.getRevenue(), 1e-9);
        assertEquals("USD", e.getCurrency());
        assertEquals("T1", e.getOrderId());
        // Firebase gets the same call under the game's event name, not the Adjust token, with the
        // same parameters.
        FirebaseAnalytics.LoggedEvent f = last(FirebaseAnalytics.loggedEvents());
        assertEquals("level_up", f.name());
        assertEquals("3", f.params().getString("lv"));
    }

    @Test
    public void sdkPayEventGoesTheSameWay() throws Exception {
        server.setAdjustEvent("ad_pay_start", "pay001");
        UGUnityActivity game = launchGame();
        // The visitor login result carries the account uid under what.data.uid.
        String uid = loginAsVisitor(game).getJSONObject("what").getJSONObject("data").getString("uid");
        int adjust = Adjust.trackedEvents().size();
        int firebase = FirebaseAnalytics.loggedEvents().size();
        // No payNextPurchase here, so only the pay-start tracking matters and the result code is
        // not checked.
        game.pay(PAY);
        awaitGameMessage("OnPayResult", 0);

        AdjustEvent start = null;
        // Looks only at events recorded since the baseline and keeps the last one with the
        // pay-start token, because one pay can track several events.
        for (AdjustEvent e : Adjust.trackedEvents().subList(adjust, Adjust.trackedEvents().size())) {
            if (e.getEventToken().equals("pay001")) {
                start = e;
            }
        }
        assertNotNull(start);
        // The SDK itself fills ta_account_id with the logged-in uid.
        assertEquals(uid, start.getCallbackParameters().get("ta_account_id"));
        assertEquals("open pay page.", start.getCallbackParameters().get("params"));
        List<FirebaseAnalytics.LoggedEvent> logged = FirebaseAnalytics.loggedEvents();
        assertTrue(logged.subList(firebase, logged.size()).stream().anyMatch(e -> e.name().equals("ad_pay_start")));
    }

    @Test
    public void adRevenueReachesAdjustInCurrencyUnits() throws Exception {
        UGUnityActivity game = startGame();
        // 1,500,000 is given in millionths of the currency, so Adjust is expected to get 1.5 USD;
        // the source is expected as admob_sdk while the network keeps the name passed in.
        game.sendADRevenue(1_500_000, "USD", "admob");
        AdjustAdRevenue r = last(Adjust.trackedAdRevenues());
        assertEquals("admob_sdk", r.getSource());
        assertEquals(1.5, r.getRevenue(), 1e-9);
        assertEquals("USD", r.getCurrency());
        assertEquals("admob", r.getAdRevenueNetwork());
    }

    @Test
    public void crashlyticsGetsUserIdAndLog() throws Exception {
        UGUnityActivity game = startGame();
        game.firebaseSetUserID("user-42");
        game.firebaseSetLog("entered stage 3");
        assertEquals("user-42", FirebaseCrashlytics.userId());
        assertEquals("entered stage 3", last(FirebaseCrashlytics.logLines()));
    }

    @Test
    public void sdkLifecycleReachesAppsFlyerThroughThePluginList() throws Exception {
        // Taken before startGame, so the init events are counted too.
        int before = AppsFlyerLib.trackedEvents().size();
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        // Makes the next Play purchase succeed, so the pay reaches af_purchase.
        PlayStoreStandIn.payNextPurchase();
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; still expecting "1.99" (from price 199)
        // shows the revenue text does not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            game.pay(PAY);
            assertEquals(0, awaitGameMessage("OnPayResult", 0).getInt("code"));
        } finally {
            // Restores the locale so later tests in the same JVM are not affected.
            Locale.setDefault(locale);
        }
        assertEquals("1.99", last(AppsFlyerLib.trackedEvents()).values().get("af_revenue"));
        game.submitExtraData("{\"type\":1,\"roleID\":\"r1\",\"roleName\":\"Hinata\",\"roleLevel\":\"1\","
                + "\"serverID\":\"s1\",\"serverName\":\"S1\",\"vip\":\"0\",\"createTime\":\"\",\"lastLevelUpTime\":\"\"}");

        // Expected order: init begin and success, login begin, registration (the first visitor
        // login makes a new account), login, purchase, and role creation from the type-1 role
        // data.
        assertEquals(List.of("ug_sdk_init_begin", "ug_sdk_init_success", "ug_sdk_login_begin",
                "af_complete_registration", "af_login", "af_purchase", "ug_sdk_role_create"),
                appsFlyerNamesSince(before));
    }

    @Test
    public void firebaseTokenReachesServerAfterDialogLogin() throws Exception {
        UGUnityActivity game = startGame();
        String uid = loginAsVisitor(game).getJSONObject("what").getJSONObject("data").getString("uid");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The upload runs in the background, so this polls until the server maps the uid to this
        // token.
        waitUntil("token upload", () -> token.equals(server.firebaseTokens().get(uid)));
        // After login, Crashlytics also gets the uid as its user ID.
        assertEquals(uid, FirebaseCrashlytics.userId());
    }

    @Test
    public void pushReachesGameAndPostsNotification() throws Exception {
        UGUnityActivity game = startGame();
        Bundle extras = new Bundle();
        extras.putString("from", "sender-1");
        extras.putString("google.message_id", "m-1");
        // The gcm.notification keys make this a notification message, which should also post a
        // system notification.
        extras.putString("gcm.notification.title", "Match day");
        extras.putString("gcm.notification.body", "Your team is waiting");
        deliver(extras);

        JSONObject notify = awaitGameMessage("OnSDKNotify", 0);
        // 20001 is the code the game sees for a received push.
        assertEquals(20001, notify.getInt("code"));
        JSONObject data = notify.getJSONObject("what").getJSONObject("data");
        assertEquals("m-1", data.getString("msgId"));
        assertEquals("Match day", data.getString("title"));
        assertEquals("Your team is waiting", data.getString("content"));
        List<Notification> posted = shadowOf(notifications(game)).getAllNotifications();
        // Exactly one notification is posted for one push.
        assertEquals(1, posted.size());
        assertEquals("Match day", shadowOf(posted.get(0)).getContentTitle());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void unknownEventNameIsNotTrackedByAdjustButLoggedToFirebase() throws Exception {
        UGUnityActivity game = launchGame();
        int adjust = Adjust.trackedEvents().size();
        // Empty parameter and extra strings are accepted.
        game.analyEvent("not_listed", "", "");
        // A name with no token in the list adds no Adjust event, while Firebase still logs it.
        assertEquals(adjust, Adjust.trackedEvents().size());
        assertEquals("not_listed", last(FirebaseAnalytics.loggedEvents()).name());
    }

    @Test
    public void extraJsonSetsRevenueAndOrderIdOnlyWhenGiven() throws Exception {
        server.setAdjustEvent("shop", "shop01");
        UGUnityActivity game = launchGame();
        // Revenue given as text "2.5" is parsed as a number; an empty transactionID leaves the
        // order ID unset.
        game.analyEvent("shop", "", "{\"income\":{\"revenue\":\"2.5\",\"currency\":\"EUR\"},\"transactionID\":\"\"}");
        AdjustEvent numericText = last(Adjust.trackedEvents());
        assertEquals(2.5, numericText.getRevenue(), 1e-9);
        assertEquals("EUR", numericText.getCurrency());
        assertNull(numericText.getOrderId());

        // Without "income" the revenue stays null, while the transaction ID is still applied.
        game.analyEvent("shop", "", "{\"transactionID\":\"T9\"}");
        AdjustEvent noIncome = last(Adjust.trackedEvents());
        assertNull(noIncome.getRevenue());
        assertEquals("T9", noIncome.getOrderId());

        int adjust = Adjust.trackedEvents().size();
        // Extra text that is not JSON still tracks the event, just without revenue.
        game.analyEvent("shop", "", "not json");
        assertEquals(adjust + 1, Adjust.trackedEvents().size());
        assertNull(last(Adjust.trackedEvents()).getRevenue());
    }

    @Test
    public void remoteLogPrinterMadeWithoutArgumentsQueues() {
        // Made without arguments, the printer keeps what it prints: after stop, getAndClear
        // returns the single entry.
        RemoteLogPrinter printer = new RemoteLogPrinter();
        printer.print(new LogInfo());
        printer.stop();
        assertEquals(1, printer.getAndClear().size());
    }

    @Test
    public void refreshedTokenOnTheSystemServiceInstanceReachesServer() throws Exception {
        UGUnityActivity game = startGame();
        String uid = loginAsVisitor(game).getJSONObject("what").getJSONObject("data").getString("uid");
        // Waits for the first upload, so the later check cannot pass on the first token or race
        // with it.
        waitUntil("first token upload", () -> server.firebaseTokens().containsKey(uid));
        // A fresh service instance, as the system would create, gets the new token.
        Robolectric.buildService(UGFirebaseMessage.class).create().get().onNewToken("refreshed-token");
        waitUntil("refreshed token upload", () -> "refreshed-token".equals(server.firebaseTokens().get(uid)));
    }

    @Test
    public void tokenLoginOfAnExistingAccountIsNoRegistration() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        game.logout();
        // Index of the next OnLoginResult, so the wait below skips the earlier login's message.
        int seen = count("OnLoginResult");
        int before = AppsFlyerLib.trackedEvents().size();
        game.login();
        awaitGameMessage("OnLoginResult", seen);
        // Logging in again with the stored session counts as a login only, with no registration
        // event.
        assertEquals(List.of("ug_sdk_login_begin", "af_login"), appsFlyerNamesSince(before));
    }

    @Test
    public void dataOnlyPushNotifiesTheGameWithoutANotification() throws Exception {
        UGUnityActivity game = startGame();
        Bundle extras = new Bundle();
        // No gcm.notification keys, so this is a data-only message.
        extras.putString("google.message_id", "m-2");
        extras.putString("reward", "gems");
        deliver(extras);

        JSONObject notify = awaitGameMessage("OnSDKNotify", 0);
        assertEquals(20001, notify.getInt("code"));
        JSONObject data = notify.getJSONObject("what").getJSONObject("data");
        assertEquals("m-2", data.getString("msgId"));
        // With no notification part the title arrives as an empty string and nothing is posted.
        assertEquals("", data.getString("title"));
        assertEquals(0, shadowOf(notifications(game)).getAllNotifications().size());
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app from its launcher as on a device, which also loads the Adjust event list. */
    private static UGUnityActivity launchGame() throws Exception {
        // Built without an intent, unlike the start example, which passes the launcher intent.
        DiyActivity diy = Robolectric.buildActivity(DiyActivity.class).setup().get();
        waitUntil("agreement dialog", () -> dialog(diy, "ProtocolDialog") != null);
        click(view(dialog(diy, "ProtocolDialog"), R.id.ug_protocol_ok));
        // The game activity is the one the launcher started after the agreement was accepted.
        Intent next = shadowOf(diy).getNextStartedActivity();
        UGUnityActivity game = Robolectric.buildActivity(UGUnityActivity.class, next).setup().get();
        awaitGameMessage("OnInitResult", 0);
        // Tests that track by token need the list first; the game's init result alone does not
        // mean it has arrived.
        waitUntil("Adjust event list", TelemetryTest::eventListLoaded);
        return game;
    }

    private static boolean eventListLoaded() {
        try {
            // Uses the pay-start token as the sign that the list is in; a NullPointerException
            // from the lookup before then also counts as not loaded.
            return !AdjustSDK.getInstance().getEventToken("ad_pay_start").isEmpty();
        } catch (NullPointerException notYet) {
            return false;
        }
    }

    /** Delivers a push as the system does: a MESSAGING_EVENT intent started on a new service instance. */
    private static void deliver(Bundle extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras);
        // Creates a new service and starts it once with the intent (flags 0, start ID 1), as the
        // system delivers a push.
        Robolectric.buildService(UGFirebaseMessage.class, intent).create().startCommand(0, 1);
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> appsFlyerNamesSince(int before) {
        List<String> names = new ArrayList<>();
        List<AppsFlyerLib.TrackedEvent> all = AppsFlyerLib.trackedEvents();
        // Names added since index before, oldest first.
        for (AppsFlyerLib.TrackedEvent e : all.subList(before, all.size())) {
            names.add(e.name());
        }
        return names;
    }

    private static <T> T last(List<T> list) {
        // Throws if the list is empty.
        return list.get(list.size() - 1);
    }
}
