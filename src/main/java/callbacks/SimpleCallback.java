/*
 * Groups several unrelated one-method callbacks in one class, each registered where its interface
 * is expected. The billing client calls the acknowledge and consume methods, the view's inset
 * dispatch calls onApplyWindowInsets, and a LiveData calls onChanged.
 */
package callbacks;

import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Small callbacks told apart by kind: 2, 6, 7 and 8 observe a LiveData only to keep it active;
 * 3 and 4 log a failed acknowledge or consume; 5 pads a view by the system bars' insets.
 */
public final class SimpleCallback implements Observer, AcknowledgePurchaseResponseListener,
        ConsumeResponseListener, OnApplyWindowInsetsListener {
    public final int kind;

    public SimpleCallback(int kind) {
        this.kind = kind;
    }

    /**
     * The value is ignored, so one instance can observe a LiveData of any type.
     */
    @Override
    public void onChanged(Object value) {
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Only a nonzero response code is logged; success writes nothing and the request is not
        // retried.
        if (billingResult.getResponseCode() != 0) {
            Log.e("AppViewModel", "Failed to acknowledge purchase: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Same rule as the acknowledge path; the purchase token is not used.
        if (billingResult.getResponseCode() != 0) {
            Log.e("AppViewModel", "Failed to consume purchase: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Overwrites any padding set in the layout with the current bar sizes, and each new inset
        // pass sets it again.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // The insets are passed on unconsumed, so child views still receive them.
        return insets;
    }
}
