package app.ui;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import com.android.billingclient.api.Purchase;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.List;


/**
 * Picks the freeze backend once both permission values are known. It also handles product-detail
 * and purchase replies.
 */
public final class BillingObserver implements Observer, ProductDetailsResponseListener, PurchasesResponseListener {
    public final AppViewModel viewModel;

    public BillingObserver(AppViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        handleProductDetails(billingResult, productDetailsResult);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
        handlePurchases(billingResult, purchases);
    }

    public void handleProductDetails(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        String debugMessage;
        int billingCode = billingResult.getResponseCode();
        QueryProductDetailsResult result = productDetailsResult;

        // Only code OK rebuilds the map. Because it is cleared first, products missing from this
        // reply are dropped.
        if (billingCode == BillingClient.BillingResponseCode.OK) {
            HashMap<String, ProductDetails> details = viewModel.productDetailsById;
            details.clear();

            for (ProductDetails entry : result.getProductDetailsList()) {
                details.put(entry.getProductId(), entry);
            }

            // Observers get a copy, so a later clear() on productDetailsById does not change what they
            // already hold.
            HashMap<String, ProductDetails> copy = new HashMap<>(details);
            viewModel.mProductDetails.postValue(copy);

            if (details.isEmpty()) {
                Log.w("AppViewModel", "No product details found.");
            }
        } else {
            debugMessage = billingResult.getDebugMessage();
            Log.e("AppViewModel", "Failed to query product details: " + debugMessage);
        }
    }

    public void handlePurchases(BillingResult billingResult, List purchases) {
        List<Purchase> purchaseList = purchases;
        int billingCode = billingResult.getResponseCode();

        if (billingCode == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchaseList) {
                // Pending and already acknowledged purchases are skipped.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING && !purchase.isAcknowledged()) {
                    viewModel.handlePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onChanged(Object t) {
        Boolean rootAllowed = (Boolean) viewModel.mRootAvailable.getValue();
        Boolean ownerAllowed = (Boolean) viewModel.mProfileOwner.getValue();

        // Nothing happens until both values are non-null.
        if (rootAllowed == null || ownerAllowed == null) return;

        androidx.lifecycle.LiveData modeLive = viewModel.mMode;

        Integer mode = (Integer) modeLive.getValue();

        // A null mode, mode 1, or a mode whose permission is off is replaced by 3 if the root shell
        // is available, else 2 if the profile owner role is held, else 1. The method then returns without
        // choosing the manager, as the change calls it again; a mode that stays 1 calls nothing,
        // so the choice below runs and picks no backend.
        if (mode == null
                || mode == 1
                || (mode == 3 && !rootAllowed)
                || (mode == 2 && !ownerAllowed)) {

            int newMode;
            if (rootAllowed) {
                newMode = 3;
            } else if (ownerAllowed) {
                newMode = 2;
            } else {
                newMode = 1;
            }

            viewModel.setMode(newMode);
            if (mode == null || mode != newMode) return;
        }


        Integer currentMode = (Integer) modeLive.getValue();
        // Backend choice uses these two calls, not the rootAllowed and ownerAllowed values read
        // above.
        boolean rootAvailable = viewModel.isRootAvailable();
        boolean profileOwner = viewModel.isProfileOwner();

        if (currentMode == null) {
            viewModel.manager = null;
        } else {
            RootShell rootShell = viewModel.connector;
            DeviceAdminManager adminManager = viewModel.adminManager;

            int chosenMode = currentMode;

            // The mode's own backend wins when its permission holds. Otherwise connector
            // comes before adminManager: mode 2 with no owner role but the root shell on picks
            // connector.
            if (chosenMode == 3 && rootAvailable) {
                viewModel.manager = rootShell;
            } else if (chosenMode == 2 && profileOwner) {
                viewModel.manager = adminManager;
            } else if (rootAvailable) {
                viewModel.manager = rootShell;
            } else if (profileOwner) {
                viewModel.manager = adminManager;
            } else {
                viewModel.manager = null;
            }
        }

        // mBackendChosen receives whether any backend was chosen, and a load is requested in
        // every case.
        viewModel.mBackendChosen.postValue(viewModel.manager != null);
        viewModel.refresh();
    }
}
