/*
 * Stand-in for Google Play Billing's purchase (see BillingClient): the product, the app's order it
 * was bought for, and the store's token.
 */
package com.android.billingclient.api;

import java.util.UUID;

public class Purchase {
    private final String productId;
    private final String accountId;
    private final String purchaseToken = UUID.randomUUID().toString();

    Purchase(String productId, String accountId) {
        this.productId = productId;
        this.accountId = accountId;
    }

    public String getProductId() {
        return productId;
    }

    public String getObfuscatedAccountId() {
        return accountId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
