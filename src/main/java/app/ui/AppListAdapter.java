/*
 * Feeds AppInfo rows to a RecyclerView through an AsyncListDiffer, whose diffs are computed on a
 * two-thread pool shared by every adapter and whose results are applied to this adapter as item
 * change notifications. Rows get stable ids from package names and are built as AppViewHolder from
 * the item layout. They are either fully bound or, when the diff supplies integer payload flags,
 * patched in place so only the check boxes and status text those flags name are touched.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncDifferConfig;
import diff.ItemDiffCallback;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;
import sia.eric.appfroster.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppListAdapter extends RecyclerView.Adapter {
    /**
     * Placeholder icon loaded on the first onCreateViewHolder and then kept for the process;
     * holders and icon tasks fall back to it when no icon is available.
     */
    public static Drawable defaultIcon;

    /** The diff executor shared by all adapters, created by the first. */
    static final class DiffExecutors {
        /**
         * Guards the lazy creation below so that adapters built on different threads still share a
         * single pool.
         */
        static final Object lock = new Object();
        static ExecutorService executor;
    }
    public final AsyncListDiffer differ;
    public final AppViewModel viewModel;

    public AppListAdapter(AppViewModel viewModel) {
        super();

        ItemDiffCallback itemCallback = new ItemDiffCallback();



        // Turns each finished diff into notifyItem calls on this adapter.
        AdapterListUpdateCallback detectionCallback = new AdapterListUpdateCallback(this);

        // create the shared diff executor once
        synchronized (DiffExecutors.lock) {
            if (DiffExecutors.executor == null) {
                DiffExecutors.executor = Executors.newFixedThreadPool(2);
            }
        }

        ExecutorService backgroundExecutor = DiffExecutors.executor;

        AsyncDifferConfig pdrConfig =
                new AsyncDifferConfig.Builder(itemCallback).setBackgroundThreadExecutor(backgroundExecutor).build();

        this.differ = new AsyncListDiffer(detectionCallback, pdrConfig);


        this.viewModel = viewModel;
        // RecyclerView rejects this call once observers are registered, so it is made in the
        // constructor before the adapter can be attached.
        this.setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // lazily load the placeholder icon
        if (defaultIcon == null) {
            defaultIcon = ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_launcher_round);
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(this, rootView, viewModel);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AppViewHolder) holder, position, Collections.EMPTY_LIST);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem((AppViewHolder) holder, position, payloads);
    }

    @Override
    public final int getItemCount() {
        // The count follows the differ's published list, which keeps the old contents until a
        // submitted list's diff completes.
        return this.differ.getCurrentList().size();
    }

    @Override
    public final long getItemId(int position) {
        AppInfo info = (AppInfo) this.differ.getCurrentList().get(position);
        // Ids come from the package name's hash, so a package keeps its id across list updates
        // even when its label or flags change.
        return info.packageName.hashCode();
    }

    public final void bindItem(AppViewHolder holder, int position, List payloads) {
        AppInfo app = (AppInfo) this.differ.getCurrentList().get(position);
        holder.info = app;

        if (payloads.isEmpty()) {
            holder.bind(app);
            return;
        }

        // combine the flags of partial update payloads
        int updateFlags = 0;
        // Payloads are ORed together: payloads 1 and 4 give flags 5, which updates the freeze box,
        // the pin box and, since 5 & 3 is 1, the status text. Non-integer payloads add nothing.
        for (Object payload : payloads) {
            if (payload instanceof Integer) {
                updateFlags |= (Integer) payload;
            }
        }

        if (updateFlags != 0) {
            holder.info = app;

            if ((updateFlags & 1) != 0) {
                if (holder.freezeBox.isChecked() != app.hidden) {
                    holder.freezeBox.setChecked(app.hidden);
                }
            }

            if ((updateFlags & 4) != 0) {
                if (holder.pinBox.isChecked() != app.pinned) {
                    holder.pinBox.setChecked(app.pinned);
                }
            }

            // Mask 3 matches bit 1 or bit 2, so either flag refreshes the status text.
            if ((updateFlags & 3) != 0) {
                updateStatusText(holder.adapter, holder, app);
            }
        } else {
            // Payloads with no integer flags fall back to a full bind.
            holder.bind(app);
        }
    }

    public static void updateStatusText(AppListAdapter adapter, AppViewHolder holder, AppInfo app) {
        Context context = holder.itemView.getContext();

        // Hidden takes priority, so an app that is both hidden and running shows as frozen.
        if (app.hidden) {
            holder.statusView.setText(context.getString(R.string.app_status_frozen));
        } else if (app.running) {
            holder.statusView.setText(context.getString(R.string.app_status_hidden));
        } else {
            holder.statusView.setText(context.getString(R.string.app_status_active));
        }
    }
}
