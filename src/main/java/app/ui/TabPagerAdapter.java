package app.ui;

import java.util.ArrayList;

import sia.eric.appfroster.MainActivity;

public final class TabPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public final ArrayList fragments = new ArrayList<>();

    public TabPagerAdapter(MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public final int getItemCount() {
        return fragments.size();
    }

    /**
     * Fragments are only appended. The count returned by getItemCount() grows by one per call.
     */
    public final void addFragment(androidx.fragment.app.Fragment fragment) {
        fragments.add(fragment);
        // Reports one new item at the last position.
        notifyItemRangeInserted(fragments.size() - 1, 1);
    }

    @Override
    public final androidx.fragment.app.Fragment createFragment(int position) {
        return (androidx.fragment.app.Fragment) fragments.get(position);
    }
}
