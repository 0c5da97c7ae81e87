// Stand-in for the Google Play Store app's billing side on this device (Google Play Billing is not rebuilt).
// It offers nothing and every flow is cancelled, until a test's own call offers a product or pays.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class PlayStore {
    private static final Map<Context, PlayStore> STORES = new WeakHashMap<>();

    final Map<String, ProductDetails> offered = new HashMap<>();
    boolean nextFlowPaid;
    /** Every purchase made here, consumed ones included. */
    public final List<Purchase> purchases = new ArrayList<>();
    /** The product of each billing flow launched, in order. */
    public final List<String> launches = new ArrayList<>();

    /** The store of the device that the context belongs to. */
    public static synchronized PlayStore of(Context context) {
        return STORES.computeIfAbsent(context.getApplicationContext(), c -> new PlayStore());
    }

    /** For tests only: puts a product on offer with a one-time price. */
    public void offer(String productId, String name, String formattedPrice, long priceAmountMicros) {
        offered.put(productId, new ProductDetails(productId, name,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, UUID.randomUUID().toString())));
    }

    /** For tests only: the next billing flow ends paid. */
    public void payNextFlow() {
        nextFlowPaid = true;
    }

    Purchase owned(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (!purchase.consumed && purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
