/*
 * Shows three child pages (VIP market, Google card, Google account) in a tabbed pager, using the
 * child fragment manager so the pages belong to this fragment. createView first reads the visit id
 * from the arguments. onViewCreated then finds the pager and the tab strip and builds the tabs,
 * passing that same id down to every child. The arguments must therefore hold "visit_id" before
 * the view is created, and StoreFragment puts it there when it builds its own tabs.
 */
package com.galtenor.kxqp.task.store;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.ui.gaccount.GAccountFragment;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.swipe.SwipeTheme.ResourceHelper;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.task.store.common.PagerSlidingTabStrip;
import com.galtenor.kxqp.task.store.googlecard.GoogleCardFragment;
import com.galtenor.kxqp.task.store.vip.VipMarketFragment;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DiamondStoreFragment extends LazyLoadFragment {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private String visitId;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadVisitId();
        View mainLayout = inflater.inflate(ResourceHelper.getIdOfLayout(getActivity(), "store_fragment_kcoin"), container, false);
        return mainLayout;
    }

    /**
     * Reads the id from the arguments bundle and keeps it in a field so initTabs can hand it on to
     * the child pages.
     */
    protected void loadVisitId() {
        Bundle args = getArguments();
        visitId = args.getString("visit_id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

    }

    private void bindViews(View view) {
        viewPager = (ViewPager) ViewUtils.findView("view_pager", view);
        tabStrip = (PagerSlidingTabStrip) ViewUtils.findView("tab", view);
        initTabs();
    }

    /**
     * The fragments and titles lists are filled in step, so adapter position N returns the N-th
     * page and the N-th title; a new tab must be added to both lists at the same point.
     */
    private void initTabs() {
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();

        // Add VipMarketFragment
        fragments.add(new VipMarketFragment());
        titles.add("VIP");

        // Add GoogleCardFragment
        fragments.add(new GoogleCardFragment());
        titles.add(ResourceHelper.getString(getActivity(), "google_card_name"));

        // Add GAccountFragment
        fragments.add(new GAccountFragment());
        titles.add(ResourceHelper.getString(getActivity(), "google_account"));

        // Set arguments
        final Bundle args = new Bundle();
        args.putString("visit_id", visitId);
        for (Fragment fragment : fragments) {
            fragment.setArguments(args);
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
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
        });
        // With three pages the limit is 2, so every page stays within range of any current page
        // and is kept alive rather than destroyed when scrolled away.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight(1);
        tabStrip.setSelectedBackground(ResourceHelper.getIdOfDrawable(getActivity(), "store_sub_tab_bg_selected"));
        tabStrip.setNormalBackground(ResourceHelper.getIdOfDrawable(getActivity(), "store_sub_tab_bg_normal"));
        // Indicator height, divider colour and underline colour are all 0, so the selected tab is
        // marked only by its drawable background and its white text.
        tabStrip.setIndicatorHeight(0);
        tabStrip.setTextColor(Color.parseColor("#666666"));
        tabStrip.setUnderlineColor(0);
        tabStrip.setTabMarginLeftRight(DensityUtil.dip2px(getActivity(), 1.0F));
        tabStrip.setSelectedTextColor(Color.parseColor("#ffffff"));
        tabStrip.setShouldExpand(true);
        // The strip is bound last, after the adapter is set, so the pager it reads already has its
        // pages and titles.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected boolean loadData() {
        return false;
    }
}
