/*
 * Runs a step-by-step setup wizard whose pages sit in a ViewFlipper, and lets the user press Next
 * on a page only when a device condition holds. The first four pages check, in order, that USB
 * debugging is on, that account removal is confirmed, that activation is reported, and that USB
 * debugging is off again. onCreate wires the views, inset padding, click handlers and a status
 * observer. refreshStep then relabels the navigation buttons, updates the step text and progress,
 * locks Next and calls the one update method for the shown page. onResume asks the view model to
 * refresh and reruns refreshStep, so the page reflects changes made in other screens such as
 * Settings.
 */
package sia.eric.appfroster;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import activation.ActivationViewModel;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import activation.CheckChangeHandler;
import activation.ClickHandler;
import activation.PaddingApplier;
import activation.StateObserver;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import activation.WindowUtils;

public class ActivationActivity extends AppCompatActivity {
    // 激活成功时的绿色
    public static final int COLOR_SUCCESS = Color.parseColor("#388E3C");
    /**
     * The view fields are filled in onCreate and are public; the handler and observer objects from
     * the activation package are constructed with this activity.
     */
    public ViewFlipper viewFlipper;
    public Button backButton, nextButton;
    public TextView stepIndicator;
    public ProgressBar progressBar;
    public ActivationViewModel viewModel;

    public TextView accountsStatus;
    public Button autoRemoveAccountsButton, openAccountsButton;
    public CheckBox accountsRemovedCheckBox;
    /**
     * usbStatus1 belongs to the first page, where USB debugging must be on, and usbStatus2 to the
     * fourth, where it must be off; both are driven by the same view-model USB state.
     */
    public TextView usbStatus1;
    public TextView usbStatus2;
    public TextView adbCommandText;
    public TextView activationStatus;

    @Override
    public final void onCreate(Bundle s) {
        // EdgeToEdge.enable runs before super.onCreate and setContentView, so the window is
        // already edge-to-edge when the content is laid out.
        EdgeToEdge.enable(this);
        super.onCreate(s);
        WindowUtils.configureWindow(getWindow());
        setContentView(R.layout.activity_activation);

        View header = findViewById(R.id.header_layout);
        View bottom = findViewById(R.id.bottom_bar);
        // The layout's own paddings are read once here, before any insets arrive, and handed to
        // PaddingApplier as the base values for the header and the bottom bar.
        final int hL = header.getPaddingLeft(), hT = header.getPaddingTop(), hR = header.getPaddingRight(), hB = header.getPaddingBottom();
        final int bL = bottom.getPaddingLeft(), bT = bottom.getPaddingTop(), bR = bottom.getPaddingRight(), bB = bottom.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(android.R.id.content),
                new PaddingApplier(header, hL, hT, hR, hB, bottom, bL, bT, bR, bB)
        );

        // 初始化ViewModel
        viewModel = new ViewModelProvider(this).get(ActivationViewModel.class);

        viewFlipper = findViewById(R.id.viewFlipper);
        backButton = findViewById(R.id.btn_back);
        nextButton = findViewById(R.id.btn_next);
        stepIndicator = findViewById(R.id.tv_step_indicator);
        progressBar = findViewById(R.id.progress_bar);

        // 页面切换动画
        viewFlipper.setInAnimation(this, android.R.anim.fade_in);
        viewFlipper.setOutAnimation(this, android.R.anim.fade_out);

        // 初始化账户页控件
        accountsStatus = findViewById(R.id.tv_accounts_status);
        autoRemoveAccountsButton = findViewById(R.id.btn_auto_remove_accounts);
        openAccountsButton = findViewById(R.id.btn_open_accounts);
        accountsRemovedCheckBox = findViewById(R.id.cb_accounts_removed);

        // USB 页控件
        usbStatus1 = findViewById(R.id.tv_usb_status_1);
        adbCommandText = findViewById(R.id.tv_adb_command);
        activationStatus = findViewById(R.id.tv_activation_status);
        usbStatus2 = findViewById(R.id.tv_usb_status_2); // 第四页用

        // 设置ADB指令文本
        String adbCommand = getString(R.string.activation_adb_command);
        adbCommandText.setText(adbCommand);

        // 按钮监听
        backButton.setOnClickListener(new ClickHandler(this, 0));
        nextButton.setOnClickListener(new ClickHandler(this, 1));

        openAccountsButton.setOnClickListener(new ClickHandler(this, 2));
        autoRemoveAccountsButton.setOnClickListener(new ClickHandler(this, 3));
        accountsRemovedCheckBox.setOnCheckedChangeListener(new CheckChangeHandler(2, this));

        // 两个开发者选项按钮共用同一监听
        View.OnClickListener openDevCfgListener = new ClickHandler(this, 4);
        findViewById(R.id.btn_open_developer_options_1).setOnClickListener(openDevCfgListener);
        findViewById(R.id.btn_open_developer_options_2).setOnClickListener(openDevCfgListener);
        findViewById(R.id.btn_copy_command).setOnClickListener(new ClickHandler(this, 5));

        // 订阅状态数据更新界面
        viewModel.statusUpdates.observe(this, new StateObserver(0, this));
        // refreshStep must run after every view and the view model are assigned, since it
        // dereferences viewFlipper, both buttons and viewModel.
        refreshStep();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A refresh is requested first, then refreshStep redraws the current page from whatever
        // state the view model now holds.
        if (viewModel != null) viewModel.refresh();
        refreshStep();
    }

    /**
     * When AccountManager reports any account, this shows a red warning with their count and
     * offers automatic removal; otherwise it shows an orange general reminder and hides that
     * button.
     */
    public final void updateAccountsStatus() {
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccounts();
        if (accounts.length > 0) {
            accountsStatus.setText(getString(R.string.activation_accounts_warning, accounts.length));
            accountsStatus.setTextColor(Color.RED);
            autoRemoveAccountsButton.setVisibility(View.VISIBLE);
        } else {
            accountsStatus.setText(R.string.activation_accounts_warning_general);
            accountsStatus.setTextColor(Color.parseColor("#E65100"));
            autoRemoveAccountsButton.setVisibility(View.GONE);
        }
        // Next depends only on the confirmation checkbox, not on the account count, so the user
        // must tick it even when no accounts are found.
        nextButton.setEnabled(accountsRemovedCheckBox != null && accountsRemovedCheckBox.isChecked());
    }

    /**
     * Only Boolean.TRUE counts as activated; false and null both show the waiting text and keep
     * Next disabled.
     */
    public final void updateActivationStatus(Boolean activated) {
        if (Boolean.TRUE.equals(activated)) {
            activationStatus.setText(R.string.activation_success);
            activationStatus.setTextColor(COLOR_SUCCESS);
            nextButton.setEnabled(true);
        } else {
            activationStatus.setText(R.string.activation_status_waiting);
            activationStatus.setTextColor(Color.RED);
            nextButton.setEnabled(false);
        }
    }

    /**
     * This is the inverse of updateUsbStatus: the page passes only when the state is exactly
     * Boolean.FALSE, so a null state is treated as still on and blocks Next.
     */
    public final void updateUsbSecureStatus(Boolean usbState) {
        // usbState is Boolean
        if (Boolean.FALSE.equals(usbState)) {
            usbStatus2.setText(R.string.activation_usb_off_secure);
            usbStatus2.setTextColor(COLOR_SUCCESS);
            nextButton.setEnabled(true);
        } else {
            usbStatus2.setText(getString(R.string.activation_usb_on));
            usbStatus2.setTextColor(Color.RED);
            nextButton.setEnabled(false);
        }
    }

    /**
     * Only Boolean.TRUE passes; false or a null state shows the off message and keeps Next
     * disabled.
     */
    public final void updateUsbStatus(Boolean usbState) {
        // usbState is Boolean
        if (Boolean.TRUE.equals(usbState)) {
            usbStatus1.setText(R.string.activation_usb_on);
            usbStatus1.setTextColor(COLOR_SUCCESS);
            nextButton.setEnabled(true);
        } else {
            usbStatus1.setText(R.string.activation_usb_off);
            usbStatus1.setTextColor(Color.RED);
            nextButton.setEnabled(false);
        }
    }

    /**
     * This launches the screen for the given action. If that throws, for example because no
     * activity handles the action, it opens the main Settings screen and shows a toast asking the
     * user to navigate by hand. If even that fails, only the toast appears.
     */
    public final void openSettings(String action) {
        try {
            Intent intent = new Intent(action);
            startActivity(intent);
        } catch (Exception e) {
            try {
                // Try fallback to main settings
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                Toast.makeText(this, R.string.activation_navigate_manually, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(this, R.string.activation_navigate_manually, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void refreshStep() {
        // Example: with four pages and the third shown, index is 2, so the indicator gets 3 and 4,
        // and the bar is set to max 4 with progress 3.
        int index = viewFlipper.getDisplayedChild();
        stepIndicator.setText(getString(R.string.activation_step_format, index + 1, viewFlipper.getChildCount()));
        if (progressBar != null) {
            progressBar.setMax(viewFlipper.getChildCount());
            progressBar.setProgress(index + 1);
        }

        // The first page shows Cancel instead of Back, and the last page shows Finish instead of
        // Next.
        backButton.setText(index == 0 ?
                R.string.activation_btn_cancel :
                R.string.activation_btn_back);
        nextButton.setText(index == viewFlipper.getChildCount() - 1 ?
                R.string.activation_btn_finish :
                R.string.activation_btn_next);
        // 默认锁定下一步
        nextButton.setEnabled(false);
        // Only the update method for the current page can unlock Next again; an index outside 0 to
        // 3 matches no case and leaves Next locked.
        switch (index) {
            case 0 -> // USB connected
                    updateUsbStatus(viewModel.getUsbState());
            case 1 -> // 账户检查
                    updateAccountsStatus();
            case 2 -> // 激活确认
                    updateActivationStatus(viewModel.getActivationState());
            case 3 -> // USB secure check
                    updateUsbSecureStatus(viewModel.getUsbState());
        }
    }
}
