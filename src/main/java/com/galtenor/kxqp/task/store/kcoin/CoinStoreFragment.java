/*
 * Builds a tabbed pager of store categories. Each CategoryItem passed to setData becomes a
 * MarketFragment page, titled after the item and given the item's id and the visit id. The visit
 * id is read from the arguments when the view is created, and the presenter is made in
 * onViewCreated. loadData asks that presenter for categories, so loading relies on the view
 * already existing.
 */
package com.galtenor.kxqp.task.store.kcoin;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.task.model.CategoryItem;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.task.store.common.PagerSlidingTabStrip;
import com.galtenor.kxqp.task.store.market.MarketFragment;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinStoreFragment extends LazyLoadFragment {
    private CoinStorePresenter presenter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private String visitId;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's arguments must be set and must contain visit_id before the view is
        // created.
        readArguments();
        return inflater.inflate(SwipeTheme.ResourceHelper.getIdOfLayout(getActivity(), "store_fragment_kcoin"), container,
                false);
    }

    @Override
    protected boolean loadData() {
        requestData();
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new CoinStorePresenter(this, getActivity());
        bindViews(view);
    }

    protected void readArguments() {
        visitId = getArguments().getString("visit_id");
    }

    private void bindViews(View view) {
        viewPager = ViewUtils.findView("view_pager", view);
        tabStrip = ViewUtils.findView("tab", view);
    }

    private void requestData() {
        presenter.loadCategories(visitId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * fragments and titles are filled in the same loop, so index i in each describes the same
     * page, which getItem and getPageTitle depend on.
     */
    private void setupPages(List<CategoryItem> data) {
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        for (CategoryItem item : data) {
            Fragment fragment = new MarketFragment();
            fragments.add(fragment);
            titles.add(item.title);
            Bundle args = new Bundle();
            args.putString("type_id", item.id);
            args.putString("visit_id", visitId);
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

        // The limit is one less than the page count, so every page stays alive once created; for
        // example, 5 categories give a limit of 4. With 1 or 0 categories the value is 0 or -1,
        // which ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(fragments.size()-1); // 设置viewpager缓存数
        // Colors of 0 hide the divider, indicator and underline, so selection shows only through
        // the background drawables and the white selected text.
        tabStrip.setDividerColor(0);
        tabStrip.setSelectedBackground(SwipeTheme.ResourceHelper.getIdOfDrawable(getActivity(), "store_sub_tab_bg_selected"));
        tabStrip.setNormalBackground(SwipeTheme.ResourceHelper.getIdOfDrawable(getActivity(), "store_sub_tab_bg_normal"));
        tabStrip.setIndicatorHeight(0);
        tabStrip.setTextColor(Color.parseColor("#666666"));
        tabStrip.setUnderlineColor(0);
        tabStrip.setTabMarginLeftRight(DensityUtil.dip2px(getActivity(), 1));
        tabStrip.setSelectedTextColor(Color.parseColor("#ffffff"));
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
    }

    public void setData(List<CategoryItem> items) {
        // items must not be null, because its size is read before the pages are built.
        Log.d("CoinStoreFragment", "CoinStoreFragment/setData:size:" + items.size());
        setupPages(items);
    }
}
