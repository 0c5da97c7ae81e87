/*
 * Device-admin receiver: when the user asks to disable admin, it returns warning text for the
 * system to show. Once admin is disabled, it shows a toast and opens the system uninstall screen
 * for this package.
 */
package sia.eric.appfroster;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class App extends DeviceAdminReceiver {
  @Override
  public final CharSequence onDisableRequested(Context context, Intent intent) {
    return context.getString(R.string.uninstall_request_title);
  }

  @Override
  public final void onDisabled(Context context, Intent intent) {
    super.onDisabled(context, intent);

    Toast.makeText(context, R.string.device_admin_disabled, Toast.LENGTH_LONG).show();

    Intent i = new Intent(Intent.ACTION_DELETE);
    i.setData(Uri.parse("package:" + context.getPackageName()));
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }
}
