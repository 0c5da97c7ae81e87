/*
 * Tells the list differ which rows are the same app, whether they changed, and how. A label change
 * asks for a full rebind, and flag-only changes return a bit mask.
 */
package diff;

import androidx.recyclerview.widget.DiffUtil;

import app.ui.AppInfo;

/** Diffs app rows by package; the payload's bits say which flags changed (1 hidden, 2 running, 4 pinned). */
public final class ItemDiffCallback extends DiffUtil.ItemCallback<AppInfo> {
    @Override
    public boolean areItemsTheSame(AppInfo oldItem, AppInfo newItem) {
        return oldItem.packageName.equals(newItem.packageName);
    }

    @Override
    public boolean areContentsTheSame(AppInfo oldItem, AppInfo newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public Object getChangePayload(AppInfo oldItem, AppInfo newItem) {
        if (!oldItem.label.equals(newItem.label)) {
            return null;
        }
        // Example: only running and pinned flipped gives 2 | 4 = 6.
        int bits = (oldItem.hidden != newItem.hidden ? 1 : 0)
                | (oldItem.running != newItem.running ? 2 : 0)
                | (oldItem.pinned != newItem.pinned ? 4 : 0);
        // Zero means no flag changed even though the contents differ, so null asks for a full
        // rebind.
        return bits != 0 ? bits : null;
    }
}
