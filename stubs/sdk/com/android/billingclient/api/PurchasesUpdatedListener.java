// Stand-in for Google Play Billing's com.android.billingclient.api.PurchasesUpdatedListener:
// the listener that receives the outcome of a billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
