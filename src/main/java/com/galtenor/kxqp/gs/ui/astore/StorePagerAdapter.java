/*
 * Supplies the store pager's pages and tab views from a fragment list and a parallel title array
 * given by the caller. The tab strip asks for a selected or a normal view per position. Both reuse
 * the passed template or inflate item_tab_store, then set the title, selected state and bold or
 * normal weight on its "item" text view.
 */
package com.galtenor.kxqp.gs.ui.astore;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;

import java.util.List;

/**
 * 商店主界面viewpager
 */

public class StorePagerAdapter extends FragmentPagerAdapter implements ZmTabLayout.TabViewProvider {
    private List<Fragment> fragments;
    private String[] titles;
    private Context context;

    public StorePagerAdapter(FragmentManager fm, List<Fragment> fragments,
                             String[] titles, Context context) {
        super(fm);
        // The list is kept by reference, so getCount follows its size. titles must have at least
        // as many entries, or getPageTitle throws ArrayIndexOutOfBoundsException.
        this.fragments = fragments;
        this.titles = titles;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // the list's instances are the ones shown.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * 自定义选中的tab视图
     *
     * @param view      定制tab的模板布局,如果当前参数为null,则需要自己定制tab的模板布局
     */
    @Override
    public View getSelectedTabView(int position, ViewGroup container, View view) {
        if (view == null) {
            int layoutId = ResourceUtil2.getLayoutId(context, "item_tab_store");
            view = LayoutInflater.from(context).inflate(layoutId, container, false);
        }
        TextView tvTab = view.findViewById(ResourceUtil2.getId(context, "item"));
        tvTab.setText(getPageTitle(position));
        // The selected state lets state-based text colors in the tab layout take effect. Bold
        // marks the current tab.
        tvTab.setSelected(true);
        tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        return view;
    }

    /**
     * 自定义普通状态的tab视图
     *
     * @param view      定制tab的模板布局,如果当前参数为null,则需要自己定制tab的模板布局
     */
    @Override
    public View getNormalTabView(int position, ViewGroup container, View view) {
        if (view == null) {
            int layoutId = ResourceUtil2.getLayoutId(context, "item_tab_store");
            view = LayoutInflater.from(context).inflate(layoutId, container, false);
        }
        TextView tvTab = view.findViewById(ResourceUtil2.getId(context, "item"));
        tvTab.setText(getPageTitle(position));
        // Clears the selected state and restores normal weight, reversing getSelectedTabView on
        // the same template view.
        tvTab.setSelected(false);
        tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        return view;
    }
}
