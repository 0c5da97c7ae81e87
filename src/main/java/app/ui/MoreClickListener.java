/*
 * Handles the More screen buttons and picks the behaviour from the action code given at
 * construction. Codes 0 to 4 open the store page, the donate flow, an email chooser, usage-access
 * settings and developer settings, and any other code copies copyAddress to the clipboard. Paths
 * that launch another activity catch a missing target and show a toast, except rating, which falls
 * back to the web store page. The donate flow reads product details from the view model, sorts
 * them by price and shows them in a dialog whose item clicks go to DialogClickListener.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import sia.eric.appfroster.R;

public final class MoreClickListener implements View.OnClickListener {
    public final int action;
    public final MoreFragment fragment;

    public MoreClickListener(MoreFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                try {
                    // The market: scheme targets an installed store app. If none is installed,
                    // ActivityNotFoundException sends the user to the same page over https.
                    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + fragment.requireContext().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + fragment.requireContext().getPackageName())));
                }
                break;
            case 1:
                // In-app products are used only when productsAvailable is TRUE. Null or false
                // falls through to opening rateUrl below.
                if (Boolean.TRUE.equals(fragment.viewModel.productsAvailable.getValue())) {
                    Map detailsById = (Map) fragment.viewModel.productDetails.getValue();
                    // A null or empty map means the details have not arrived yet, so the user sees
                    // a loading toast and a fresh query starts. A later tap can then show the
                    // list.
                    if (detailsById == null || detailsById.isEmpty()) {
                        Toast.makeText(fragment.requireContext(), R.string.donate_loading, Toast.LENGTH_SHORT).show();
                        fragment.viewModel.queryProductDetails();
                    } else {
                        ArrayList products = new ArrayList(detailsById.values());
                        // Sorts cheapest first by price in micros. Products without a one-time
                        // offer get Long.MAX_VALUE and sort last.
                        products.sort(Comparator.comparingLong(new PriorityKeyFunction()));
                        ArrayList labels = new ArrayList();
                        ArrayList productIds = new ArrayList();
                        Iterator iterator = products.iterator();
                        while (iterator.hasNext()) {
                            ProductDetails details = (ProductDetails) iterator.next();
                            // Only products with a one-time offer are listed. labels and
                            // productIds are filled together, so dialog item i matches productIds
                            // entry i.
                            if (details.getOneTimePurchaseOfferDetails() != null) {
                                labels.add(details.getOneTimePurchaseOfferDetails().getFormattedPrice() + " (" + details.getName() + ")");
                                productIds.add(details.getProductId());
                            }
                        }
                        // This list can be empty even when the map was not, if no product has a
                        // one-time offer.
                        if (labels.isEmpty()) {
                            Toast.makeText(fragment.requireContext(), R.string.donate_unavailable, Toast.LENGTH_SHORT).show();
                        } else {
                            String[] items = (String[]) labels.toArray(new String[0]);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.requireContext());
                            dialog.setTitle(R.string.donate_dialog_title);
                            // Handler kind 1 receives productIds in the same order as the dialog
                            // items.
                            DialogClickListener productListener = new DialogClickListener(1, fragment, productIds);
                            dialog.setItems(items, productListener);
                            DismissListener dismissListener = new DismissListener();
                            dialog.setPositiveButton(R.string.close, dismissListener);
                            dialog.create().show();
                        }
                    }
                } else {
                    // Without in-app products this button opens rateUrl instead, and a failure
                    // shows a long toast.
                    try {
                        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(RootShell.rateUrl)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(fragment.requireContext(), R.string.link_open_failed, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 2:
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse(""));
                intent.putExtra("android.intent.extra.SUBJECT", "App Froster - Support / Feedback");
                try {
                    // The chooser lets the user pick a mail app. An ActivityNotFoundException from
                    // it is caught and shown as a toast.
                    fragment.startActivity(Intent.createChooser(intent, fragment.requireContext().getResources().getString(R.string.feedback_chooser_title)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(fragment.requireContext(), R.string.no_email_app, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                try {
                    fragment.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                } catch (Exception e) {
                    Toast.makeText(fragment.requireContext(), R.string.usage_access_unavailable, Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                try {
                    fragment.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(fragment.requireContext(), R.string.developer_options_unavailable, Toast.LENGTH_LONG).show();
                }
                break;
            // Covers action 5 and any other code.
            default:
                // getSystemService may return null, and in that case the copy is skipped.
                ClipboardManager clipboardManager = (ClipboardManager) fragment.requireContext().getSystemService("clipboard");
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Address", RootShell.copyAddress));
                } else {
                    Toast.makeText(fragment.requireContext(), R.string.clipboard_unavailable, Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(fragment.requireContext(), R.string.address_copied, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
