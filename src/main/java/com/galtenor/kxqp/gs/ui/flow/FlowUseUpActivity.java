/*
 * Shows a titled screen with two swipeable pages of flow use-up statistics. initId finds the views
 * and builds the two page titles. It gives the ViewPager an adapter that creates a
 * FlowUseUpFragment for each page, passing an integer "type" argument. The same titles array sets
 * both the page count and the RankingDetailIndicator labels, and the indicator is bound to the
 * pager starting at page 0.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.view.RankingDetailIndicator;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class FlowUseUpActivity extends DeepBaseActivity {
    private RankingDetailIndicator indicator;
    private ViewPager viewPager;

    private String[] titles;

    @Override
    protected void initId() {
        findViewByName("back").setOnClickListener(this);
        TextView tvTitle = (TextView) findViewByName("tv_title");
        tvTitle.setText(ResourceUtil2.getString(mContext, "flow_use_up"));

        indicator = (RankingDetailIndicator) findViewByName("image_indicator");
        viewPager = (ViewPager) findViewByName("view_pager");

        // The array length is the page count returned by getCount, so its order must match the
        // position-to-type switch in getItem.
        titles = new String[]{
                ResourceUtil2.getString(mContext, "common_flow"),
                ResourceUtil2.getString(mContext, "fast_flow")
        };

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // page 0 shows flow type 1, page 1 shows flow type 2
                int type = 0;
                switch (position) {
                    case 0:
                        type = 1;
                        break;
                    case 1:
                        type = 2;
                        break;
                }
                // Each page gets a fresh fragment, and its type travels in the arguments bundle
                // that FlowUseUpFragment reads in onCreate.
                Fragment fragment = new FlowUseUpFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });

        indicator.setTitles(titles, 14.0F);
        indicator.setViewPager(viewPager, 0);
    }

    @Override
    public void onClick(int viewId) {
        // Only view id 0 finishes the activity; every other id is ignored.
        switch (viewId) {
            case 0:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public String getLayoutName() {
        return "activity_flow_common_tab";
    }
}
