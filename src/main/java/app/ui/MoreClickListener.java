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

public final class MoreClickListener implements View.OnClickListener {
    public final int action;
    public final MoreFragment fragment;

    public MoreClickListener(MoreFragment fragment, int i3) {
        this.action = i3;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i3 = this.action;
        switch (i3) {
            case 0:
                MoreFragment moreFragment = this.fragment;
                try {
                    moreFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + moreFragment.requireContext().getPackageName())));
                } catch (ActivityNotFoundException unused) {
                    moreFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + moreFragment.requireContext().getPackageName())));
                }
                break;
            case 1:
                MoreFragment moreFragment2 = this.fragment;
                if (Boolean.TRUE.equals(moreFragment2.viewModel.productsAvailable.getValue())) {
                    Map map = (Map) moreFragment2.viewModel.productDetails.getValue();
                    if (map == null || map.isEmpty()) {
                        Toast.makeText(moreFragment2.requireContext(), 2131820575, 0).show();
                        moreFragment2.viewModel.queryProductDetails();
                    } else {
                        ArrayList arrayList = new ArrayList(map.values());
                        arrayList.sort(Comparator.comparingLong(new PriorityKeyFunction()));
                        ArrayList arrayList2 = new ArrayList();
                        ArrayList arrayList3 = new ArrayList();
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            ProductDetails listEntry = (ProductDetails) it.next();
                            if (listEntry.getOneTimePurchaseOfferDetails() != null) {
                                arrayList2.add(listEntry.getOneTimePurchaseOfferDetails().getFormattedPrice() + " (" + listEntry.getName() + ")");
                                arrayList3.add(listEntry.getProductId());
                            }
                        }
                        if (arrayList2.isEmpty()) {
                            Toast.makeText(moreFragment2.requireContext(), 2131820581, 0).show();
                        } else {
                            String[] strArr = (String[]) arrayList2.toArray(new String[0]);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(moreFragment2.requireContext());
                            alertDialogBuilder.setTitle(2131820574);
                            DialogClickListener itemChoiceListener = new DialogClickListener(1, moreFragment2, arrayList3);
                            alertDialogBuilder.setItems(strArr, itemChoiceListener);
                            DismissListener dismissListener = new DismissListener();
                            alertDialogBuilder.setPositiveButton(2131820600, dismissListener);
                            alertDialogBuilder.create().show();
                        }
                    }
                } else {
                    try {
                        moreFragment2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(RootShell.rateUrl)));
                    } catch (ActivityNotFoundException unused2) {
                        Toast.makeText(moreFragment2.requireContext(), 2131820695, 1).show();
                    }
                }
                break;
            case 2:
                MoreFragment moreFragment3 = this.fragment;
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse(""));
                intent.putExtra("android.intent.extra.SUBJECT", "App Froster - Support / Feedback");
                try {
                    moreFragment3.startActivity(Intent.createChooser(intent, moreFragment3.requireContext().getResources().getString(2131820700)));
                } catch (ActivityNotFoundException unused3) {
                    Toast.makeText(moreFragment3.requireContext(), 2131820696, 0).show();
                }
                break;
            case 3:
                MoreFragment moreFragment4 = this.fragment;
                try {
                    moreFragment4.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                } catch (Exception unused4) {
                    Toast.makeText(moreFragment4.requireContext(), 2131820702, 1).show();
                }
                break;
            case 4:
                MoreFragment moreFragment5 = this.fragment;
                try {
                    moreFragment5.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                } catch (ActivityNotFoundException unused5) {
                    Toast.makeText(moreFragment5.requireContext(), 2131820692, 1).show();
                }
                break;
            default:
                MoreFragment moreFragment6 = this.fragment;
                ClipboardManager clipboardManager = (ClipboardManager) moreFragment6.requireContext().getSystemService("clipboard");
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Address", RootShell.copyAddress));
                } else {
                    Toast.makeText(moreFragment6.requireContext(), 2131820690, 0).show();
                }
                Toast.makeText(moreFragment6.requireContext(), 2131820704, 0).show();
                break;
        }
    }
}
