/*
 * Shows one of three app lists from the activity-scoped AppViewModel in a RecyclerView, with the
 * list chosen by the type argument set through newInstance. onAttach reads the type and fetches
 * the view model, and onCreateView builds the list view. onViewCreated needs both of them, and it
 * attaches an adapter and starts observing the chosen list. DispatchTask kind 0 reads and clears
 * scrollToTopPending.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sia.eric.appfroster.R;
import androidx.lifecycle.ViewModelProvider;

public class AppListFragment extends androidx.fragment.app.Fragment {
    public AppViewModel viewModel;
    public AppListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Stays 0, the first list, when the fragment has no arguments.
     */
    public int fragmentType;
    /**
     * DispatchTask kind 0 reads this flag and clears it, scrolling the list to its top once each
     * time the flag is set.
     */
    public boolean scrollToTopPending = false;

    /**
     * Types 0, 1 and 2 select the first, second and third list. The type is stored under the key
     * that onAttach reads back.
     */
    public static AppListFragment newInstance(int type) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt("fragment_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    // Reads the fragment type argument and obtains the shared view model.
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            fragmentType = args.getInt("fragment_type", 0);
        }
        // Scoped to the activity, so every list fragment of that activity shares one AppViewModel
        // instance.
        viewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        recyclerView = view.findViewById(R.id.app_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return view;
    }

    // Binds the adapter and observes the app list selected by the fragment type.
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new AppListAdapter(viewModel);
        recyclerView.setAdapter(adapter);
        
        // Starts as userApps, so a type other than 0, 1 or 2 falls through the switch and shows
        // the first list.
        androidx.lifecycle.LiveData liveData = viewModel.userApps;
        switch (fragmentType) {
            case 0:
                liveData = viewModel.userApps;
                break;
            case 1:
                liveData = viewModel.systemApps;
                break;
            case 2:
                liveData = viewModel.runningApps;
                break;
        }
        
        androidx.recyclerview.widget.LinearLayoutManager layoutManager = 
            (androidx.recyclerview.widget.LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setInitialPrefetchItemCount(10); // Prefetch 10 items
        }
        recyclerView.setItemViewCacheSize(10);

        // Observing with the view lifecycle owner stops delivery once the view is destroyed, even
        // while the fragment itself lives on.
        liveData.observe(this.getViewLifecycleOwner(), new DispatchCallback(0, this));
    }
}
