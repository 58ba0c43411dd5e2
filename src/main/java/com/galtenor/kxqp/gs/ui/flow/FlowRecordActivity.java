/*
 * Shows flow gain records in two ViewPager pages, each a FlowRecordFragment built with type 1 or
 * type 2, with a header above each page. Tapping a header moves the pager and restyles both
 * headers; swiping restyles them in onPageSelected. There is no range selection and no reload call
 * here: each fragment requests its own first page when its view is created.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得流量记录Activity
 */
public class FlowRecordActivity extends DeepBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * 两个Tab的容器
     */
    private View commonTabLayout, fastTabLayout;
    private TextView commonFlowText, fastFlowText;
    private TextView commonUnderline, fastUnderline;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Appended in getItem as the adapter creates pages.
     */
    private List<FlowRecordFragment> fragments = new ArrayList<>();

    @Override
    protected void initId() {
        findViewByName("back").setOnClickListener(this);
        TextView textView = (TextView) findViewByName("tv_title");
        textView.setText(ResourceUtil2.getString(mContext, "flow_get_record"));


        commonTabLayout = findViewByName("rl_common_tab");
        fastTabLayout = findViewByName("rl_fast_tab");

        viewPager = (ViewPager) findViewByName("view_pager");

        commonFlowText = (TextView) findViewByName("tv_common_flow");

        commonUnderline = (TextView) findViewByName("tv_common_underline");

        fastFlowText = (TextView) findViewByName("tv_fast_flow");

        fastUnderline = (TextView) findViewByName("tv_fast_underline");

        commonTabLayout.setOnClickListener(this);
        fastTabLayout.setOnClickListener(this);

        // Page 0 maps to type 1 and page 1 to type 2; with getCount at 2, the pager never reaches
        // the type 0 branch.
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

                FlowRecordFragment simpleListFragment = new FlowRecordFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);

                simpleListFragment.setArguments(bundle);
                fragments.add(simpleListFragment);
                return simpleListFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public String getLayoutName() {
        return "activity_flow_get_record";
    }

    @Override
    public void onClick(int id) {
        // 0 closes the activity, and 2 and 3 switch pages; any other id is ignored.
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
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Applies the same styling as showCommonTab and showFastTab, but does not move the pager,
        // because the swipe has already moved it.
        if (position == 0) {
            commonFlowText.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
            fastFlowText.setTextColor(ResourceUtil2.getColor(mContext, "me_item_color"));
            commonUnderline.setVisibility(View.VISIBLE);
            fastUnderline.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            fastFlowText.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
            commonFlowText.setTextColor(ResourceUtil2.getColor(mContext, "me_item_color"));
            fastUnderline.setVisibility(View.VISIBLE);
            commonUnderline.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showCommonTab() {
        // When the page actually changes, setCurrentItem also triggers onPageSelected, which
        // applies the same styling.
        viewPager.setCurrentItem(0);

        commonFlowText.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));

        fastFlowText.setTextColor(ResourceUtil2.getColor(mContext, "me_item_color"));
        commonUnderline.setVisibility(View.VISIBLE);
        fastUnderline.setVisibility(View.INVISIBLE);
    }

    public void showFastTab() {
        viewPager.setCurrentItem(1);

        fastFlowText.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));

        commonFlowText.setTextColor(ResourceUtil2.getColor(mContext, "me_item_color"));
        fastUnderline.setVisibility(View.VISIBLE);
        commonUnderline.setVisibility(View.INVISIBLE);
    }
}
