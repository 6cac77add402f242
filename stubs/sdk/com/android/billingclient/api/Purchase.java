// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase: one purchase held by
// the stand-in store (PlayStoreStandIn), from the billing flow until it is consumed.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    /**
     * Play Billing also defines UNSPECIFIED_STATE, which this stub lacks.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    final String productType;
    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;
    private volatile boolean acknowledged;

    Purchase(String productType, String orderId, String purchaseToken, String productId, int purchaseState,
             String obfuscatedAccountId) {
        this.productType = productType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.products = Collections.singletonList(productId);
        this.purchaseState = purchaseState;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Play Billing's Purchase is fixed once read, so acknowledgement shows only in a newly queried
     * one; here the same object changes.
     */
    void acknowledge() {
        acknowledged = true;
    }

    @Override
    public String toString() {
        return "Purchase{orderId='" + orderId + "', products=" + products + ", state=" + purchaseState
                + ", acknowledged=" + acknowledged + ", obfuscatedAccountId='"
                + accountIdentifiers.getObfuscatedAccountId() + "'}";
    }
}
