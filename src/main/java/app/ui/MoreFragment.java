/*
 * Builds the More screen: mode choice, permission shortcuts, and the rate, donate, feedback and
 * copy-address buttons. onCreate takes the activity-scoped AppViewModel. onCreateView binds the
 * views, attaches MoreClickListener with action codes 0 to 5, and registers observers that call
 * updateStatusDisplay when a status value changes. updateStatusDisplay works out from the view
 * model which controls are enabled, checked and visible. The donate button's icon animation starts
 * on create and resume and stops on pause and on view destruction.
 */
package app.ui;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import androidx.lifecycle.ViewModelProvider;
import callbacks.SimpleCallback;

import sia.eric.appfroster.R;

public final class MoreFragment extends Fragment {
    public RadioGroup modeGroup;
    public RadioButton devicePolicyModeButton;
    public RadioButton rootModeButton;
    public TextView noModeTitle;
    public TextView noModeDetail;
    public MaterialButton usageAccessButton;
    public MaterialButton developerOptionsButton;
    public MaterialButton rateButton;
    public MaterialButton donateButton;
    public MaterialButton feedbackButton;
    public MaterialButton copyAddressButton;
    /**
     * Set in onCreate, which runs before onCreateView reads it, and shared with other fragments of
     * the same activity.
     */
    public AppViewModel viewModel;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With requireActivity() as the owner there is one AppViewModel per activity, so its state
        // survives this fragment's view being rebuilt.
        viewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reads the view model each time the screen comes back to the foreground.
        updateStatusDisplay();
        if (donateButton != null) {
            Drawable drawableIcon = donateButton.getIcon();
            if (drawableIcon instanceof Animatable) {
                Animatable animatableDrawable = (Animatable) drawableIcon;
                // The running check avoids restarting an animation that onCreateView already
                // started.
                if (!animatableDrawable.isRunning()) {
                    animatableDrawable.start();
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_more, viewGroup, false);
        modeGroup = view.findViewById(R.id.mode_group);
        devicePolicyModeButton = view.findViewById(R.id.mode_device_policy);
        rootModeButton = view.findViewById(R.id.mode_root);
        noModeTitle = view.findViewById(R.id.no_mode_title);
        noModeDetail = view.findViewById(R.id.no_mode_detail);
        usageAccessButton = view.findViewById(R.id.btn_usage_access);
        developerOptionsButton = view.findViewById(R.id.btn_developer_options);
        rateButton = view.findViewById(R.id.btn_rate);
        donateButton = view.findViewById(R.id.btn_donate);
        feedbackButton = view.findViewById(R.id.btn_feedback);
        copyAddressButton = view.findViewById(R.id.btn_copy_address);
        // These numbers are MoreClickListener action codes: 0 rate, 1 donate, 2 feedback, 3 usage
        // access, 4 developer options, 5 copy address.
        rateButton.setOnClickListener(new MoreClickListener(this, 0));
        donateButton.setOnClickListener(new MoreClickListener(this, 1));
        feedbackButton.setOnClickListener(new MoreClickListener(this, 2));
        usageAccessButton.setOnClickListener(new MoreClickListener(this, 3));
        developerOptionsButton.setOnClickListener(new MoreClickListener(this, 4));
        copyAddressButton.setOnClickListener(new MoreClickListener(this, 5));
        modeGroup.setOnCheckedChangeListener(new ModeCheckListener(this));
        // Observers are bound to the view lifecycle, so they are removed with the view and do not
        // pile up when the view is rebuilt.
        viewModel.profileOwner.observe(getViewLifecycleOwner(), new StatusObserver(this, 2));
        viewModel.rootAvailable.observe(getViewLifecycleOwner(), new StatusObserver(this, 3));
        viewModel.backendChosen.observe(getViewLifecycleOwner(), new StatusObserver(this, 4));
        viewModel.adbEnabled.observe(getViewLifecycleOwner(), new StatusObserver(this, 0));
        viewModel.mode.observe(getViewLifecycleOwner(), new StatusObserver(this, 1));
        viewModel.productsAvailable.observe(getViewLifecycleOwner(), new SimpleCallback(7));
        viewModel.productDetails.observe(getViewLifecycleOwner(), new SimpleCallback(8));
        updateStatusDisplay();
        if (donateButton != null) {
            Drawable drawableIcon = donateButton.getIcon();
            if (drawableIcon instanceof Animatable) {
                Animatable animatableDrawable = (Animatable) drawableIcon;
                animatableDrawable.start();
            }
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        if (donateButton != null) {
            Drawable drawableIcon = donateButton.getIcon();
            if (drawableIcon instanceof Animatable) {
                Animatable animatableDrawable = (Animatable) drawableIcon;
                // Stopping here keeps the animation from running after the view is gone.
                animatableDrawable.stop();
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        if (donateButton != null) {
            Drawable drawableIcon = donateButton.getIcon();
            if (drawableIcon instanceof Animatable) {
                Animatable animatableDrawable = (Animatable) drawableIcon;
                if (animatableDrawable.isRunning()) {
                    animatableDrawable.stop();
                }
            }
        }
        super.onPause();
    }

    public final void updateStatusDisplay() {
        // Callers can reach this when there is no view or the fragment is detached. The guard
        // turns those calls into a logged no-op.
        if (!isAdded() || this.getView() == null) {
            Log.w("MoreActivity", "updateStatusDisplay: Fragment not added or view is null. Cannot update UI.");
            return;
        }
        Integer mode = (Integer) viewModel.mode.getValue();
        // Each mode button is enabled only when its backend is available.
        devicePolicyModeButton.setEnabled(viewModel.isProfileOwner());
        rootModeButton.setEnabled(viewModel.isRootAvailable());
        // A null mode leaves the check state as it is. Mode 1 unchecks both buttons.
        if (mode != null) {
            devicePolicyModeButton.setChecked(mode == 2);
            rootModeButton.setChecked(mode == 3);
        }
        boolean modeAvailable = viewModel.isProfileOwner() || viewModel.isRootAvailable();
        // Example: profile owner false and root true make modeAvailable true, so both no-mode
        // texts are hidden.
        int noModeVisibility = modeAvailable ? View.GONE : View.VISIBLE;
        noModeTitle.setVisibility(noModeVisibility);
        noModeDetail.setVisibility(noModeVisibility);
        // Null or false usage access shows the button. Only TRUE hides it.
        usageAccessButton.setVisibility(Boolean.TRUE.equals(viewModel.mUsageAccess.getValue()) ? View.GONE : View.VISIBLE);
        // While adbEnabled is null the button keeps its last visibility. Otherwise it shows only
        // when adbEnabled is TRUE and some mode is available, so adbEnabled TRUE with no mode
        // available still hides it.
        if (viewModel.adbEnabled.getValue() != null) {
            developerOptionsButton.setVisibility((Boolean.TRUE.equals(viewModel.adbEnabled.getValue()) && noModeVisibility == View.GONE) ? View.VISIBLE : View.GONE);
        }
        // The button shows the same copyAddress text that action 5 puts on the clipboard.
        copyAddressButton.setText(RootShell.copyAddress);
    }
}
