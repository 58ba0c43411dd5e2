/*
 * Backs the main pager with a list of lazy fragments and gives HomePagerTab a title, a selected
 * icon and a default icon for each tab. Only positions 0 and 1 have resources, which are looked up
 * by name through ResourceUtil2 with context.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.graphics.Rect;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.tab.HomePagerTab;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter implements HomePagerTab.TabIconProvider {

    private Context context;

    @Override
    public Object getTabIcon(int position) {
        // Returns the icon from getSelectedIcon, while getTabDefaultIcon returns the one from
        // getDefaultIcon.
        return getSelectedIcon(position);
    }

    @Override
    public Object getTabDefaultIcon(int position) {
        return getDefaultIcon(position);
    }

    @Override
    public Rect getTabPadding(int position) {
        // Returning null supplies no per-tab padding.
        return null;
    }

    private List<BaseLazyFragment> fragments;

    protected MainPagerAdapter() {
        super(null);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the held fragment itself, so each position always maps to the same instance.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 2 passes the range check but matches no branch, so it gets null like any other
        // position.
        if (position >= 0 && position <= 2) {
            if (position == 0) {
                return ResourceUtil2.getString(context, "main_home_tab");
            } else if (position == 1) {
                return ResourceUtil2.getString(context, "main_mine_tab");
            }
        }
        return null;
    }

    public Integer getDefaultIcon(int position) {
        if (position >= 0 && position <= 2) {
            if (position == 0) {
                return ResourceUtil2.getDrawableId(context, "main_home_def");
            } else if (position == 1) {
                return ResourceUtil2.getDrawableId(context, "main_mine_def");
            }
        }
        // Positions other than 0 and 1 get 0 instead of a drawable id.
        return 0;
    }

    public Integer getSelectedIcon(int position) {
        if (position >= 0 && position <= 2) {
            if (position == 0) {
                return ResourceUtil2.getDrawableId(context, "main_home");
            } else if (position == 1) {
                return ResourceUtil2.getDrawableId(context, "main_mine");
            }
        }
        return 0;
    }

}
