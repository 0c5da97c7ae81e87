/*
 * Holds one app row's views and binds an AppInfo to them: labels and check boxes are set directly,
 * the status text comes from AppListAdapter, and the icon is taken from the view model's cache or
 * loaded by a task on the view model's executor. The check boxes report changes through
 * ToggleListener, and a row click goes to ActionClickListener kind 0, which reads info for the
 * package name.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import actions.AppActionTask;
import androidx.recyclerview.widget.RecyclerView;
import sia.eric.appfroster.R;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    /**
     * Replaced on every bind, since a recycled holder moves between apps.
     */
    public AppInfo info;
    public final AppListAdapter adapter;
    public final AppViewModel viewModel;
    public final ImageView iconView;
    public final CheckBox pinBox;
    public final TextView nameView;
    public final TextView packageNameView;
    public final TextView statusView;
    public final CheckBox freezeBox;

    public AppViewHolder(AppListAdapter adapter, View itemView, AppViewModel viewModel) {
        super(itemView);
        this.adapter = adapter;
        this.viewModel = viewModel;
        this.iconView = (ImageView) itemView.findViewById(R.id.app_icon);
        this.pinBox = (CheckBox) itemView.findViewById(R.id.freeze_checkbox);
        this.nameView = (TextView) itemView.findViewById(R.id.app_name);
        this.packageNameView = (TextView) itemView.findViewById(R.id.version_name);
        this.statusView = (TextView) itemView.findViewById(R.id.app_status);
        this.freezeBox = (CheckBox) itemView.findViewById(R.id.hide_checkbox);

        this.pinBox.setOnCheckedChangeListener(new ToggleListener(0, this));
        this.freezeBox.setOnCheckedChangeListener(new ToggleListener(1, this));
        itemView.setOnClickListener(new ActionClickListener(0, this));
    }

    public final void bind(AppInfo pkg) {
        this.info = pkg;
        this.nameView.setText(pkg.label);
        this.packageNameView.setText(pkg.packageName);

        // The freeze box mirrors hidden and the pin box mirrors pinned. setChecked is only
        // called when the state differs.
        if (this.freezeBox.isChecked() != pkg.hidden) {
            this.freezeBox.setChecked(pkg.hidden);
        }

        if (this.pinBox.isChecked() != pkg.pinned) {
            this.pinBox.setChecked(pkg.pinned);
        }

        // update the status label
        AppListAdapter.updateStatusText(this.adapter, this, pkg);

        // use the cached icon if there is one
        Drawable cached = viewModel.metadataCache.getIcon(pkg.packageName);
        if (cached != null) {
            this.iconView.setImageDrawable(cached);
            // The package-name tag marks which app this view shows; an icon delivered later by
            // BackgroundTask kind 0 is applied only while the tag still matches.
            this.iconView.setTag(pkg.packageName);
        } else {
            // show the placeholder and load the icon in the background
            this.iconView.setImageDrawable(AppListAdapter.defaultIcon);
            // The tag is set before the load is queued, so a recycled view already names the new
            // package when an older load for another package finishes.
            this.iconView.setTag(pkg.packageName);
            AppActionTask iconLoader = new AppActionTask(1, this, pkg.packageName);
            viewModel.executor.execute(iconLoader);
        }
    }
}
