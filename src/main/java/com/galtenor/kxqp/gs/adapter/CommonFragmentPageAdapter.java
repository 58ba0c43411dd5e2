/*
 * Serves a fixed list of fragments to a pager, with a parallel list of tab titles read at the same
 * position.
 */
package com.galtenor.kxqp.gs.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonFragmentPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public CommonFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles list yields an empty title; otherwise titles needs at least as many
        // entries as fragments, or this get throws.
        return titles == null ? "" : titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
