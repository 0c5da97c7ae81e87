/*
 * Handles clicks for several unrelated views, choosing the behaviour from kind and casting target
 * to the type that behaviour needs, so the kind given to the constructor must match the target's
 * type or the cast fails. Kind 0 opens a store page for a list row's package, kind 1 scrolls the
 * current tab's list to the top, kinds 3 and 4 serve text field end icons, and any kind not
 * matched by a case toggles password masking.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sia.eric.appfroster.MainActivity;
import sia.eric.appfroster.R;

import textfield.ClearTextDelegate;
import textfield.IconClickDelegate;
import textfield.PasswordToggleDelegate;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value without its own case falls to the password toggle.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                AppViewHolder holder = (AppViewHolder) this.target;
                String url;
                View view = holder.itemView;
                String pkg = holder.info.packageName;

                // open the store page for the app's package
                String baseUrl = holder.viewModel.isShanghaiTimeZone
                    ? RootShell.chinaStoreUrl
                    : RootShell.storeUrl;
                // Uri.encode escapes characters outside the URL-safe set, so a package such as
                // com.example.app is appended unchanged and the URL ends in com.example.app.
                url = baseUrl + Uri.encode(pkg);

                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // startActivity throws when no installed app handles the view intent; the
                // exception becomes a long toast instead of escaping the click handler.
                try {
                    view.getContext().startActivity(storeIntent);
                } catch (Exception ex) {
                    String msg = view.getContext().getString(R.string.no_store_found, ex.getMessage());
                    Toast.makeText(view.getContext(), msg, Toast.LENGTH_LONG).show();
                }

                break;
            case 1:
                MainActivity activity = (MainActivity) this.target;
                // scroll the list on the current tab back to the top
                int currentTab = activity.viewPager.getCurrentItem();
                // Only the first three pages are considered; a page index past the end of the
                // fragment list leaves activeFragment null, so nothing scrolls.
                if (currentTab >= 0 && currentTab < 3) {
                    TabPagerAdapter pagerAdapter = activity.pagerAdapter;
                    Fragment activeFragment = null;
                    ArrayList fragments = pagerAdapter.fragments;
                    if (currentTab >= 0 && currentTab < fragments.size()) {
                        activeFragment = (Fragment) fragments.get(currentTab);
                    }
                    // Other fragment types, and a list fragment whose RecyclerView is still null,
                    // are left alone.
                    if (activeFragment instanceof AppListFragment) {
                        RecyclerView rv = ((AppListFragment) activeFragment).recyclerView;
                        if (rv != null) {
                            rv.smoothScrollToPosition(0);
                        }
                    }
                }

                break;
            case 2:
                ((com.google.android.material.datepicker.m_2) this.target).P();
                throw null;
            case 3:
                ClearTextDelegate clearListener = (ClearTextDelegate) this.target;
                EditText searchInput = clearListener.editText;
                // With no field attached nothing happens, not even the icon refresh.
                if (searchInput != null) {
                    Editable searchText = searchInput.getText();
                    if (searchText != null) {
                        searchText.clear();
                    }

                    // Refreshing after clearing lets the end icon follow the now empty text.
                    clearListener.refreshClearIcon();
                }

                break;
            case 4:
                ((IconClickDelegate) this.target).onIconClick();
                break;
            default:
                PasswordToggleDelegate toggleListener = (PasswordToggleDelegate) this.target;
                TextView passwordInput = toggleListener.editText;
                if (passwordInput != null) {
                    // Swapping the transformation method can reset the cursor, so the selection
                    // end is saved first and restored afterwards; getSelectionEnd gives -1 when
                    // there is no cursor, which the check below skips.
                    int selection = passwordInput.getSelectionEnd();
                    TextView passwordInputInner = toggleListener.editText;
                    // A field that is currently masked is shown as plain text; any other state,
                    // including no transformation at all, becomes masked.
                    if (passwordInputInner != null
                            && passwordInputInner.getTransformationMethod()
                                instanceof PasswordTransformationMethod) {
                        toggleListener.editText.setTransformationMethod(null);
                    } else {
                        toggleListener.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    if (selection >= 0) {
                        toggleListener.editText.setSelection(selection);
                    }

                    toggleListener.refreshToggleIcon();
                }
        }
    }
}
