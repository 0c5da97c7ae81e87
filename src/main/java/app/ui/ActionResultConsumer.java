/*
 * Reacts to a finished action through the raw two-argument accept, where both arguments are
 * Integer counts. The kind fixed at construction alone picks the branch, so one class serves the
 * menu, import, export, freeze and batch paths. Kind 0 changes this app's device admin standing
 * instead of reporting counts.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.function.BiConsumer;

import sia.eric.appfroster.MainActivity;
import sia.eric.appfroster.R;

/**
 * Kind 0 removes this app's admin role or, failing that, requests its uninstall. Kinds 1 to 3 show
 * import, export or freeze counts. Any other kind passes a kind 0 consumer to executeBatch.
 */
public final class ActionResultConsumer implements BiConsumer {
    public final int kind;
    public final MainActivity activity;

    public ActionResultConsumer(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object successes, Object failures) {
        // The casts run for every kind, so both arguments must be Integer or null even where the
        // counts go unused.
        Integer successCount = (Integer) successes;
        Integer failCount = (Integer) failures;

        switch (kind) {
            case 0:
                // The profile owner check comes before the active admin check, so a profile owner
                // has its role cleared rather than just its admin removed.
                if (activity.devicePolicyManager.isProfileOwnerApp(activity.getPackageName())) {
                    try {
                        activity.devicePolicyManager.clearProfileOwner(activity.adminComponent);
                        Toast.makeText(activity, R.string.profile_removed, Toast.LENGTH_LONG).show();
                    } catch (SecurityException e) {
                        Log.e("MainActivity", "Security exception while trying to clear profile owner", e);
                        // The exception message is placed into the failure string so the reason is
                        // visible to the user.
                        Toast.makeText(activity, activity.getString(R.string.profile_removal_failed, e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                } else if (activity.devicePolicyManager.isAdminActive(activity.adminComponent)) {
                    activity.devicePolicyManager.removeActiveAdmin(activity.adminComponent);
                    Toast.makeText(activity, R.string.admin_removed, Toast.LENGTH_LONG).show();
                } else {
                    // With neither role held, the system uninstall screen is opened for this
                    // package via a package: URI on ACTION_DELETE.
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
            case 1:
                Toast.makeText(activity, activity.getString(R.string.import_result, successCount, failCount), Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(activity, activity.getString(R.string.export_result, successCount, failCount), Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(activity, activity.getString(R.string.freeze_result, successCount, failCount), Toast.LENGTH_LONG).show();
                break;
            default:
                // The executeBatch call gets false and a fresh kind 0 consumer, so when it reports
                // back the admin removal or uninstall branch above runs.
                activity.viewModel.executeBatch(false, new ActionResultConsumer(activity, 0));
                break;
        }
    }
}
