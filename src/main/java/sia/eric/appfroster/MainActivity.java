/*
 * Main screen: sets up an edge-to-edge layout and a four-page ViewPager2 with tabs, made of three
 * app lists of types 0, 1 and 2 plus a more page. It wires AppViewModel LiveData to numbered
 * MainActivityCallback handlers. Menu actions start AppListTask runs on the view model's executor,
 * batch runs through executeBatch, or document export and import through two launchers, gated on
 * profile-owner or root state. updateMenuItems keeps the menu in step with loading and permission
 * state and is called whenever the menu is created or prepared.
 */
package sia.eric.appfroster;



import callbacks.SimpleCallback;
import androidx.core.view.ViewCompat;


import app.ui.AppListFragment;
import app.ui.MainActivityCallback;
import app.ui.DialogClickListener;
import app.ui.AppViewModel;
import app.ui.AppListTask;
import app.ui.MoreFragment;
import app.ui.MainActivityRunnable;
import app.ui.ActionResultConsumer;
import app.ui.RootShell;
import app.ui.SearchCollapseListener;
import app.ui.LoadingHideObserver;
import app.ui.TabPagerAdapter;
import app.ui.ActionClickListener;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager2.widget.ViewPager2;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.tabs.TabLayout;


import androidx.appcompat.app.AppCompatActivity;


import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayoutMediator;


import androidx.lifecycle.ViewModelProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.WeakHashMap;


public class MainActivity extends AppCompatActivity {

  //region Fields

  public DevicePolicyManager devicePolicyManager;
  public ComponentName adminComponent;
  public ConstraintLayout rootLayout;
  public AppViewModel viewModel;
  public Menu optionsMenu;
  public SearchView searchView;
  public MenuItem refreshMenuItem;
  /**
   * Built in the constructor on the main looper, so it exists before onCreate and posts to the UI
   * thread from any thread.
   */
  public final Handler mainHandler;
  public TabPagerAdapter pagerAdapter;
  public ViewPager2 viewPager;

  /**
   * Both launchers must be registered during onCreate, because registerForActivityResult is only
   * allowed before the activity reaches STARTED.
   */
  public ActivityResultLauncher createDocumentLauncher;
  public ActivityResultLauncher openDocumentLauncher;

  //endregion

  //region Initialization

  public MainActivity() {
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  //endregion

  //region Lifecycle

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Edge-to-edge window
    EdgeToEdge.enable(this);

    this.setContentView(R.layout.activity_main);

    View mainView = findViewById(R.id.main);
    // EdgeToEdge makes content draw under the system bars, so the window insets for the root view
    // are handled by this listener.
    SimpleCallback insetsListener = new SimpleCallback(5);

    ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);

    //region Binding

    devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
    // Names the App receiver in this package, the component the DevicePolicyManager uses to
    // identify this app as device admin.
    adminComponent = new ComponentName(this, App.class);

    Toolbar toolbar = findViewById(R.id.custom_toolbar);
    setSupportActionBar(toolbar);
    toolbar.setOnClickListener(new ActionClickListener(1, this));

    TabLayout tabLayout = findViewById(R.id.tabs);
    viewPager = findViewById(R.id.pager);
    rootLayout = findViewById(R.id.root_layout);

    Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_transition);
    rootLayout.startAnimation(animation);

    // ViewModelProvider returns the same AppViewModel across configuration changes, so loaded
    // state survives rotation while this activity is recreated.
    viewModel = new ViewModelProvider(this).get(AppViewModel.class);

    // Tab positions follow the order of addFragment calls: page 0 is list type 0, page 1 type 1,
    // page 2 type 2, and page 3 is the more page.
    AppListFragment userAppsFragment = AppListFragment.newInstance(0);
    AppListFragment systemAppsFragment = AppListFragment.newInstance(1);
    AppListFragment activeAppsFragment = AppListFragment.newInstance(2);
    MoreFragment moreFragment = new MoreFragment();

    pagerAdapter = new TabPagerAdapter(this);
    pagerAdapter.addFragment(userAppsFragment);
    pagerAdapter.addFragment(systemAppsFragment);
    pagerAdapter.addFragment(activeAppsFragment);
    pagerAdapter.addFragment(moreFragment);
    viewPager.setAdapter(pagerAdapter);

    // The mediator may attach only once, and only after setAdapter above; reordering these lines
    // makes it throw.
    // Tabs are populated first, then the tab matching the pager's current page is selected.
    new TabLayoutMediator(tabLayout, viewPager, new MainActivityCallback(this, 5)).attach();

    // post queues the runnable until after onCreate returns and the pager has been attached,
    // rather than running it immediately.
    viewPager.post(new MainActivityRunnable(this, 2));

    //endregion

    //region Listeners

    viewModel.loading.observe(this, new MainActivityCallback(this, 0));
    // One observer instance is shared by both LiveData, so a change in either profile-owner or
    // root state runs the same handler.
    var stateObserver = new MainActivityCallback(this, 1);
    viewModel.profileOwner.observe(this, stateObserver);
    viewModel.rootAvailable.observe(this, stateObserver);
    viewModel.resortEvent.observe(this, new MainActivityCallback(this, 2));
    viewModel.systemApps.observe(this, new LoadingHideObserver(this));
    viewModel.purchaseFlowEvent.observe(this, new MainActivityCallback(this, 3));

    // Combines both owner states, so noModeCheck runs when either one changes.
    var ownerStates = new androidx.lifecycle.MediatorLiveData();
    var noModeCheck = new MainActivityCallback(this, 4);
    ownerStates.addSource(viewModel.profileOwner, noModeCheck);
    ownerStates.addSource(viewModel.rootAvailable, noModeCheck);
    ownerStates.observe(
        this,
        new SimpleCallback(6));

    // Export writes a plain-text document whose name is suggested by the export menu item.
    createDocumentLauncher = registerForActivityResult(
        new ActivityResultContracts.CreateDocument("text/plain"),
        new MainActivityCallback(this, 6));

    openDocumentLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        new MainActivityCallback(this, 7));

    //endregion

    SharedPreferences prefs = this.getSharedPreferences("App", MODE_PRIVATE);
    // Preferences file "App", key "0", default false. This method only reads the flag; the
    // listener receives prefs, and the dialog appears on each onCreate while the flag stays false.
    if (!prefs.getBoolean("0", false)) {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
      alertDialog.setTitle(R.string.telegram_dialog_title);
      alertDialog.setMessage(R.string.telegram_dialog_message);

      alertDialog.setPositiveButton(R.string.telegram_dialog_button, new DialogClickListener(0, this, prefs));

      // With cancelling disabled, back and outside touches don't dismiss the dialog, so the
      // positive button is the only way out.
      alertDialog.setCancelable(false);

      var alert = alertDialog.create();
      alert.show();
    }
  }

  //endregion

  //region Options Menu

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    optionsMenu = menu;

    MenuItem searchMenuItem = menu.findItem(R.id.action_search);
    // getActionView can be null if the menu resource has no action view, hence the check before
    // wiring the query and expand listeners.
    searchView = (SearchView) searchMenuItem.getActionView();
    if (searchView != null) {
      searchView.setQueryHint(getString(R.string.search_hint));

      searchView.setOnQueryTextListener(new LoadingHideObserver(this));

      searchMenuItem.setOnActionExpandListener(new SearchCollapseListener(this));
    }

    refreshMenuItem = menu.findItem(R.id.action_refresh_apps);
    // Runs once the menu exists, because updateMenuItems does nothing while optionsMenu is still
    // null.
    updateMenuItems();

    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();

    // Each branch returns true to mark the item as handled, so the superclass never sees it.
    if (itemId == R.id.action_fetch_json) {
      AppViewModel v = viewModel;

      AppListTask task = new AppListTask(v, 3);
      v.executor.execute(task);

      return true;
    }

    if (itemId == R.id.tunnelListClipboard) {
      Toast.makeText(this, R.string.verifying_purchases_hint, Toast.LENGTH_LONG).show();

      viewModel.executeBatch(true, new ActionResultConsumer(this, 4));

      return true;
    }

    if (itemId == R.id.action_export) {
      // This is the same permission test used in updateMenuItems, so the toast only appears if the
      // item is triggered while that state disagrees with the enabled flag.
      if (viewModel.isProfileOwner() || viewModel.isRootAvailable()) {

        // The pattern gives day, month, four-digit year, an underscore, then 24-hour hours and
        // minutes, followed by the suffix from RootShell.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmm", Locale.getDefault());
        String currentDateAndTime = sdf.format(new Date());
        String fileName = currentDateAndTime + RootShell.exportFileSuffix;

        createDocumentLauncher.launch(fileName);
      } else {
        Toast.makeText(this, R.string.export_no_permission, Toast.LENGTH_SHORT).show();
      }

      return true;
    }

    if (itemId == R.id.action_import) {
      if (viewModel.isProfileOwner() || viewModel.isRootAvailable()) {
        // OpenDocument takes an array of MIME types; only text/plain files are offered.
        openDocumentLauncher.launch(
            new String[] { "text/plain" });
      } else {
        Toast.makeText(this, R.string.import_no_permission, Toast.LENGTH_SHORT).show();
      }

      return true;
    }

    if (itemId == R.id.tunnelListRuntime) {
      Toast.makeText(this, R.string.verifying_purchases_hint, Toast.LENGTH_SHORT).show();

      // This item and the clipboard item pass true to executeBatch; the item below passes
      // false.
      viewModel.executeBatch(true, new ActionResultConsumer(this, 3));

      return true;
    }

    if (itemId == R.id.awgLogLegacy) {
      Toast.makeText(this, R.string.purchases_refreshed, Toast.LENGTH_SHORT).show();

      viewModel.executeBatch(false, new ActionResultConsumer(this, 2));

      return true;
    }

    // Refresh is handled separately; updateMenuItems enables it whenever nothing is loading,
    // regardless of permissions.
    if (itemId == R.id.action_refresh_apps) {
      viewModel.refresh();

      return true;
    }

    // Items not matched above fall through to AppCompatActivity, whose result is returned
    // unchanged.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is re-prepared on invalidation or before it is shown, so this resyncs item states
    // with the latest loading and permission values.
    updateMenuItems();

    return super.onPrepareOptionsMenu(menu);
  }

  //endregion

  //region Resume

  @Override
  public final void onResume() {
    super.onResume();

    AppViewModel v = viewModel;

    // Each resume queues a fresh mode-0 AppListTask on the view model's executor, so returning to
    // the screen reloads without blocking the UI thread.
    AppListTask task = new AppListTask(v, 0);
    v.executor.execute(task);
  }

  //endregion

  //region Menu state

  public final void updateMenuItems() {
    // Does nothing until onCreateOptionsMenu has stored the menu, so calls from LiveData observers
    // made earlier are safe to ignore.
    if (optionsMenu != null) {
      boolean permissionsGranted = viewModel.isProfileOwner() || viewModel.isRootAvailable();

      AppViewModel viewModel = this.viewModel;
      // Boolean.TRUE.equals treats a null LiveData value, before the first post, as not loading.
      boolean isLoading = Boolean.TRUE.equals(viewModel.loading.getValue());

      // Example: profile owner true and loading false enables the gated items; if loading becomes
      // true, they all disable even with permission.
      boolean buttonEnabled = permissionsGranted && !isLoading;

      // While loading, the refresh item shows a progress layout instead of its icon and can't be
      // pressed again until loading ends.
      if (refreshMenuItem != null) {
        if (isLoading) {
          refreshMenuItem.setActionView(R.layout.menu_item_progress);
          refreshMenuItem.setEnabled(false);
        } else {
          refreshMenuItem.setActionView(null);
          refreshMenuItem.setEnabled(true);
        }
      }

      optionsMenu.findItem(R.id.action_export).setEnabled(buttonEnabled);
      optionsMenu.findItem(R.id.action_import).setEnabled(buttonEnabled);
      optionsMenu.findItem(R.id.tunnelListRuntime).setEnabled(buttonEnabled);
      optionsMenu.findItem(R.id.awgLogLegacy).setEnabled(buttonEnabled);
      optionsMenu.findItem(R.id.action_fetch_json).setEnabled(buttonEnabled);

      MenuItem searchItem = optionsMenu.findItem(R.id.action_search);
      // Unlike the items above, the search item is null-checked, so a menu without it is tolerated
      // here.
      if (searchItem != null)
        searchItem.setEnabled(buttonEnabled);
    }
  }

  //endregion

}
