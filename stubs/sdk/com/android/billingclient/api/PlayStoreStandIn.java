// Stand-in for the Google Play Store side of Play Billing: the process-wide store behind every
// BillingClient. It keeps the purchases owned on this "device" (until consumed) and decides the
// outcome of the next billing flow.
//
// A billing flow is NOT paid unless a test's own call says so beforehand:
//   payNextPurchase()      the next launchBillingFlow is paid: a PURCHASED, unacknowledged Purchase
//                          (new order id and token, the flow's product and obfuscated account id)
//                          is kept and delivered as onPurchasesUpdated(OK, [purchase]).
//   pendNextPurchase()     the next flow ends pending: the same with state PENDING.
//   (neither)              the flow ends with onPurchasesUpdated(USER_CANCELED, null).
// Other test hooks:
//   setCurrencyCode(code)   currency of the in-app products' one-time offer (default "TWD").
//   ownedPurchases()        a copy of the purchases still owned (not consumed).
//   reset()                 forgets purchases, the next-flow mark and the currency.
package com.android.billingclient.api;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class PlayStoreStandIn {

    enum Outcome { CANCEL, PAY, PEND }

    private static final String DEFAULT_CURRENCY = "TWD";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final List<Purchase> owned = new ArrayList<>();
    private static Outcome nextOutcome = Outcome.CANCEL;
    private static String currencyCode = DEFAULT_CURRENCY;

    private PlayStoreStandIn() {
    }

    public static synchronized void payNextPurchase() {
        nextOutcome = Outcome.PAY;
    }

    public static synchronized void pendNextPurchase() {
        nextOutcome = Outcome.PEND;
    }

    public static synchronized void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    public static synchronized void reset() {
        owned.clear();
        nextOutcome = Outcome.CANCEL;
        currencyCode = DEFAULT_CURRENCY;
    }

    // ---- used by BillingClient ----

    /** The outcome marked for the next billing flow; the mark is used up. */
    static synchronized Outcome takeNextOutcome() {
        Outcome outcome = nextOutcome;
        nextOutcome = Outcome.CANCEL;
        return outcome;
    }

    static synchronized String currencyCode() {
        return currencyCode;
    }

    static synchronized Purchase add(String productType, String productId, int state, String obfuscatedAccountId) {
        Purchase purchase = new Purchase(productType, newOrderId(), newPurchaseToken(), productId, state,
                obfuscatedAccountId);
        owned.add(purchase);
        return purchase;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(productType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    static synchronized boolean owns(String productType, String productId) {
        for (Purchase purchase : owned(productType)) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized boolean consume(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        return purchase != null && owned.remove(purchase);
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        if (purchase == null) {
            return false;
        }
        purchase.acknowledge();
        return true;
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static String newOrderId() {
        return String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000), RANDOM.nextInt(10000),
                RANDOM.nextInt(10000), RANDOM.nextInt(100000));
    }

    private static String newPurchaseToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    static String newOfferToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
