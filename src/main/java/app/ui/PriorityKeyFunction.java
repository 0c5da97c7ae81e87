/*
 * Gives each product its sort key for the donate list: the one-time price in micros, for example
 * 990000 for 0.99, or Long.MAX_VALUE when there is no such offer, so that product sorts last.
 */
package app.ui;

import com.android.billingclient.api.ProductDetails;

import java.util.function.ToLongFunction;

public final class PriorityKeyFunction implements ToLongFunction {
    @Override
    public final long applyAsLong(Object product) {
        ProductDetails details = (ProductDetails) product;
        return details.getOneTimePurchaseOfferDetails() != null ? details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() : Long.MAX_VALUE;
    }
}
