/*
 * Each kind acts on the activity it was given. The back and next moves call refreshStep after
 * switching pages, so the wizard re-checks the page now shown.
 */
package activation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.provider.Settings;
import android.view.View;

import sia.eric.appfroster.ActivationActivity;

// The activation wizard's buttons: 0 back (cancel on the first page), 1 next (finish on the last),
// 2 account settings, 3 remove the accounts, 4 developer options, 5 copy the adb command.
public final class ClickHandler implements View.OnClickListener {
    public final ActivationActivity activity;
    public final int kind;

    public ClickHandler(ActivationActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ActivationActivity a = this.activity;
        switch (kind) {
            case 0:
                if (a.viewFlipper.getDisplayedChild() == 0) {
                    a.finish();
                } else {
                    a.viewFlipper.showPrevious();
                    a.refreshStep();
                }
                return;
            case 1:
                // The last page's index is childCount - 1. With four pages, next on page 3
                // finishes the activity.
                if (a.viewFlipper.getDisplayedChild() == a.viewFlipper.getChildCount() - 1) {
                    a.finish();
                } else {
                    a.viewFlipper.showNext();
                    a.refreshStep();
                }
                return;
            case 2:
                a.openSettings(Settings.ACTION_SYNC_SETTINGS);
                return;
            case 3:
                AccountManager am = AccountManager.get(a);
                for (Account account : am.getAccounts()) {
                    // Each removal re-checks the accounts page when its callback fires.
                    am.removeAccount(account, a, future -> a.updateAccountsStatus(), null);
                }
                // This re-check runs at once, before the removals above have reported back.
                a.updateAccountsStatus();
                return;
            case 4:
                a.openSettings(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                return;
            // Any kind outside 0 to 4 takes this branch and copies the adb command text.
            default:
                ClipboardManager cm = a.getSystemService(ClipboardManager.class);
                cm.setPrimaryClip(ClipData.newPlainText("adb", a.adbCommandText.getText()));
        }
    }
}
