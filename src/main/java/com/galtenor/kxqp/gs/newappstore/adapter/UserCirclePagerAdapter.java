package com.galtenor.kxqp.gs.newappstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.galtenor.kxqp.community.widgets.SlidingTabLayout;

import java.util.List;

/**
 * Pages of a user's circle home (ViewPager2): one fragment per tab, titled by the list of the same
 * order; SlidingTabLayout reads the titles through TabTitleProvider.
 */
public class UserCirclePagerAdapter extends FragmentStateAdapter implements SlidingTabLayout.TabTitleProvider {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public UserCirclePagerAdapter(FragmentActivity activity, List<Fragment> fragments, List<String> titles) {
        super(activity);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.size() ? titles.get(position) : "";
    }
}
