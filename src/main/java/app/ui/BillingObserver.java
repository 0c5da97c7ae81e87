package app.ui;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.List;

import billing.ListEntry;
import billing.StoreResult;
import query.DetailsResult;

/**
 * Picks the freeze backend once both permission values are known. It also handles product-detail
 * and purchase replies.
 */
public final class BillingObserver implements Observer {
    public final MoreViewModel viewModel;

    public BillingObserver(MoreViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void handleProductDetails(StoreResult billingResult, DetailsResult productDetailsResult) {
        String videl;
        List<String> subscriptions = MoreViewModel.PRODUCT_IDS;
        MoreViewModel viewModel = this.viewModel;
        int billingCode = billingResult.responseCode;
        DetailsResult result = productDetailsResult;

        // Only code 0 rebuilds the map. Because it is cleared first, products missing from this
        // reply are dropped.
        if (billingCode == 0) {
            HashMap<String, ListEntry> details = viewModel.pendingUpdates;
            details.clear();

            for (ListEntry entry : (List<ListEntry>) (AbstractCollection) result.items) {
                details.put(entry.productId, entry);
            }

            // Observers get a copy, so a later clear() on pendingUpdates does not change what they
            // already hold.
            HashMap<String, ListEntry> copy = new HashMap<>(details);
            viewModel.billingError.i(copy);

            if (details.isEmpty()) {
                Log.w("AppViewModel", "No product details found.");
            }
        } else {
            videl = billingResult.debugMessage;
            Log.e("AppViewModel", "Failed to query product details: " + videl);
        }
    }

    public void handlePurchases(StoreResult billingResult, List purchases) {
        List<String> subscriptions = MoreViewModel.PRODUCT_IDS;
        List<Purchase> purchaseList = purchases;
        MoreViewModel viewModel = this.viewModel;
        int billingCode = billingResult.responseCode;

        if (billingCode == 0) {
            for (Purchase purchase : purchaseList) {
                // Missing fields default to purchaseState 1 and acknowledged true. A purchase
                // without an acknowledged field is therefore skipped, as is one whose state is 4.
                if (purchase.c.optInt("purchaseState", 1) != 4 && !purchase.c.optBoolean("acknowledged", true)) {
                    viewModel.handlePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onChanged(Object t) {
        Boolean usageAllowed = (Boolean) viewModel.usageGranted.d();
        Boolean deviceAllowed = (Boolean) viewModel.deviceAdminActive.d();

        // Nothing happens until both values are non-null.
        if (usageAllowed == null || deviceAllowed == null) return;

        androidx.lifecycle.A_2 sortModeLive = viewModel.sortMode;

        Integer mode = (Integer) sortModeLive.d();

        // A null mode, mode 1, or a mode whose permission is off is replaced by 3 if usage access
        // is allowed, else 2 if device admin is active, else 1. The method then returns without
        // choosing freezeManager.
        if (mode == null
                || mode == 1
                || (mode == 3 && !usageAllowed)
                || (mode == 2 && !deviceAllowed)) {

            int newMode;
            if (usageAllowed) {
                newMode = 3;
            } else if (deviceAllowed) {
                newMode = 2;
            } else {
                newMode = 1;
            }

            viewModel.setSortMode(newMode);
            return;
        }


        Integer m = (Integer) sortModeLive.d();
        // Backend choice uses these two calls, not the usageAllowed and deviceAllowed values read
        // above.
        boolean usageAccess = viewModel.isUsageAccessGranted();
        boolean adminActive = viewModel.isDeviceAdminActive();

        if (m == null) {
            viewModel.freezeManager = null;
        } else {
            RootShell connectionHelper = viewModel.connectionHelper;
            MultiPurposeHolder devicePolicy = viewModel.devicePolicy;

            int mode1 = m;

            // The mode's own backend wins when its permission holds. Otherwise connectionHelper
            // comes before devicePolicy: mode 2 with admin inactive but usage access on picks
            // connectionHelper.
            if (mode1 == 3 && usageAccess) {
                viewModel.freezeManager = connectionHelper;
            } else if (mode1 == 2 && adminActive) {
                viewModel.freezeManager = devicePolicy;
            } else if (usageAccess) {
                viewModel.freezeManager = connectionHelper;
            } else if (adminActive) {
                viewModel.freezeManager = devicePolicy;
            } else {
                viewModel.freezeManager = null;
            }
        }

        // billingConnected receives whether any backend was chosen, and a load is requested in
        // every case.
        viewModel.billingConnected.i(viewModel.freezeManager != null);
        viewModel.requestLoad();
    }
}
