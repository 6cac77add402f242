/*
 * Holds one BillingClient at a time and manages its connection to Google Play.
 * connectBillingClient builds a client with pending purchases enabled and the given
 * purchase-update listener, then starts setup with this object as the state listener. Setup
 * results go to GBClientListener. When the service disconnects, the client is rebuilt with the
 * stored listeners and the application context. disconnectBillingClient needs connectBillingClient
 * to have run first, since billingClient is only assigned there.
 */
package com.ug.sdk.service.pay.google.api;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;

public class GBClient implements BillingClientStateListener {

    private BillingClient billingClient;
    private GBClientListener clientListener;
    private PurchasesUpdatedListener updatedListener;

    /**
     * True only once a client exists and has finished setup; it stays false while a connection is
     * still starting.
     */
    public boolean isClientConnected() {
        return billingClient != null && billingClient.isReady();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void connectBillingClient(Context context, GBClientListener clientListener, PurchasesUpdatedListener updatedListener) {
        Log.d("UGSDK", "GoogleBillingClient connectBillingClient called");
        this.updatedListener = updatedListener;
        this.clientListener = clientListener;
        // Listeners are stored before building so that onBillingServiceDisconnected can pass them
        // to a new connection. Each call replaces billingClient with a fresh instance.
        billingClient = BillingClient.newBuilder(context)
                .setListener(updatedListener)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d("UGSDK", "GoogleBillingClient: start connection...");
            // A thrown exception is only printed, so clientListener gets neither callback in that
            // case.
            try{
                billingClient.startConnection(this);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    public void disconnectBillingClient(Context context) {
        Log.d("UGSDK", "GoogleBillingClient disconnectBillingClient called");

        // Ends only a ready client; a client that is still connecting is left as is.
        if (billingClient.isReady()) {
            Log.d("UGSDK", "GoogleBillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }

    }

    public interface GBClientListener {
        public void onConnectSuccess(BillingClient billingClient);

        public void onConnectFailed();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.e("UGSDK", "GoogleBillingClient onBillingSetupFinished: " + responseCode + " " + debugMessage);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (clientListener != null) {
                clientListener.onConnectSuccess(billingClient);
            }
        } else {
            // BILLING_UNAVAILABLE also posts a tip on the UI thread. Every non-OK code still ends
            // in onConnectFailed.
            if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Context activity = ApplicationHolder.getCurrApplication();
                        ResourceUtils.showTip(activity, "R.string.ug_10508");
                    }
                });
            }
            if (clientListener != null) {
                clientListener.onConnectFailed();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("UGSDK", "GoogleBillingClient onBillingServiceDisconnected called");
        // Reconnects at once by building a new client, so clientListener may later get another
        // onConnectSuccess or onConnectFailed.
        connectBillingClient(ApplicationHolder.getCurrApplication(), clientListener, updatedListener);
    }

}
