/*
 * Serves MainActivity as an activity result callback, a LiveData observer and a tab title
 * strategy. The kind fixed at construction picks the behavior in each role. Result kinds hand a
 * chosen Uri to work run on the view model's executor, and observer kinds react to loading,
 * availability, one-time events or permission state.
 */
package app.ui;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import actions.AppActionTask;
import com.android.billingclient.api.BillingFlowParams;
import androidx.activity.result.ActivityResultCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import sia.eric.appfroster.MainActivity;
import sia.eric.appfroster.R;

/** @noinspection ClassCanBeRecord*/
public final class MainActivityCallback implements Observer, ActivityResultCallback, TabLayoutMediator.TabConfigurationStrategy {
    /**
     * As a result callback, kind 6 hands the chosen Uri to an AppActionTask and other kinds start an
     * import. As an observer, kinds 0 and 1 refresh the menu, 2 and 3 consume one-time events, and
     * others check permissions.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 6: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // The Uri goes to an AppActionTask of kind 3, run on the executor off the main
                    // thread.
                    activity.viewModel.executor.execute(new AppActionTask(3, activity, uri));
                } else {
                    Toast.makeText(activity, R.string.export_cancelled, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                Uri uri = (Uri) result;

                if (uri != null) {
                    AppViewModel viewModel = activity.viewModel;

                    // Import counts reach the user through a kind 1 consumer, which shows
                    // import_result.
                    ActionResultConsumer consumer = new ActionResultConsumer(activity, 1);

                    // Loading is set before the task is queued, so the UI shows it before the
                    // background work starts.
                    viewModel.mLoading.postValue(Boolean.TRUE);


                    BackgroundTask task = new BackgroundTask(viewModel, uri, consumer, 1);
                    viewModel.executor.execute(task);
                } else {
                    Toast.makeText(activity, R.string.import_cancelled, Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    @Override
    public final void onChanged(Object t) {
        Object value = t;


        switch (kind) {
            case 0: {
                // The observed value is unused. Any change just re-runs updateMenuItems.
                Boolean loading = (Boolean) value;
                activity.updateMenuItems();
                break;
            }

            case 1: {
                Boolean available = (Boolean) value;
                activity.updateMenuItems();
                break;
            }

            case 2: {
                OneTimeEvent resortEvent = (OneTimeEvent) value;
                // The event's content is handed out only once
                Object content;
                // The handled flag makes the content available only once, so a re-delivered event
                // does nothing.
                if (resortEvent.handled) {
                    content = null;
                } else {
                    resortEvent.handled = true;
                    content = resortEvent.content;
                }
                if (Boolean.TRUE.equals(content)) {
                    int activeTab = activity.viewPager.getCurrentItem();
                    // Tab 3 is the More tab and has no list to scroll.
                    if (activeTab != 3) {
                        Object fragment = null;
                        ArrayList fragments = activity.pagerAdapter.fragments;
                        // The bounds check leaves fragment null when the adapter has not yet
                        // created that page.
                        if (activeTab >= 0 && activeTab < fragments.size()) fragment = fragments.get(activeTab);
                        // The flag is only set here; the list fragment does the actual scroll.
                        if (fragment instanceof AppListFragment) ((AppListFragment) fragment).scrollToTopPending = true;
                    }
                }
                break;
            }

            case 3: {
                OneTimeEvent purchaseEvent = (OneTimeEvent) value;
                Object content = null;
                // The content is taken only once, so the billing flow is not launched twice for
                // one event.
                if (!purchaseEvent.handled) {
                    purchaseEvent.handled = true;
                    content = purchaseEvent.content;
                }
                BillingFlowParams flowParams = (BillingFlowParams) content;
                // With no flow or no billing client, the event is consumed but nothing is
                // launched.
                if (flowParams != null && activity.viewModel.billingClient != null) {
                    activity.viewModel.billingClient.launchBillingFlow(activity, flowParams);
                }
                break;
            }

            default: {
                boolean profileOwnerKnown = activity.viewModel.profileOwner.getValue() != null;
                boolean rootKnown = activity.viewModel.rootAvailable.getValue() != null;
                // Both states must be known before deciding, so nothing happens during the first
                // load.
                if (!profileOwnerKnown || !rootKnown) return;
                boolean modeAvailable = activity.viewModel.isProfileOwner() || activity.viewModel.isRootAvailable();
                boolean noAppsVisible = activity.viewModel.allApps.isEmpty();

                // The warning shows only when neither backend is usable and no apps are listed.
                if (!modeAvailable && noAppsVisible) {
                    // The root layout is hidden and the pager shown so the warning and pager are
                    // visible.
                    if (activity.rootLayout.getVisibility() == View.VISIBLE) {
                        activity.rootLayout.clearAnimation();
                        activity.rootLayout.setVisibility(View.GONE);
                        activity.viewPager.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, R.string.inactive_admin_warning, Toast.LENGTH_LONG).show();
                    // The runnable is posted on the pager so it runs after the current layout
                    // pass.
                    if (activity.viewPager.getCurrentItem() != 3) {
                        activity.viewPager.post(new MainActivityRunnable(activity, 1));
                    }
                }

                break;
            }
        }
    }

    /** Kind 5: the tab titles, by pager position: user apps, system apps, running apps, More. */
    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // Positions 0 to 3 map to these titles; any other position throws
        // ArrayIndexOutOfBoundsException.
        int[] titles = {R.string.tab_user_apps, R.string.tab_system_apps, R.string.tab_running_apps, R.string.tab_more};
        tab.setText(titles[position]);
    }
}
