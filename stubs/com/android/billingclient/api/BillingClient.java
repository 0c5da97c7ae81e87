// Stand-in for Google Play Billing (its client needs Google Play's billing service): only the members this app uses.
// It deals with PlayStore, this device's store, and answers each listener through the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored here, unlike Play Billing, where they configure pending-purchase
         * support.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(PlayStore.of(context), listener);
        }
    }

    private final PlayStore store;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;
    private volatile boolean ended;

    private BillingClient(PlayStore store, PurchasesUpdatedListener listener) {
        this.store = store;
        this.listener = listener;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Play Store answered " + code);
    }

    /** Posts an answer to the main looper; an ended client hears nothing more. */
    private void answer(Runnable answer) {
        main.post(() -> {
            if (!ended) {
                answer.run();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Connection setup here always succeeds with OK on the next main-looper turn. Play Billing
        // reaches the Play Store service and can report failure.
        answer(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        answer(() -> {
            List<ProductDetails> found = new ArrayList<>();
            if (ready) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    ProductDetails details = store.offered.get(product.productId);
                    if (details != null) {
                        found.add(details);
                    }
                }
            }
            listener.onProductDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), new QueryProductDetailsResult(found));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        answer(() -> {
            List<Purchase> owned = new ArrayList<>();
            for (Purchase purchase : store.purchases) {
                if (ready && !purchase.consumed) {
                    owned.add(purchase);
                }
            }
            listener.onQueryPurchasesResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), owned);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        answer(() -> {
            Purchase purchase = store.owned(params.purchaseToken);
            if (purchase != null) {
                purchase.acknowledged = true;
            }
            listener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        answer(() -> {
            Purchase purchase = store.owned(params.purchaseToken);
            if (purchase != null) {
                purchase.consumed = true;
            }
            listener.onConsumeResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        });
    }

    /**
     * Shows the store's purchase screen for the first product: the buyer cancels, unless a test
     * has made this flow paid; then the store owns a new purchase and tells the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens and the activity is ignored. The buyer cancels unless a test
        // set nextFlowPaid, which adds a purchased item. Play Billing shows Google Play's purchase
        // UI.
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        store.launches.add(productId);
        if (store.nextFlowPaid) {
            store.nextFlowPaid = false;
            Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED);
            store.purchases.add(purchase);
            answer(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase)));
        } else {
            answer(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }
}
