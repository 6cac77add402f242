// Stand-in for Google Play Billing's com.android.billingclient.api.AccountIdentifiers: the
// obfuscated account id the app gave the billing flow, carried back on the Purchase.
package com.android.billingclient.api;

public final class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
