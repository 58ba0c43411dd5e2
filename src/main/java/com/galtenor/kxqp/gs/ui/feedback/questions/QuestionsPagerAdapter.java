/*
 * Feeds a list of fragments to a ViewPager and supplies tab views to ZmTabLayout. Each tab
 * inflates item_feedback_zm_tab and shows the title at the same index. The text uses the main
 * color when the tab is selected and the unchecked color otherwise. The fragments and titles lists
 * are held by reference and must be index-aligned.
 */
package com.galtenor.kxqp.gs.ui.feedback.questions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;

import java.util.List;

public class QuestionsPagerAdapter extends FragmentPagerAdapter implements ZmTabLayout.TabProvider {

    private List<Fragment> fragments;
    private LayoutInflater inflater;
    private Context context;
    private List<String> titles;

    public QuestionsPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles, Context context) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows fragments only, so titles needs at least as many entries, or
        // getPageTitle throws for the missing index.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public View getSelectedView(int position, ViewGroup parent, View recycledView) {
        // A recycled view is reused as it is, and only its text and color are reset. A new view is
        // inflated only when none is given.
        if (recycledView == null) {
            recycledView = LayoutInflater.from(context).inflate(R.layout.item_feedback_zm_tab, parent, false);
        }
        TextView tv = recycledView.findViewById(R.id.tv_tab);
        tv.setText(getPageTitle(position));
        tv.setTextColor(context.getResources().getColor(R.color.new_main_color));
        return recycledView;
    }

    @Override
    public View getUnselectedView(int position, ViewGroup parent, View recycledView) {
        if (recycledView == null) {
            recycledView = LayoutInflater.from(context).inflate(R.layout.item_feedback_zm_tab, parent, false);
        }
        TextView tv = recycledView.findViewById(R.id.tv_tab);
        tv.setText(getPageTitle(position));
        tv.setTextColor(context.getResources().getColor(R.color.tab_color_unchecked));
        return recycledView;
    }

}
