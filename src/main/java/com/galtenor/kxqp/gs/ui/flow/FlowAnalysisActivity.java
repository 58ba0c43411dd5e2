/*
 * Shows flow usage in two ViewPager pages and a row of today/month/year buttons that picks the
 * statistics range. Each page is a FlowAnalysisFragment, built with type 1 or type 2. Tapping a
 * tab header or swiping sets currentPage, restyles both headers and asks the fragment at that
 * index to reload. Tapping a range button restyles the buttons, stores the matching string in
 * statisticsLabel and reloads the same way. The fragments read statisticsLabel through
 * getStatisticsLabel when they build a request, so every select method sets it before calling
 * reloadData.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 用流量Activity
 */
public class FlowAnalysisActivity extends DeepBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * 两个Tab的容器
     */
    private View commonTabLayout, fastTabLayout;
    /**
     * Header text and underline for each page: the selected page gets theme-green text and a
     * visible underline, and the other gets the item color and an invisible underline.
     */
    private TextView commonFlowText, fastFlowText;
    private TextView commonUnderline, fastUnderline;
    /**
     * 统计范围Tab标签
     */
    private Button todayButton, monthButton, yearButton;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Filled only by getItem, in the order the adapter creates pages; tab and range changes call
     * reloadData on the entry at currentPage.
     */
    private List<FlowAnalysisFragment> fragments = new ArrayList<>();
    /**
     * Index of the page shown, 0 or 1, used to pick which fragment to reload.
     */
    private int currentPage = 0;
    /**
     * 当前统计范围的label字符串，Fragment据此加载对应的统计数据
     */
    private String statisticsLabel;


    @Override
    protected void initId() {
        findViewByName("back").setOnClickListener(this);
        TextView name = (TextView) findViewByName("tv_title");
        name.setText(ResourceUtil2.getString(mContext, "flow_use_up"));

        commonTabLayout = findViewByName("rl_common_tab");
        fastTabLayout = findViewByName("rl_fast_tab");

        todayButton = (Button) findViewByName("btn_today");
        monthButton = (Button) findViewByName("btn_month");
        yearButton = (Button) findViewByName("btn_year");

        viewPager = (ViewPager) findViewByName("view_pager");

        commonFlowText = (TextView) findViewByName("tv_common_flow");
        // Both tab containers and the three range buttons use this activity as their click
        // listener.
        commonTabLayout.setOnClickListener(this);
        fastTabLayout.setOnClickListener(this);

        commonUnderline = (TextView) findViewByName("tv_common_underline");

        fastFlowText = (TextView) findViewByName("tv_fast_flow");

        fastUnderline = (TextView) findViewByName("tv_fast_underline");

        todayButton.setOnClickListener(this);

        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);

        // getItem maps page 0 to type 1 and page 1 to type 2; because getCount is 2, the ViewPager
        // never reaches the default branch that gives type 0.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                int type;
                switch (position) {
                    case 0:
                        type = 1;
                        break;
                    case 1:
                        type = 2;
                        break;
                    default:
                        type = 0;
                        break;
                }

                FlowAnalysisFragment simpleListFragment = new FlowAnalysisFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);

                simpleListFragment.setArguments(bundle);
                // A fragment enters the list only when the adapter creates it, so the list can
                // hold fewer than two entries at first.
                fragments.add(simpleListFragment);
                return simpleListFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Swipes come back through onPageSelected, which restyles the headers and reloads just as
        // a header tap does.
        viewPager.setOnPageChangeListener(this);

        //默认选中"今天"Tab
        todayButton.setSelected(true);
        todayButton.setTextColor(Color.WHITE);
        monthButton.setSelected(false);
        yearButton.setSelected(false);

        // Today is the starting range; the fragments map this string to range code 1 through their
        // typeByLabel table.
        statisticsLabel = ResourceUtil2.getString(mContext, "flow_statistics_today");
    }


    @Override
    public String getLayoutName() {
        return "activity_flow_analysis";
    }

    @Override
    public void onClick(int id) {
        // 0 closes the activity, 2 and 3 switch pages, and 4 to 6 switch the range; any other id
        // is ignored.
        switch (id) {
            case 0:
                finish();
                break;
            case 2:
                showCommonTab();
                break;
            case 3:
                showFastTab();
                break;
            case 4:
                selectTodayTab();
                break;
            case 5:
                selectMonthTab();
                break;
            case 6:
                selectYearTab();
                break;
            default:
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 occur, matching getCount.
        switch (position) {
            case 0:
                showCommonTab();
                break;
            case 1:
                showFastTab();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void showCommonTab() {
        currentPage = 0;
        // currentPage is set before the pager moves and before the reload, so the fragment
        // reloaded at the end belongs to the page now shown.
        viewPager.setCurrentItem(0);

        commonFlowText.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));

        fastFlowText.setTextColor(ResourceUtil2.getColor(mContext, "me_item_color"));
        commonUnderline.setVisibility(View.VISIBLE);
        fastUnderline.setVisibility(View.INVISIBLE);


        //刷新列表
        if (fragments != null && fragments.size() > 0) {
            // The size check skips the reload while the adapter has not created any fragment yet.
            fragments.get(currentPage).reloadData();
        }
    }

    public void showFastTab() {
        currentPage = 1;
        viewPager.setCurrentItem(1);

        fastFlowText.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));

        commonFlowText.setTextColor(ResourceUtil2.getColor(mContext, "me_item_color"));
        fastUnderline.setVisibility(View.VISIBLE);
        commonUnderline.setVisibility(View.INVISIBLE);

        //刷新列表
        if (fragments != null && fragments.size() > 0) {
            fragments.get(currentPage).reloadData();
        }
    }

    /**
     * Read by each FlowAnalysisFragment when it builds a request; it holds one of the three
     * flow_statistics strings.
     */
    public String getStatisticsLabel() {
        return statisticsLabel;
    }

    /**
     * 选择"今天"Tab
     */
    public void selectTodayTab() {
        // Exactly one range button is selected at a time; the selected one is drawn white and the
        // other two theme green.
        todayButton.setSelected(true);
        monthButton.setSelected(false);
        yearButton.setSelected(false);

        todayButton.setTextColor(Color.WHITE);
        monthButton.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
        yearButton.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));

        // The label is replaced before reloadData, so the reload fetches the new range from page 0
        // of the current tab.
        statisticsLabel = ResourceUtil2.getString(mContext, "flow_statistics_today");

        //刷新列表
        if (fragments != null && fragments.size() > 0) {
            fragments.get(currentPage).reloadData();
        }
    }

    /**
     * 选择"本月"Tab
     */
    private void selectMonthTab() {
        todayButton.setSelected(false);
        monthButton.setSelected(true);
        yearButton.setSelected(false);

        monthButton.setTextColor(Color.WHITE);
        todayButton.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
        yearButton.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));

        // Month label, which the fragments map to range code 2.
        statisticsLabel = ResourceUtil2.getString(mContext, "flow_statistics_month");

        //刷新列表
        if (fragments != null && fragments.size() > 0) {
            fragments.get(currentPage).reloadData();
        }
    }

    /**
     * 选择"今年"Tab
     */
    private void selectYearTab() {
        todayButton.setSelected(false);
        monthButton.setSelected(false);
        yearButton.setSelected(true);

        yearButton.setTextColor(Color.WHITE);
        todayButton.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
        monthButton.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));

        // Year label, which the fragments map to range code 3.
        statisticsLabel = ResourceUtil2.getString(mContext, "flow_statistics_year");

        //刷新列表
        if (fragments != null && fragments.size() > 0) {
            fragments.get(currentPage).reloadData();
        }
    }
}
