// Stand-in for Google Play Billing (its client needs Google Play's billing service): only the members this app uses.
package com.android.billingclient.api;

/** The app enables pending one-time purchases; the stand-in store has nothing more to know. */
public final class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
