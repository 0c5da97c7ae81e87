/*
 * Robolectric tests of the More tab in the main activity. Each test first sets up shared
 * preferences, device roles, global settings or a PlayStore object that records offers, launched
 * flows and purchases. It then starts the activity with a system package installed so the pager
 * appears, turns to page 3 and settles. It checks radio buttons, the visibility of the status
 * views, the chosen backend, the mode stored under key "2", started intents and toasts. Changes
 * made after start reach the screen only through the view model's one-second status poll, which
 * poll() advances.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sia.eric.appfroster.Device;
import sia.eric.appfroster.MainActivity;
import sia.eric.appfroster.R;

/** The More tab: backend choice, status display, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.freshViewModelFactory();
    }

    private static SharedPreferences prefs() {
        return Device.context().getSharedPreferences("App", Context.MODE_PRIVATE);
    }

    /** Starts the app, turns the pager to the More tab and lets it settle. */
    private void openMoreTab() {
        Device.install("com.android.settings", true); // the pager shows once system apps are listed
        activity = Device.startMain();
        // Page 3 is the More tab; false skips the animation, so the switch is complete once settle
        // returns.
        activity.viewPager.setCurrentItem(3, false);
        Device.settle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // performClick returns true only when a click listener is set, so each click also checks
        // that the button is wired.
        assertTrue(view(id).performClick());
    }

    /** Lets the view model's one-second status poll run once more. */
    private void poll() {
        // Idling alone would not run a delayed post; the main looper's clock must move forward a
        // full second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.settle();
    }

    private static void usageAccess(int mode) {
        AppOpsManager appOps = Device.context().getSystemService(AppOpsManager.class);
        // Sets the usage-stats app-op for this app's own uid, which decides whether the usage
        // access button shows.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Device.context().getPackageName(), mode);
    }

    private static void adb(int on) {
        // Writes the global USB debugging setting that the status area reads.
        Settings.Global.putInt(Device.context().getContentResolver(), Settings.Global.ADB_ENABLED, on);
    }

    @Test
    public void moreTabChoosesDevicePolicyBackendAndRatesTheApp() {
        Device.makeProfileOwner();
        openMoreTab();
        AppViewModel vm = activity.viewModel;

        // Profile owner alone: the device-policy radio is enabled and selected, root is disabled,
        // and mode 2 is both stored and in use.
        RadioButton devicePolicy = view(R.id.mode_device_policy);
        assertTrue(devicePolicy.isEnabled());
        assertTrue(devicePolicy.isChecked());
        assertFalse(((RadioButton) view(R.id.mode_root)).isEnabled());
        assertEquals(View.GONE, view(R.id.no_mode_title).getVisibility());
        assertEquals(2, prefs().getInt("2", 0));
        assertSame(vm.adminManager, vm.manager);
        assertEquals(Boolean.TRUE, vm.mBackendChosen.getValue());
        // No Play Store on this machine: billing never starts and is reported unavailable.
        assertNull(vm.billingClient);
        assertEquals(Boolean.FALSE, vm.productsAvailable.getValue());

        // Rate opens this package's store page through a market URI.
        click(R.id.btn_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=sia.eric.appfroster"), rate.getData());
    }

    @Test
    public void statusShowsWhatIsMissing() {
        // A stored mode of 2 is checked against a device where no role is granted, USB debugging
        // is off and usage access is denied.
        prefs().edit().putInt("2", 2).apply();
        adb(0);
        usageAccess(AppOpsManager.MODE_IGNORED);
        openMoreTab();
        AppViewModel vm = activity.viewModel;

        // Nothing granted: the stored mode falls back to 1 and no backend is chosen.
        assertEquals(1, prefs().getInt("2", 0));
        assertNull(vm.manager);
        assertEquals(Boolean.FALSE, vm.mBackendChosen.getValue());
        // Both radios are disabled because neither role is available.
        assertFalse(view(R.id.mode_device_policy).isEnabled());
        assertFalse(view(R.id.mode_root).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.no_mode_title).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.no_mode_detail).getVisibility());
        // Usage access is missing, so its button shows; USB debugging is off, so the developer
        // options button stays hidden.
        assertEquals(View.VISIBLE, view(R.id.btn_usage_access).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_developer_options).getVisibility());
        // The copy button's label is the address itself, the same text later placed on the
        // clipboard.
        assertEquals(RootShell.copyAddress, ((TextView) view(R.id.btn_copy_address)).getText().toString());

        // Usage access granted and USB debugging on, still no role: only the usage button goes.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        adb(1);
        // Nothing changes on screen until the poll runs.
        poll();
        assertEquals(View.GONE, view(R.id.btn_usage_access).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_developer_options).getVisibility());
        // Still no role, so the no-mode labels remain.
        assertEquals(View.VISIBLE, view(R.id.no_mode_title).getVisibility());

        // A role granted while USB debugging is on: the labels go, "turn off USB debugging" shows.
        Device.makeProfileOwner();
        // The role granted after start is picked up by the next poll, which also selects the
        // device-policy backend.
        poll();
        assertEquals(View.GONE, view(R.id.no_mode_title).getVisibility());
        assertEquals(View.GONE, view(R.id.no_mode_detail).getVisibility());
        // The developer options button shows while a role is granted and USB debugging is on.
        assertEquals(View.VISIBLE, view(R.id.btn_developer_options).getVisibility());
        assertTrue(((RadioButton) view(R.id.mode_device_policy)).isChecked());
        assertSame(vm.adminManager, vm.manager);
    }

    @Test
    public void deviceOwnerWithoutRootShellGetsNoRootMode() {
        prefs().edit().putInt("2", 3).apply();
        // The app is made device owner, with mode 3 stored, but no root shell is started in this
        // environment.
        shadowOf(Device.policy()).setDeviceOwner(new ComponentName(Device.context(), sia.eric.appfroster.App.class));
        openMoreTab();
        // No root shell starts here: the root radio stays off and no backend is chosen.
        assertFalse(view(R.id.mode_root).isEnabled());
        // The stored mode 3 is not shown as selected because root is unavailable.
        assertFalse(((RadioButton) view(R.id.mode_root)).isChecked());
        assertNull(activity.viewModel.manager);
        assertEquals(View.VISIBLE, view(R.id.no_mode_title).getVisibility());
    }

    @Test
    public void modeWithoutItsRoleFallsBackToDevicePolicy() {
        // Mode 3 is stored but only profile ownership is granted, so start rewrites the stored
        // mode to 2 and uses the device-policy backend.
        prefs().edit().putInt("2", 3).apply();
        Device.makeProfileOwner();
        openMoreTab();
        AppViewModel vm = activity.viewModel;
        assertEquals(2, prefs().getInt("2", 0));
        assertSame(vm.adminManager, vm.manager);

        // Choosing root by hand goes through the listener and falls back again.
        ((RadioButton) view(R.id.mode_root)).setChecked(true);
        // The radio's checked-change listener asks for mode 3, which falls back to 2 in the view
        // model, the preferences and the radio group.
        Device.settle();
        assertEquals(Integer.valueOf(2), vm.mode.getValue());
        assertEquals(2, prefs().getInt("2", 0));
        assertTrue(((RadioButton) view(R.id.mode_device_policy)).isChecked());
        assertSame(vm.adminManager, vm.manager);
    }

    @Test
    public void buttonsOpenTheirPagesOrSayTheyCannot() {
        openMoreTab();
        // Feedback: a chooser around a mail to send.
        click(R.id.btn_feedback);
        // Feedback wraps the mail intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("App Froster - Support / Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The usage and developer buttons are clicked here even if hidden; performClick still runs
        // their listeners.
        click(R.id.btn_usage_access);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(R.id.btn_developer_options);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Copy: the (hidden) address reaches the clipboard, with a confirmation.
        click(R.id.btn_copy_address);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard gets the same address text the button shows, and a confirmation toast
        // follows.
        assertEquals(RootShell.copyAddress, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.address_copied), ShadowToast.getTextOfLatestToast());

        // Nothing resolves any more: each button says it cannot; rate falls back to the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Only the web store page is made resolvable, so rate can show its fallback while every
        // other button finds nothing.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=sia.eric.appfroster"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.btn_rate);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Each button that cannot resolve shows its own message toast instead of throwing.
        click(R.id.btn_usage_access);
        assertEquals(activity.getString(R.string.usage_access_unavailable), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_developer_options);
        assertEquals(activity.getString(R.string.developer_options_unavailable), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_feedback);
        assertEquals(activity.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donateWithoutBilling() {
        openMoreTab();
        AppViewModel vm = activity.viewModel;
        // No store package is installed, so billing is reported unavailable from the start.
        assertEquals(Boolean.FALSE, vm.productsAvailable.getValue());
        // Billing unavailable: the donation page opens, or the app says it cannot.
        click(R.id.btn_donate);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // With billing unavailable, donate opens RootShell.rateUrl in a viewer.
        assertEquals(Uri.parse(RootShell.rateUrl), page.getData());
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.btn_donate);
        // Once nothing resolves, the same click shows the link-failed toast.
        assertEquals(activity.getString(R.string.link_open_failed), ShadowToast.getTextOfLatestToast());

        // Billing said available but no products came: it says so and asks again, which here finds
        // no ready client and reports billing unavailable; nothing is bought.
        vm.mProductsAvailable.setValue(true);
        click(R.id.btn_donate);
        // An empty product map gives the loading toast and starts a new query.
        assertEquals(activity.getString(R.string.donate_loading), ShadowToast.getTextOfLatestToast());
        Device.settle();
        assertEquals(Boolean.FALSE, vm.productsAvailable.getValue());
        // The query finds no billing client, so it leaves the client null and sets products
        // unavailable.
        assertNull(vm.billingClient);
    }

    /** Profile owner with the Play Store installed: billing connects to this device's store. */
    private void openMoreTabWithStore() {
        Device.makeProfileOwner();
        // Installing the store's package as a system app lets billing connect during start.
        Device.install("com.android.vending", true);
        openMoreTab();
    }

    /** The rows of the product list that donate has just shown. */
    private static ListView productList() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void donateBuysThroughThePlayStore() {
        // The store object is fetched before start, so the connection made during start uses it.
        PlayStore store = PlayStore.of(Device.context());
        openMoreTabWithStore();
        assertEquals(Boolean.TRUE, activity.viewModel.productsAvailable.getValue());
        // Offers are added after connecting, so the product query made at connection found none.
        store.offer("donation_5", "Big", "$5.00", 5_000_000L);
        store.offer("donation_1", "Small", "$1.00", 1_000_000L);

        // Nothing was on offer when billing connected: donate says so and asks the store again.
        click(R.id.btn_donate);
        // The first donate only reports loading and asks again; the second, after settle, shows
        // the list.
        assertEquals(activity.getString(R.string.donate_loading), ShadowToast.getTextOfLatestToast());
        Device.settle();
        click(R.id.btn_donate);
        ListView rows = productList();
        // Big was offered first, yet Small is row 0; each row reads price, then the title in
        // parentheses.
        assertEquals("$1.00 (Small)", rows.getAdapter().getItem(0));
        assertEquals("$5.00 (Big)", rows.getAdapter().getItem(1));

        // The store answers unpaid: the flow was launched, nothing is bought.
        shadowOf(rows).performItemClick(0);
        Device.settle();
        // Row 0 launches the flow for donation_1; the launch is recorded but no purchase is.
        assertEquals(List.of("donation_1"), store.launches);
        assertTrue(store.purchases.isEmpty());

        // Paid: the purchase is acknowledged and consumed.
        store.payNextFlow();
        click(R.id.btn_donate);
        // Row 1 is donation_5, bought this time because the store was told to pay the next flow.
        shadowOf(productList()).performItemClick(1);
        Device.settle();
        Purchase bought = store.purchases.get(0);
        assertEquals("donation_5", bought.productId);
        // After the paid flow's update, the purchase must be both acknowledged and consumed.
        assertTrue(bought.isAcknowledged());
        assertTrue(bought.consumed);
    }

    @Test
    public void donateListsOnlyProductsWithAOneTimePrice() {
        openMoreTab();
        AppViewModel vm = activity.viewModel;
        vm.mProductsAvailable.setValue(true);
        // A product with null one-time offer details is not offered; with only that product,
        // donate shows the unavailable message.
        ProductDetails monthly = new ProductDetails("donation_10", "Monthly", null);
        vm.mProductDetails.setValue(Map.of("donation_10", monthly));
        click(R.id.btn_donate);
        assertEquals(activity.getString(R.string.donate_unavailable), ShadowToast.getTextOfLatestToast());

        ProductDetails small = new ProductDetails("donation_1", "Small", new ProductDetails.OneTimePurchaseOfferDetails("$1.00", 1_000_000L, "offer"));
        vm.mProductDetails.setValue(Map.of("donation_10", monthly, "donation_1", small));
        click(R.id.btn_donate);
        // Of the two products, only the one with a one-time price gets a row.
        assertEquals(1, productList().getAdapter().getCount());
        assertEquals("$1.00 (Small)", productList().getAdapter().getItem(0));
    }

    @Test
    public void ownedPurchasesAreHandledAtConnectionButPendingOnesWait() {
        PlayStore store = PlayStore.of(Device.context());
        // The purchase state decides what happens at connection: PURCHASED is acknowledged and
        // consumed, PENDING is left untouched.
        Purchase paid = new Purchase("donation_1", "paid", Purchase.PurchaseState.PURCHASED);
        Purchase pending = new Purchase("donation_5", "pending", Purchase.PurchaseState.PENDING);
        store.purchases.addAll(List.of(paid, pending));
        // The purchases are added before start, so the purchase query made right after connecting
        // finds them.
        openMoreTabWithStore();
        assertTrue(paid.isAcknowledged());
        assertTrue(paid.consumed);
        assertFalse(pending.isAcknowledged());
        assertFalse(pending.consumed);
    }
}
