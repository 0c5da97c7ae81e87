// Stand-in for Google Play Billing (its client needs Google Play's billing service): only the members this app uses.
package com.android.billingclient.api;

/** A purchase in the store, with the store's marks: acknowledged, and consumed (then no longer owned). */
public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public final String productId;
    private final String purchaseToken;
    private final int purchaseState;
    volatile boolean acknowledged;
    public volatile boolean consumed;

    public Purchase(String productId, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
