/*
 * Drives Google Play pay as the game does: after a visitor login it calls pay,
 * queryUncompleteOrder, getGoodsData or submitExtraData, steering PlayStoreStandIn (paid or
 * pending purchase) and the server (a failed completion, a given checkState), then checks
 * OnPayResult, the server's orders, the purchases still owned and any dialog or toast. The server
 * keeps its orders for the whole JVM, so every test uses its own cpOrderID.
 */
package com.ug.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.ug.sdk.SdkTestBase;
import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.core.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Google Play pay, unfinished orders, goods currency and role data, driven as Unity drives them. */
public class PayTest extends SdkTestBase {

    /**
     * Server path for completing a Google order; used to make completion fail and to check it was
     * never requested.
     */
    private static final String COMPLETE = "/app/iap/order/complete/google";

    @Test
    public void payCreatesTheOrderAndOnlyAPaidPurchaseCompletesIt() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);

        // Without payNextPurchase the purchase is not paid: the result is non-zero and the order
        // stays open on the server.
        game.pay(order("gem_60", "cp-unpaid"));
        assertNotEquals(0, awaitGameMessage("OnPayResult", 0).getInt("code"));
        assertFalse(serverOrder("cp-unpaid").getBoolean("completed"));

        PlayStoreStandIn.payNextPurchase();
        game.pay(order("gem_60", "cp-paid"));
        // Index 1 waits for the second OnPayResult, this call's.
        JSONObject paid = awaitGameMessage("OnPayResult", 1);
        assertEquals(0, paid.getInt("code"));
        assertEquals("cp-paid", paid.getJSONObject("what").getJSONObject("data").getString("cpOrderID"));
        assertTrue(serverOrder("cp-paid").getBoolean("completed"));
        // A completed purchase is consumed, so none is left owned.
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty());
    }

    @Test
    public void queryUncompleteOrderCompletesAPaidPurchaseLeftOpen() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        // Makes the next completion request fail after the purchase is paid.
        server.failNext(COMPLETE, 1, "server busy");
        PlayStoreStandIn.payNextPurchase();
        game.pay(order("gem_60", "cp-left-open"));
        assertEquals(1, awaitGameMessage("OnPayResult", 0).getInt("code"));
        // The failed completion leaves the paid purchase owned.
        assertEquals(1, PlayStoreStandIn.ownedPurchases().size());

        game.queryUncompleteOrder();
        // queryUncompleteOrder finishes the owned purchase in the background; it is done once the
        // purchase is consumed.
        waitUntil("recovered order", () -> PlayStoreStandIn.ownedPurchases().isEmpty());
        assertTrue(serverOrder("cp-left-open").getBoolean("completed"));
    }

    @Test
    public void getGoodsDataSendsTheProductCurrency() throws Exception {
        UGUnityActivity game = startGame();
        PlayStoreStandIn.setCurrencyCode("USD");
        game.getGoodsData("gem_60");
        JSONObject result = awaitGameMessage("OnGoodsDataResult", 0);
        assertEquals(0, result.getInt("code"));
        // The currency code set on the product comes back as localeString.
        assertEquals("USD", result.getJSONObject("what").getJSONObject("data").getString("localeString"));
    }

    @Test
    public void submitExtraDataUploadsTheRole() throws Exception {
        UGUnityActivity game = startGame();
        String uid = loginAsVisitor(game).getJSONObject("what").getJSONObject("data").getString("uid");
        // Levels for types 1 to 3; the level rises only with type 3.
        String[] levels = {"1", "1", "2"};
        for (int type = 1; type <= 3; type++) {
            int before = server.roleUploads().size();
            game.submitExtraData(role(type, levels[type - 1]));
            // Uploads are asynchronous; once the count grows, the entry at index before is this
            // call's upload.
            waitUntil("role upload", () -> server.roleUploads().size() > before);
            JSONObject upload = server.roleUploads().get(before);
            assertEquals(String.valueOf(type), upload.getString("type"));
            assertEquals(uid, upload.getString("uid"));
        }
        JSONObject saved = server.roles(uid).get(0);
        // The saved role holds the latest level, 2, from the type-3 upload.
        assertEquals(2, saved.getInt("level"));
        assertEquals("Hero", saved.getString("name"));
        assertEquals("1700000000", saved.getString("createTime"));

        // a time that is no number is dropped, the role still goes up
        int before = server.roleUploads().size();
        // lastLevelUpTime "soon" is not a number; waiting for the upload shows it still goes out.
        game.submitExtraData(new JSONObject(role(3, "3")).put("lastLevelUpTime", "soon").toString());
        waitUntil("role upload", () -> server.roleUploads().size() > before);
    }

    /** A pay call missing a field is refused before any order is made. */
    @Test
    public void payWithAMissingFieldIsRefusedWithoutAnOrder() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        JSONObject pay = new JSONObject(order("gem_60", "cp-no-vip"));
        // Drops vip, one of the fields the pay call needs.
        pay.remove("vip");
        game.pay(pay.toString());
        assertEquals(1, awaitGameMessage("OnPayResult", 0).getInt("code"));
        // Refused before any order reaches the server.
        assertNull(serverOrder("cp-no-vip"));
    }

    /** A session stored by an earlier run is not a login: the game must call login() before it can pay. */
    @Test
    public void payBeforeLoginIsRefusedWithoutAnOrder() throws Exception {
        // The first run logs in and stores a session.
        loginAsVisitor(startGame());
        // The second run has that session but has not called login().
        UGUnityActivity game = restartProcess();

        game.pay(order("gem_60", "cp-no-login"));
        assertEquals(1, awaitGameMessage("OnPayResult", 0).getInt("code"));
        // The message lists the server's orders if one was created.
        assertTrue(server.orders().toString(), serverOrder("cp-no-login") == null);
    }

    /** checkState 3 leaves the purchase open; the next pay of that product is refused and offers to finish it. */
    @Test
    public void anUnfinishedPurchaseBlocksTheProductUntilConfirmed() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        // The server answers the next purchase check with state 3.
        server.setNextCheckState(3);
        PlayStoreStandIn.payNextPurchase();
        game.pay(order("gem_60", "cp-unknown"));
        assertEquals(1, awaitGameMessage("OnPayResult", 0).getInt("code"));
        assertFalse(serverOrder("cp-unknown").getBoolean("completed"));
        assertEquals(1, PlayStoreStandIn.ownedPurchases().size());

        PlayStoreStandIn.payNextPurchase();
        // A second pay of the same product is refused with code 1 and a confirm dialog, and the
        // old purchase is still owned.
        game.pay(order("gem_60", "cp-blocked"));
        assertEquals(1, awaitGameMessage("OnPayResult", 1).getInt("code"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.ug_11019), text(confirm));
        assertEquals(1, PlayStoreStandIn.ownedPurchases().size());

        // Confirming finishes the old order and consumes its purchase; the refused order stays
        // incomplete and a tip toast follows.
        click(confirm.findViewById(R.id.ug_confirm_ok));
        waitUntil("old purchase consumed", () -> PlayStoreStandIn.ownedPurchases().isEmpty());
        assertTrue(serverOrder("cp-unknown").getBoolean("completed"));
        assertFalse(serverOrder("cp-blocked").getBoolean("completed"));
        waitUntil("completed tip", () -> game.getString(R.string.ug_11025).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPendingPurchaseFailsThePayAndIsNotCompleted() throws Exception {
        UGUnityActivity game = startGame();
        loginAsVisitor(game);
        int requests = server.requests().size();
        // The next purchase ends pending instead of paid.
        PlayStoreStandIn.pendNextPurchase();
        game.pay(order("gem_60", "cp-pending"));
        assertNotEquals(0, awaitGameMessage("OnPayResult", 0).getInt("code"));
        assertEquals(game.getString(R.string.ug_10504), text(ShadowDialog.getLatestDialog()));
        assertFalse(serverOrder("cp-pending").getBoolean("completed"));
        // requests() holds request paths; no completion request was sent after the baseline.
        assertFalse(server.requests().subList(requests, server.requests().size()).contains(COMPLETE));
    }

    /** The app process ends and starts again with the session that the first run stored. */
    private UGUnityActivity restartProcess() throws Exception {
        // Clears in-memory state and the recorded Unity messages, so message index 0 refers to the
        // new run, then reruns the application's onCreate.
        resetProcessState();
        UnityPlayer.clearMessages();
        RuntimeEnvironment.getApplication().onCreate();
        return startGame();
    }

    /** The server's order with this cpOrderID, or null (the server lives as long as the test JVM). */
    private static JSONObject serverOrder(String cpOrderId) {
        for (JSONObject o : server.orders()) {
            // optString returns an empty string for an order without cpOrderID, so such orders
            // never match a non-empty ID.
            if (cpOrderId.equals(o.optString("cpOrderID"))) {
                return o;
            }
        }
        return null;
    }

    private static String text(Dialog dialog) {
        // Reads the message text shown by a confirm dialog.
        return ((TextView) dialog.findViewById(R.id.ug_confirm_content)).getText().toString();
    }

    private static String order(String productId, String cpOrderId) throws Exception {
        // A complete pay request: price 3000 in TWD for product gem_60 and role r1.
        return new JSONObject().put("productID", productId).put("productName", "Gems").put("productDesc", "60 gems")
                .put("price", 3000).put("currency", "TWD").put("serverID", "1").put("serverName", "S1")
                .put("roleID", "r1").put("roleName", "Hero").put("roleLevel", "10").put("cpOrderID", cpOrderId)
                .put("extra", "").put("vip", "0").toString();
    }

    private static String role(int type, String level) throws Exception {
        // Role data of the given type and level; createTime is Unix seconds as text and
        // lastLevelUpTime is empty.
        return new JSONObject().put("type", type).put("roleID", "r1").put("roleName", "Hero").put("roleLevel", level)
                .put("serverID", "1").put("serverName", "S1").put("vip", "0").put("createTime", "1700000000")
                .put("lastLevelUpTime", "").toString();
    }
}
