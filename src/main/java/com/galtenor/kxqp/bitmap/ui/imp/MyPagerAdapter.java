/*
 * Supplies a fixed set of fragments and titles to a FragmentPagerAdapter and builds the tab views
 * that ZmTabLayout asks for, styled one way for the selected tab and another for the rest. Layout,
 * view id and colors are looked up by resource name through ResourceUtil2. The color and size
 * setters only affect tab views built after they are called.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;

import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter implements ZmTabLayout.TabProvider{
    /**
     * Read by position in getPageTitle, so it needs an entry for every fragment position.
     */
    private List<String> titles;
    private List<Fragment> fragments;
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 keeps the layout's text size; any other value goes to TextView.setTextSize, which reads
     * it in scaled pixels.
     */
    private int textSize = -1;
    /**
     * Color resource names; an empty name keeps the layout's text color.
     */
    private String unselectedTextColor = "";
    private String selectedTextColor = "";
    /**
     * A color name for every tab's background; empty leaves the layout's background.
     */
    private String tabBackgroundColor = "";

    public void setTabBackground(String colorName) {
        tabBackgroundColor = colorName;
    }

    public void setSelectedColor(String colorName) {
        selectedTextColor = colorName;
    }
    /**
     * The lists are kept by reference, so later changes to them change the pages and titles.
     */
    public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles, Context context) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    private OnTabSelectedListener tabSelectListener;

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    public interface OnTabSelectedListener {
        public void onTabSelected(int position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public View getSelectedView(int position, ViewGroup parent, View convertView) {
        // A given convertView is reused; otherwise the tab item layout is inflated by name without
        // attaching it to parent.
        if (convertView == null) {
            int layout = ResourceUtil2.getLayoutId(context, "ranking_zm_tab_item");
            convertView = inflater.inflate(layout, parent, false);
        }
        TextView title = convertView
                .findViewById(ResourceUtil2.getViewId(context,"item"));
        title.setText(getPageTitle(position));
        if (!StringUtils.isEmpty(selectedTextColor)) {
            title.setTextColor(ResourceUtil2.getColor(context, selectedTextColor));
        }
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (!StringUtils.isEmpty(tabBackgroundColor)) {
            convertView.setBackgroundColor(ResourceUtil2.getColor(context, tabBackgroundColor));
        }
        if (textSize != -1) {
            title.setTextSize(textSize);
        }
        Log.d("MyPagerAdapter", "getSelectTabView position: " + position);
        // Runs on every build of a selected tab view, so the listener may hear the same position
        // more than once.
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(position);
        }
        return convertView;
    }

    @Override
    public View getUnselectedView(int position, ViewGroup parent, View convertView) {
        if (convertView == null) {
            int layout = ResourceUtil2.getLayoutId(context, "ranking_zm_tab_item");
            convertView = inflater.inflate(layout, parent, false);
        }
        TextView title = convertView
                .findViewById(ResourceUtil2.getViewId(context,"item"));
        title.setText(getPageTitle(position));
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        if (!StringUtils.isEmpty(tabBackgroundColor)) {
            convertView.setBackgroundColor(ResourceUtil2.getColor(context, tabBackgroundColor));
        }
        // Applies the unselected color only when one was set.
        if (!StringUtils.isEmpty(unselectedTextColor)) {
            title.setTextColor(ResourceUtil2.getColor(context, unselectedTextColor));
        }
        if (textSize != -1) {
            title.setTextSize(textSize);
        }
        Log.d("MyPagerAdapter", "getUnSelectTabView position: " + position);
        return convertView;
    }

    public void setTextSize(int size) {
        textSize = size;
    }
}
