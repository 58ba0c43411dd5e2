/*
 * Feeds fragments to a ViewPager2 through FragmentStateAdapter and builds tab views for
 * ZmTabLayout2. One builder serves both selected and unselected tabs, which differ only in bold
 * type and a listener call. Both constructors put the given items into new lists, so later changes
 * to the caller's lists do not reach the adapter.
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
import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout2;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter2 extends FragmentStateAdapter implements ZmTabLayout2.TabProvider {
    /**
     * Protected so subclasses can read it; it may hold fewer entries than fragments.
     */
    protected List<String> titles;
    private List<Fragment> fragments;
    /**
     * -1 keeps the layout's text size.
     */
    private int textSize;

    public MyPagerAdapter2(FragmentActivity fragmentActivity, List<Fragment> fragments, List<String> titles) {
        super(fragmentActivity);
        init(fragments, titles);
    }

    /** Pages nested in a fragment (their lifecycle follows that fragment). */
    public MyPagerAdapter2(Fragment fragment, List<Fragment> fragments, List<String> titles) {
        super(fragment);
        init(fragments, titles);
    }

    /**
     * A null list becomes an empty one, giving zero pages or blank titles instead of a crash.
     */
    private void init(List<Fragment> fragments, List<String> titles) {
        textSize = -1;
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
        if (fragments != null) {
            this.fragments.addAll(fragments);
        }

        if (titles != null) {
            this.titles.addAll(titles);
        }
    }

    protected OnTabSelectedListener tabSelectListener;

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    public interface OnTabSelectedListener {
        public void onTabSelected(int position);
    }

    @Override
    public View getSelectedView(int position, ViewGroup container, View convertView) {
        return getTabViewImpl(position, container, convertView, true);
    }

    @Override
    public View getUnselectedView(int position, ViewGroup container, View convertView) {
        return getTabViewImpl(position, container, convertView, false);
    }

    private View getTabViewImpl(int position, ViewGroup container, View convertView, boolean isSelected) {
        // The context comes from the container, so the adapter holds none.
        Context context = container.getContext();
        View tabView = convertView;
        if (convertView == null) {
            int tabLayout = R.layout.ranking_zm_tab_item;
            LayoutInflater inflater = LayoutInflater.from(context);
            tabView = inflater.inflate(tabLayout, container, false);
        }

        TextView title = tabView.findViewById(R.id.item);
        // A position without a title shows an empty string instead of throwing.
        title.setText(position < this.titles.size() ? this.titles.get(position) : "");
        // 1 and 0 are the values of Typeface.BOLD and Typeface.NORMAL.
        title.setTypeface(Typeface.defaultFromStyle(isSelected ? 1 : 0));
        if (this.textSize != -1) {
            title.setTextSize(this.textSize);
        }

        // Fires on each selected-view build, so one position may be reported repeatedly.
        if (isSelected && this.tabSelectListener != null) {
            this.tabSelectListener.onTabSelected(position);
        }

        Log.d("MyPagerAdapter2", "getTabViewImpl position : " + position);
        return tabView;
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance for the position rather than making a new fragment.
        return this.fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }
}
