/*
 * Checks the main screen. It covers the tabs; how the view model fills, filters, refreshes and
 * resorts the user and system lists; the warning when no management role is held; and the
 * first-run dialog. start() resets the view-model factory, writes the first-run flag, builds the
 * activity and settles, so each test begins from a known preference and a loaded list. Assertions
 * read list labels in order, so the order of each list is part of what is checked.
 */
package sia.eric.appfroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;

import app.ui.AppInfo;
import app.ui.AppViewModel;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tabs, the three app lists with search, refresh and resort, the first-run dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /** AndroidViewModelFactory keeps the first test's Application in a static: each test gets its own. */
  private static MainActivity start(boolean firstRunDone) {
    Device.freshViewModelFactory();
    // Key "0" in the "App" preferences marks the first run as done; false makes the dialog appear.
    Device.context().getSharedPreferences("App", 0).edit().putBoolean("0", firstRunDone).commit();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Device.settle();
    return activity;
  }

  /**
   * Reads the labels of the list's current value; if the list has not been loaded yet, the loop
   * throws a NullPointerException.
   */
  static List<String> names(LiveData<List<AppInfo>> list) {
    List<String> names = new ArrayList<>();
    for (AppInfo info : list.getValue()) {
      names.add(info.label);
    }
    return names;
  }

  @Test
  public void showsItsFourTabs() {
    TabLayout tabs = start(true).findViewById(R.id.tabs);
    assertEquals(4, tabs.getTabCount());
    String[] titles = {"User apps", "System apps", "Running", "More"};
    for (int i = 0; i < 4; i++) {
      assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
    }
  }

  @Test
  public void profileOwnerListsSearchesRefreshesAndResorts() {
    // The expected labels are the last segment of each package name.
    Device.install("com.example.notes", false);
    Device.install("com.example.Maps", false);
    Device.install("com.android.clock", true);
    Device.makeProfileOwner();
    MainActivity activity = start(true);
    AppViewModel vm = activity.viewModel;

    // With the profile-owner role the admin manager is chosen, the root layout stays hidden and
    // the pager shows.
    assertSame(vm.adminManager, vm.manager);
    assertEquals(View.GONE, activity.rootLayout.getVisibility());
    assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
    assertEquals(Arrays.asList("Maps", "notes"), names(vm.userApps));
    assertEquals(Arrays.asList("clock"), names(vm.systemApps));
    // Resort is enabled because a manager exists.
    assertTrue(activity.optionsMenu.findItem(R.id.action_fetch_json).isEnabled());

    // Search filters the current tab by name or package, ignoring case; collapsing clears it.
    activity.searchView.setQuery("NOT", false);
    // Filtering finishes asynchronously, so the test settles before reading.
    Device.settle();
    assertEquals(Arrays.asList("notes"), names(vm.userApps));
    // The system list still holds clock even though clock does not contain "not".
    assertEquals(Arrays.asList("clock"), names(vm.systemApps));
    // "example.m" matches the package com.example.Maps but not com.example.notes.
    activity.searchView.setQuery("example.m", false);
    Device.settle();
    assertEquals(Arrays.asList("Maps"), names(vm.userApps));
    activity.optionsMenu.findItem(R.id.action_search).expandActionView();
    activity.optionsMenu.findItem(R.id.action_search).collapseActionView();
    Device.settle();
    assertEquals("", vm.searchQuery);
    assertEquals(Arrays.asList("Maps", "notes"), names(vm.userApps));

    // Refresh after the first load updates only hidden/running states: a new app is not added.
    Device.policy().setApplicationHidden(new ComponentName(activity, App.class), "com.example.notes", true);
    Device.install("com.example.added", false);
    // notes is now hidden and a new package is installed. After refresh the list still holds the
    // same two rows, and only the hidden flag of notes has changed.
    activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_refresh_apps));
    Device.settle();
    assertEquals(Arrays.asList("Maps", "notes"), names(vm.userApps));
    assertTrue(vm.userApps.getValue().get(1).hidden);

    // Resort puts frozen apps first; the activity takes the one-time scroll-to-top event.
    activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_fetch_json));
    Device.settle();
    // The frozen notes moves ahead of Maps.
    assertEquals(Arrays.asList("notes", "Maps"), names(vm.userApps));
    // handled is set once the activity has taken the event.
    assertTrue(vm.resortEvent.getValue().handled);
  }

  @Test
  public void withoutAnyStateWarnsAndOpensTheMoreTab() {
    MainActivity activity = start(true);
    // With no role the manager is null, a warning toast shows, and the pager opens on index 3, the
    // More tab.
    assertNull(activity.viewModel.manager);
    assertEquals(activity.getString(R.string.inactive_admin_warning), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, activity.rootLayout.getVisibility());
    assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
    assertEquals(3, activity.viewPager.getCurrentItem());
    assertFalse(activity.optionsMenu.findItem(R.id.action_fetch_json).isEnabled());
    assertFalse(activity.optionsMenu.findItem(R.id.action_export).isEnabled());
  }

  @Test
  public void firstRunDialogOpensUsageAccessOnce() {
    MainActivity activity = start(false);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Not cancelable, so only the button closes it.
    assertFalse(shadowOf(dialog).isCancelable());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Device.settle();
    assertFalse(dialog.isShowing());
    // Pressing the button stores the first-run flag and opens usage access settings.
    assertTrue(activity.getSharedPreferences("App", 0).getBoolean("0", false));
    assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

    // Once the pref is set, the next start shows no dialog.
    ShadowDialog.reset();
    // The preferences persist within the test, so the flag written above is read here.
    Robolectric.buildActivity(MainActivity.class).setup();
    Device.settle();
    assertNull(ShadowDialog.getLatestDialog());
  }
}
