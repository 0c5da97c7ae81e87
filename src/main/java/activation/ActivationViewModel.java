package activation;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.provider.Settings;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

// The activation wizard's state: whether USB debugging is on and whether the app owns the device or profile.
public final class ActivationViewModel extends AndroidViewModel {
    // Each refresh posts the activation state, so observers re-check the current page.
    public final MutableLiveData<Boolean> statusUpdates = new MutableLiveData<>();

    public ActivationViewModel(Application application) {
        super(application);
    }

    public final void refresh() {
        statusUpdates.setValue(getActivationState());
    }

    public final Boolean getUsbState() {
        return Settings.Global.getInt(getApplication().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public final Boolean getActivationState() {
        DevicePolicyManager dpm = getApplication().getSystemService(DevicePolicyManager.class);
        String pkg = getApplication().getPackageName();
        return dpm != null && (dpm.isDeviceOwnerApp(pkg) || dpm.isProfileOwnerApp(pkg));
    }
}
