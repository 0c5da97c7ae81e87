/*
 * Handles a dialog button or list item click, with target and data typed by kind. Kind 0 records a
 * preference flag and opens the usage access settings screen. Any other kind looks up the chosen
 * product's details, builds billing flow parameters and posts them as a one-time event, which
 * MainActivityCallback kind 3 later uses to launch the purchase.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import sia.eric.appfroster.MainActivity;

/** @noinspection ClassCanBeRecord*/
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object data;
    public final int kind;

    public DialogClickListener(int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface di, int index) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                ((SharedPreferences) data).edit().putBoolean("0", true).apply();
                activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                di.dismiss();
                break;
            }
            default: {
                MoreFragment fragment = (MoreFragment) target;

                List productIds = (List) data;
                // The clicked index selects the product id, so data must list ids in the same
                // order as the dialog items.
                String productId = (String) productIds.get(index);
                // A purchase starts only when products are flagged available and the billing
                // client exists and is ready.
                if (Boolean.TRUE.equals(fragment.viewModel.mProductsAvailable.getValue()) && fragment.viewModel.billingClient != null && fragment.viewModel.billingClient.isReady()) {

                    ProductDetails details = fragment.viewModel.productDetailsById.get(productId);

                    if (details == null) {
                        Log.e("AppViewModel", "Product details not found for ID: " + productId);
                        // With no cached details, a new query is started and this click starts no
                        // purchase.
                        fragment.viewModel.queryProductDetails();
                    } else {
                        BillingFlowParams.ProductDetailsParams.Builder request = BillingFlowParams.ProductDetailsParams.newBuilder();
                        request.setProductDetails(details);
                        // The offer token is set only when one-time offer details and their token
                        // are both present.
                        if (details.getOneTimePurchaseOfferDetails() != null && details.getOneTimePurchaseOfferDetails().getOfferToken() != null) {
                            request.setOfferToken(details.getOneTimePurchaseOfferDetails().getOfferToken());
                        }

                        BillingFlowParams.ProductDetailsParams productParams = request.build();

                        // The list holds exactly one non-null entry, so the empty and null checks
                        // below do not throw.
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(productParams);

                        ArrayList<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>(productDetailsParamsList);
                        boolean noParams = paramsList.isEmpty();
                        if (noParams) throw new IllegalArgumentException("Details of the products must be provided.");

                        for (BillingFlowParams.ProductDetailsParams params : paramsList) {
                            if (params == null) throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                        }

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();
                        // TextUtils.isEmpty(null) returns true, so oldPurchaseGiven is 0,
                        // noExternalId is true, and the exception below cannot be thrown.
                        int oldPurchaseGiven = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null) ? 1 : 0;
                        boolean noExternalId = TextUtils.isEmpty(null);
                        if (oldPurchaseGiven != 0 && !noExternalId) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }

                        OneTimeEvent event = new OneTimeEvent(flowParams);
                        // The flow is posted as an event, not launched here, so it runs on the
                        // main thread through an observer that has the activity.
                        fragment.viewModel.mPurchaseFlowEvent.postValue(event);
                    }
                } else {
                    Log.e("AppViewModel", "BillingClient not ready, cannot initiate purchase.");
                }

                // The dialog is dismissed on every path, including when nothing was started.
                di.dismiss();
                break;
            }
        }
    }
}
