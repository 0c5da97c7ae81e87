package app.ui;

import java.util.ArrayList;

import sia.eric.appfroster.MainActivity;

public final class TabPagerAdapter extends androidx.viewpager2.adapter.e_2 {
    public final ArrayList fragments = new ArrayList<>();

    public TabPagerAdapter(MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public final int a() {
        return fragments.size();
    }

    /**
     * Fragments are only appended. The count returned by a() grows by one per call.
     */
    public final void addFragment(androidx.fragment.app.r_2 fragment) {
        fragments.add(fragment);
        // Reports one new item at the last position.
        a.d(fragments.size() - 1, 1);
    }
}
