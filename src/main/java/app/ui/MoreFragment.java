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

public final class MoreFragment extends Fragment {
    public RadioGroup modeGroup;
    public RadioButton firstModeButton;
    public RadioButton secondModeButton;
    public TextView statusLabel;
    public TextView detailLabel;
    public MaterialButton primaryActionButton;
    public MaterialButton secondaryActionButton;
    public MaterialButton rateButton;
    public MaterialButton animatedIconButton;
    public MaterialButton feedbackButton;
    public MaterialButton copyAddressButton;
    public AppViewModel viewModel;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        viewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateStatusDisplay();
        if (animatedIconButton != null) {
            Drawable drawableIcon = animatedIconButton.getIcon();
            if (drawableIcon instanceof Animatable) {
                Animatable animatableDrawable = (Animatable) drawableIcon;
                if (!animatableDrawable.isRunning()) {
                    animatableDrawable.start();
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(2131427358, viewGroup, false);
        modeGroup = view.findViewById(2131231115);
        firstModeButton = view.findViewById(2131231121);
        secondModeButton = view.findViewById(2131231136);
        statusLabel = view.findViewById(2131230799);
        detailLabel = view.findViewById(2131230800);
        primaryActionButton = view.findViewById(2131230953);
        secondaryActionButton = view.findViewById(2131230902);
        rateButton = view.findViewById(2131231125);
        animatedIconButton = view.findViewById(2131230961);
        feedbackButton = view.findViewById(2131230868);
        copyAddressButton = view.findViewById(2131231266);
        rateButton.setOnClickListener(new MoreClickListener(this, 0));
        animatedIconButton.setOnClickListener(new MoreClickListener(this, 1));
        feedbackButton.setOnClickListener(new MoreClickListener(this, 2));
        primaryActionButton.setOnClickListener(new MoreClickListener(this, 3));
        secondaryActionButton.setOnClickListener(new MoreClickListener(this, 4));
        copyAddressButton.setOnClickListener(new MoreClickListener(this, 5));
        modeGroup.setOnCheckedChangeListener(new ModeCheckListener(this));
        viewModel.profileOwner.observe(getViewLifecycleOwner(), new StatusObserver(this, 2));
        viewModel.rootAvailable.observe(getViewLifecycleOwner(), new StatusObserver(this, 3));
        viewModel.backendChosen.observe(getViewLifecycleOwner(), new StatusObserver(this, 4));
        viewModel.adbEnabled.observe(getViewLifecycleOwner(), new StatusObserver(this, 0));
        viewModel.mode.observe(getViewLifecycleOwner(), new StatusObserver(this, 1));
        final int i3 = 7;
        viewModel.productsAvailable.observe(getViewLifecycleOwner(), new SimpleCallback(i3));
        final int i4 = 8;
        viewModel.productDetails.observe(getViewLifecycleOwner(), new SimpleCallback(i4));
        updateStatusDisplay();
        if (animatedIconButton != null) {
            Drawable drawableIcon = animatedIconButton.getIcon();
            if (drawableIcon instanceof Animatable) {
                Animatable animatableDrawable = (Animatable) drawableIcon;
                animatableDrawable.start();
            }
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        if (animatedIconButton != null) {
            Drawable drawableIcon = animatedIconButton.getIcon();
            if (drawableIcon instanceof Animatable) {
                Animatable animatableDrawable = (Animatable) drawableIcon;
                animatableDrawable.stop();
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        if (animatedIconButton != null) {
            Drawable drawableIcon = animatedIconButton.getIcon();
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
        if (!isAdded() || this.getView() == null) {
            Log.w("MoreActivity", "updateStatusDisplay: Fragment not added or view is null. Cannot update UI.");
            return;
        }
        Integer num = (Integer) viewModel.mode.getValue();
        firstModeButton.setEnabled(viewModel.isProfileOwner());
        secondModeButton.setEnabled(viewModel.isRootAvailable());
        if (num != null) {
            firstModeButton.setChecked(num == 2);
            secondModeButton.setChecked(num == 3);
        }
        boolean z2 = viewModel.isProfileOwner() || viewModel.isRootAvailable();
        int i3 = z2 ? 8 : 0;
        statusLabel.setVisibility(i3);
        detailLabel.setVisibility(i3);
        primaryActionButton.setVisibility(Boolean.TRUE.equals(viewModel.mUsageAccess.getValue()) ? 8 : 0);
        if (viewModel.adbEnabled.getValue() != null) {
            secondaryActionButton.setVisibility((Boolean.TRUE.equals(viewModel.adbEnabled.getValue()) && i3 == 8) ? 0 : 8);
        }
        String str = RootShell.copyAddress;
        copyAddressButton.setText(str);
    }
}
