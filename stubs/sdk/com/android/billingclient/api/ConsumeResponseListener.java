// Stand-in for Google Play Billing's com.android.billingclient.api.ConsumeResponseListener:
// the listener of BillingClient.consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
