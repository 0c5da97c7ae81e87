package app.ui;

import com.android.billingclient.api.ProductDetails;

import java.util.function.ToLongFunction;

public final class PriorityKeyFunction implements ToLongFunction {
    @Override
    public final long applyAsLong(Object obj) {
        ProductDetails listEntry = (ProductDetails) obj;
        return listEntry.getOneTimePurchaseOfferDetails() != null ? listEntry.getOneTimePurchaseOfferDetails().getPriceAmountMicros() : Long.MAX_VALUE;
    }
}
