/*
 * Handles the billing client's connection result for an AppViewModel. It clears the view model's
 * connecting flag on every outcome and publishes whether products can be offered. On success it
 * also starts the product-details query and an in-app purchase query whose answer goes to a
 * BillingObserver.
 */
package handlers;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;

import app.ui.BillingObserver;
import app.ui.AppViewModel;

/** Kind 9: the billing connection's listener; once connected, asks for products and purchases. */
public final class ConnectionCallback implements BillingClientStateListener {
    public final int kind;
    public final AppViewModel viewModel;

    public ConnectionCallback(int kind, AppViewModel viewModel) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Cleared before the result is checked, so it ends false whatever the outcome.
        viewModel.billingConnecting = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // postValue is used because it is allowed from any thread, unlike setValue.
            viewModel.mProductsAvailable.postValue(true);
            viewModel.queryProductDetails();
            // Purchases made before this start are fetched right after connecting, so owned ones
            // can be handled without a new buy.
            viewModel.billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new BillingObserver(viewModel));
        } else {
            Log.w("AppViewModel", "Billing setup failed: " + billingResult.getDebugMessage());
            viewModel.mProductsAvailable.postValue(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped connection marks products unavailable; nothing here reconnects.
        viewModel.billingConnecting = false;
        viewModel.mProductsAvailable.postValue(false);
    }
}
