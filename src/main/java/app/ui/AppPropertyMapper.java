/*
 * Maps an input object to one value, picked by a kind fixed at construction. Kinds 0 to 2 cast the
 * input to AppInfo and return one field, boxed for the booleans. Every other kind treats the input
 * as a product id and builds an in-app product entry for a product details query.
 */
package app.ui;

import java.util.function.Function;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;

/**
 * Kinds 0, 1 and 2 read hidden, pinned and label from an AppInfo. Any other kind turns a
 * product id string into a ProductQuery.
 */
public final class AppPropertyMapper implements Function {
    public final int kind;

    public AppPropertyMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object t) {
        switch (this.kind) {
            case 0:
                return ((AppInfo) t).hidden;
            case 1:
                return ((AppInfo) t).pinned;
            case 2:
                return ((AppInfo) t).label;
            default:
                String productId = (String) t;
                // The product type is fixed to INAPP for every id passed in.
                QueryProductDetailsParams.Product.Builder paramsBuilder = QueryProductDetailsParams.Product.newBuilder().setProductType(BillingClient.ProductType.INAPP);
                paramsBuilder.setProductId(productId);

                // This check runs after setProductId has already received the id.
                if (productId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                // The value returned is a QueryProductDetailsParams.Product.
                return paramsBuilder.build();
        }
    }
}
