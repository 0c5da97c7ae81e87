package sia.eric.appfroster;

import tasks.ToggleRunnable;

import functions.UnaryFunction;

import viewcompat.IndexedCallback;
import viewcompat.InsetsHelper;
import viewcompat.ViewCompatState;

import edge.EdgeToEdgeBase;

import app.ui.AppListFragment;
import ui.ActivityCallback;
import app.ui.DialogClickListener;
import ui.MainViewModel;
import ui.ModelTask;
import app.ui.MoreFragment;
import ui.PostedTask;
import ui.PurchaseCallback;
import app.ui.RootShell;
import ui.SearchExpandListener;
import ui.SearchListener;
import ui.TabsAdapter;
import ui.ToolbarClickListener;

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

import androidx.activity.G_2;
import androidx.activity.q_2;
import androidx.activity.r_2;
import androidx.activity.s_2;
import androidx.activity.t_2;
import androidx.activity.u_2;
import androidx.activity.v_2;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.E;
import androidx.viewpager2.adapter.c_2;
import androidx.viewpager2.widget.ViewPager2;

import result.ResultLauncher;

import com.google.android.gms.internal.play_billing.u0;
import com.google.android.material.tabs.TabLayout;

import savedstate.StateProvider;
import savedstate.StateRegistry;

import compat.AlertParams;
import compat.BaseActivity;
import compat.CompatDelegate;
import compat.ContextListener;
import compat.DecorActionBar;
import compat.ToolbarBar;

import checks.NullChecks;

import dialog.AlertDialogBuilder;

import mediator.TabMediator;

import recycler.RecyclerAdapter;

import viewmodel.ModelProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.WeakHashMap;

import tabs.PagerTabListener;
import tabs.TabPageCallback;

/**
 * Main screen: four pager tabs, toolbar menu actions gated on permissions, and document
 * export/import.
 */
public class MainActivity extends BaseActivity {

  //region Constants

  public static final int defaultFlags = 0;

  //endregion

  //region Fields

  public DevicePolicyManager devicePolicyManager;
  public ComponentName adminComponent;
  public ConstraintLayout rootLayout;
  public MainViewModel viewModel;
  public Menu optionsMenu;
  public SearchView searchView;
  public MenuItem searchMenuItem;
  public final Handler mainHandler;
  public TabsAdapter pagerAdapter;
  public ViewPager2 viewPager;

  public ResultLauncher createDocumentLauncher;
  public ResultLauncher openDocumentLauncher;

  public ToggleRunnable permissionsHelper;

  //endregion

  //region Initialization

  public MainActivity() {
    ((StateRegistry) savedStateController.registry)
        .register(
            "androidx:appcompat",
            new StateProvider(this));
    addContextListener(
        new ContextListener(this));
    // Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  //endregion

  //region Lifecycle

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 1. Definiowanie styli
    UnaryFunction lightBarSupplier = new IndexedCallback(9);
    G_2 lightStyle = new G_2(Color.TRANSPARENT, Color.TRANSPARENT, lightBarSupplier);

    UnaryFunction darkBarSupplier = new IndexedCallback(9);
    G_2 darkStyle = new G_2(q_2.a, q_2.b, darkBarSupplier);

    // 2. Konfiguracja edge-to-edge
    View rootView = this.getWindow().getDecorView();

    NullChecks.checkValue(rootView, "getDecorView(...)");
    Resources resources = rootView.getResources();
    NullChecks.checkValue(resources, "getResources(...)");
    // Both bar flags are resolved from the decor view's resources before setUp consumes them.
    boolean lightSystemBars = ((Boolean) lightBarSupplier.invoke(resources)).booleanValue();

    resources = rootView.getResources();

    NullChecks.checkValue(resources, "getResources(...)");
    boolean darkSystemBars = ((Boolean) darkBarSupplier.invoke(resources)).booleanValue();

    EdgeToEdgeBase edgeToEdgeImpl;
    int Build_VERSION_SDK_INT = Build.VERSION.SDK_INT;
    // The implementation is picked by API level, with thresholds 30, 29, 28 and 26; anything older
    // falls to the last one.
    if (Build_VERSION_SDK_INT >= 30) {
      edgeToEdgeImpl = new v_2();
    } else if (Build_VERSION_SDK_INT >= 29) {
      edgeToEdgeImpl = new u_2();
    } else if (Build_VERSION_SDK_INT >= 28) {
      edgeToEdgeImpl = new t_2();
    } else {
      edgeToEdgeImpl = Build_VERSION_SDK_INT >= 26 ? new s_2() : new r_2();
    }

    Window window = this.getWindow();
    NullChecks.checkValue(window, "getWindow(...)");
    edgeToEdgeImpl.setUp(
        lightStyle,
        darkStyle,
        window,
        rootView,
        lightSystemBars,
        darkSystemBars);

    Window window2 = this.getWindow();
    NullChecks.checkValue(window2, "getWindow(...)");
    edgeToEdgeImpl.adjustLayout(window2);

    // The layout is inflated only after the window is configured for edge-to-edge.
    this.setContentView(R.layout.activity_main);

    View rootLinearLayout = findViewById(R.id.main);
    IndexedCallback defaultListener3 = new IndexedCallback(5);

    WeakHashMap weakHashMap = ViewCompatState.viewMap;
    InsetsHelper.setOnApplyListener(rootLinearLayout, defaultListener3);

    //region Binding

    devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
    // Names the App receiver as the device admin component for policy calls.
    adminComponent = new ComponentName(this, App.class);

    Toolbar toolbar = findViewById(R.id.custom_toolbar);
    CompatDelegate delegate = (CompatDelegate) getCompatDelegate();
    // Installs the toolbar as the action bar. It throws if the window decor already supplies one,
    // releases the previous bar and resets the menu inflater so menus inflate against the new bar.
    if (delegate.host instanceof Activity) {
      delegate.ensureSubDecor();
      u0 previousBar = delegate.actionBar;
      if (previousBar instanceof DecorActionBar) {
        throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
      }
      delegate.menuInflater = null;
      if (previousBar != null) {
        previousBar.K();
      }
      delegate.actionBar = null;
      if (toolbar != null) {
        Object host = delegate.host;
        ToolbarBar toolbarBar = new ToolbarBar(
            toolbar,
            host instanceof Activity ? ((Activity) host).getTitle() : delegate.title,
            delegate.windowCallback);
        delegate.actionBar = toolbarBar;
        delegate.windowCallback.actionBarCallback = toolbarBar.menuCallback;
        toolbar.setBackInvokedCallbackEnabled(true);
      } else {
        delegate.windowCallback.actionBarCallback = null;
      }
      delegate.invalidateOptionsMenu();
    }
    toolbar.setOnClickListener(new ToolbarClickListener(1, this));

    TabLayout tabLayout = findViewById(R.id.tabs);
    viewPager = findViewById(R.id.pager);
    rootLayout = findViewById(R.id.root_layout);

    Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_transition);
    rootLayout.startAnimation(animation);

    viewModel = (MainViewModel) new ModelProvider(this).get(MainViewModel.class);

    // Fragment order fixes tab positions: three list fragments with arguments 0, 1, 2, then the
    // More tab at position 3.
    AppListFragment userAppsFragment = AppListFragment.newInstance(0);
    AppListFragment systemAppsFragment = AppListFragment.newInstance(1);
    AppListFragment activeAppsFragment = AppListFragment.newInstance(2);
    MoreFragment moreFragment = new MoreFragment();

    pagerAdapter = new TabsAdapter(this);
    pagerAdapter.addFragment(userAppsFragment);
    pagerAdapter.addFragment(systemAppsFragment);
    pagerAdapter.addFragment(activeAppsFragment);
    pagerAdapter.addFragment(moreFragment);
    viewPager.setAdapter(pagerAdapter);

    var mediator = new TabMediator(
        tabLayout, viewPager, new ActivityCallback(this, 5));
    // The mediator may attach only once, and only after setAdapter above; reordering these lines
    // makes it throw.
    if (mediator.attached) {
      throw new IllegalStateException("TabLayoutMediator is already attached");
    }
    if ((mediator.adapter = viewPager.getAdapter()) == null) {
      throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
    }
    mediator.attached = true;
    TabPageCallback pageCallback = new TabPageCallback(tabLayout);
    ((ArrayList) viewPager.i.b).add(pageCallback);
    PagerTabListener tabListener = new PagerTabListener(viewPager);
    ArrayList tabListeners = tabLayout.R;
    // Guards against registering the same tab listener twice.
    if (!tabListeners.contains(tabListener)) {
      tabListeners.add(tabListener);
    }
    c_2 adapterObserver = new c_2(2, mediator);
    ((RecyclerAdapter) mediator.adapter).observable.registerObserver(adapterObserver);
    // Tabs are populated first, then the tab matching the pager's current page is selected.
    mediator.populate();
    tabLayout.h(viewPager.getCurrentItem(), 0.0F, true, true, true);

    viewPager.post(new PostedTask(this, 2));

    //endregion

    //region Listeners

    viewModel.loadingView.e(this, new ActivityCallback(this, 0));
    // One observer instance serves both permission states.
    var androidx_lifecycle_Observer = new ActivityCallback(this, 1);
    viewModel.deviceAdminActiveView.e(this, androidx_lifecycle_Observer);
    viewModel.usageGrantedView.e(this, androidx_lifecycle_Observer);
    viewModel.refreshRequestedView.e(this, new ActivityCallback(this, 2));
    viewModel.systemAppsView.e(this, new SearchListener(this));
    viewModel.errorMessageView.e(this, new ActivityCallback(this, 3));

    // Combines both permission sources, so updateCallback runs when either one changes.
    var afterLoadingUpdate = new androidx.lifecycle.z_2();
    var updateCallback = new ActivityCallback(this, 4);
    afterLoadingUpdate.l(viewModel.deviceAdminActiveView, updateCallback);
    afterLoadingUpdate.l(viewModel.usageGrantedView, updateCallback);
    afterLoadingUpdate.e(
        this,
        new IndexedCallback(6));

    createDocumentLauncher = registerForResult(
        new E(1),
        new ActivityCallback(this, 6));

    openDocumentLauncher = registerForResult(
        new E(2),
        new ActivityCallback(this, 7));

    //endregion

    SharedPreferences prefs = this.getSharedPreferences("App", MODE_PRIVATE);
    // Shown on every creation while flag "0" in prefs "App" is false; it is not cancelable, so
    // only the button dismisses it.
    if (!prefs.getBoolean("0", false)) {
      AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
      AlertParams dialogParams = (AlertParams) alertDialog.params;
      dialogParams.title = dialogParams.context.getText(R.string.telegram_dialog_title);
      dialogParams.message = dialogParams.context.getText(R.string.telegram_dialog_message);

      dialogParams.positiveText = dialogParams.context.getText(R.string.telegram_dialog_button);

      dialogParams.positiveListener = new DialogClickListener(0, this, prefs);
      dialogParams.cancelable = false;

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

    MenuItem originalSearchItem = menu.findItem(R.id.action_search);
    searchView = (SearchView) originalSearchItem.getActionView();
    // The action view may be absent; query and expand listeners are attached only when it exists.
    if (searchView != null) {
      searchView.setQueryHint(getString(R.string.search_hint));

      searchView.setOnQueryTextListener(new SearchListener(this));

      originalSearchItem.setOnActionExpandListener(new SearchExpandListener(this));
    }

    // Holds the refresh item; updateMenuItems swaps its action view for a progress layout while
    // loading.
    searchMenuItem = menu.findItem(R.id.action_refresh_apps);
    // The menu can be created after state has already loaded, so it is synced immediately.
    updateMenuItems();

    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();

    if (itemId == R.id.action_fetch_json) {
      MainViewModel v = viewModel;

      ModelTask task = new ModelTask(v, 3);
      v.executor.execute(task);

      return true;
    }

    if (itemId == R.id.tunnelListClipboard) {
      Toast.makeText(this, R.string.verifying_purchases_hint, Toast.LENGTH_LONG).show();

      viewModel.refreshPurchases(true, new PurchaseCallback(this, 4));

      return true;
    }

    if (itemId == R.id.action_export) {
      // Export and import need device admin or usage access, the same condition updateMenuItems
      // uses to enable these items.
      if (viewModel.isDeviceAdminActive() || viewModel.isUsageAccessGranted()) {

        // Pattern ddMMyyyy_HHmm gives 13 characters: 8 date digits, an underscore and 4 time
        // digits.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmm", Locale.getDefault());
        String currentDateAndTime = sdf.format(new Date());
        String fileName = currentDateAndTime + RootShell.cachedFlagU;

        createDocumentLauncher.launch(fileName);
      } else {
        Toast.makeText(this, R.string.export_no_permission, Toast.LENGTH_SHORT).show();
      }

      return true;
    }

    if (itemId == R.id.action_import) {
      if (viewModel.isDeviceAdminActive() || viewModel.isUsageAccessGranted()) {
        // Only plain-text documents are offered for import.
        openDocumentLauncher.launch(
            new String[] { "text/plain" });
      } else {
        Toast.makeText(this, R.string.import_no_permission, Toast.LENGTH_SHORT).show();
      }

      return true;
    }

    if (itemId == R.id.tunnelListRuntime) {
      Toast.makeText(this, R.string.verifying_purchases_hint, Toast.LENGTH_SHORT).show();

      // This item and the clipboard item pass true to refreshPurchases; the item below passes
      // false.
      viewModel.refreshPurchases(true, new PurchaseCallback(this, 3));

      return true;
    }

    if (itemId == R.id.awgLogLegacy) {
      Toast.makeText(this, R.string.purchases_refreshed, Toast.LENGTH_SHORT).show();

      viewModel.refreshPurchases(false, new PurchaseCallback(this, 2));

      return true;
    }

    if (itemId == R.id.action_refresh_apps) {
      viewModel.requestLoad();

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    // The items are refreshed before the framework prepares the menu.
    updateMenuItems();

    return super.onPrepareOptionsMenu(menu);
  }

  //endregion

  //region Resume

  @Override
  public final void onResume() {
    super.onResume();

    MainViewModel v = viewModel;

    // Runs on every resume, not only on first creation.
    ModelTask task = new ModelTask(v, 0);
    v.executor.execute(task);
  }

  //endregion

  //region Menu state

  public final void updateMenuItems() {
    // The menu is null until onCreateOptionsMenu runs, and observers can call this earlier.
    if (optionsMenu != null) {
      boolean permissionsGranted = viewModel.isDeviceAdminActive() || viewModel.isUsageAccessGranted();

      MainViewModel viewModel = this.viewModel;
      // An unset (null) loading value counts as not loading.
      boolean isLoading = Boolean.TRUE.equals(viewModel.loading.d());

      // Actions need a permission and an idle state; the refresh item depends only on loading.
      boolean buttonEnabled = permissionsGranted && !isLoading;

      if (searchMenuItem != null) {
        if (isLoading) {
          searchMenuItem.setActionView(R.layout.menu_item_progress);
          searchMenuItem.setEnabled(false);
        } else {
          searchMenuItem.setActionView(null);
          searchMenuItem.setEnabled(true);
        }
      }

      optionsMenu.findItem(R.id.action_export).setEnabled(buttonEnabled);
      optionsMenu.findItem(R.id.action_import).setEnabled(buttonEnabled);
      optionsMenu.findItem(R.id.tunnelListRuntime).setEnabled(buttonEnabled);
      optionsMenu.findItem(R.id.awgLogLegacy).setEnabled(buttonEnabled);
      optionsMenu.findItem(R.id.action_fetch_json).setEnabled(buttonEnabled);

      MenuItem searchItem = optionsMenu.findItem(R.id.action_search);
      // The search item may be absent from the inflated menu.
      if (searchItem != null)
        searchItem.setEnabled(buttonEnabled);
    }
  }

  //endregion

}
