/*
 * Builds a tabbed pager of ranking lists, one RankingListFragment per game category, with the
 * categories read from two string resource arrays. initView runs in order: it finds the pager and
 * tab views, registers for compliance changes and sets the first visibility, then loadCategories
 * pairs the arrays and setupTabs builds the pages, the pager adapter and the tab strip. The
 * connection listener keeps the root view's visibility in step with ComplianceManager until
 * onDestroyView removes it. getChildLazyFragment exposes the page currently on screen.
 */
package com.galtenor.kxqp.gs.appstore.category.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.bitmap.model.AppCategory;
import com.galtenor.kxqp.bitmap.ui.imp.MyPagerAdapter;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.bitmap.ui.imp.TabController;
import com.galtenor.kxqp.gs.appstore.recommend.base.BasePresenter;
import com.galtenor.kxqp.gs.appstore.recommend.base.ScrollableLazyFragment;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one ranking tab per category from the string arrays. The whole root view is hidden while
 * ComplianceManager reports online features as switched off.
 */
public class CategoryFragment extends ScrollableLazyFragment {
    private ViewPager viewPager;
    private ZmTabLayout tabLayout;
    private ComplianceManager complianceHelper;
    private List<Fragment> pages;
    /**
     * Kept in a field so that onDestroyView can remove this same instance; a new anonymous
     * listener there would not match the registered one.
     */
    private ComplianceManager.ConnectionListener connectionListener = new ComplianceManager.ConnectionListener() {
        @Override
        public void onChanged() {
            updateVisibility();
        }
    };

    public TabController createTabController() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return createTabController();
    }

    private void initCompliance() {
        complianceHelper = ComplianceManager.getInstance(context);
        complianceHelper.addListener(connectionListener);
        // Called once at registration so the view starts in the right state without waiting for
        // the first change event.
        updateVisibility();
    }

    @Override
    protected void initView() {
        viewPager = rootView.findViewById(ResourceHelper.getId(context, "viewPager"));
        tabLayout = rootView.findViewById(ResourceHelper.getId(context, "tabs"));
        // Compliance is set up before the tabs so the root view's visibility is decided first, and
        // onDestroyView relies on complianceHelper having been set here.
        initCompliance();
        initTabs();
        loadCategories();
    }

    @Override
    protected Fragment getChildLazyFragment() {
        // Returns null until setupTabs has filled pages, and also when the pager's index is past
        // the end of the list.
        if (viewPager == null || pages == null || pages.size() == 0) {
            return null;
        }
        int position = viewPager.getCurrentItem();
        if (position >= pages.size()) {
            return null;
        }
        return pages.get(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener stops ComplianceManager from calling updateVisibility on the view
        // of a destroyed fragment.
        complianceHelper.removeListener(connectionListener);
    }

    private void initTabs() {

    }

    private void setupTabs(List<AppCategory> categories) {
        pages = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            AppCategory category = categories.get(i);
            RankingListFragment fragment = new RankingListFragment();
            Bundle bundle = new Bundle();
            // The category id and the source label mainPage are set through a Bundle of arguments,
            // which the framework keeps when the fragment is recreated.
            bundle.putString("category_id", category.id);
            bundle.putString("source_from", "mainPage");
            fragment.setArguments(bundle);
            pages.add(fragment);
            // category.id must parse as an integer; otherwise Integer.valueOf throws
            // NumberFormatException and the tab setup stops.
            ids.add(Integer.valueOf(category.id));
            titles.add(category.categoryName);
        }
        // myPagerAdapter绑定Fragment
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), pages, titles, activity) {
            @Override
            public View getSelectedView(int position, ViewGroup parent, View reuse) {
                if (reuse == null) {
                    reuse = LayoutInflater.from(CategoryFragment.this.context).inflate(ResourceUtil2.getLayoutId(CategoryFragment.this.context, "category_zm_tab_item"), parent, false);
                }
                TextView tv = (TextView) reuse.findViewById(ResourceUtil2.getViewId(CategoryFragment.this.context, "item"));
                tv.setText(getPageTitle(position));
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.setSelected(true);
                Log.d(CategoryFragment.TAG, "getSelectTabView position: " + position);
                return reuse;
            }

            @Override
            public View getUnselectedView(int position, ViewGroup parent, View reuse) {
                if (reuse == null) {
                    reuse = LayoutInflater.from(CategoryFragment.this.context).inflate(ResourceUtil2.getLayoutId(CategoryFragment.this.context, "category_zm_tab_item"), parent, false);
                }
                TextView tv = (TextView) reuse.findViewById(ResourceUtil2.getViewId(CategoryFragment.this.context, "item"));
                tv.setText(getPageTitle(position));
                tv.setSelected(false);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                Log.d(CategoryFragment.TAG, "getUnSelectTabView position: " + position);
                return reuse;
            }
        };
        viewPager.setAdapter(adapter);
        // An offscreen limit of 1 keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager);
        // Only the first category is reported during setup, because it is the tab shown by
        // default; an empty id list skips the report.
        if (ids.size() > 0) {
            // 默认埋点第一个
            StatisticsGS.getInstance().uploadUserAction(context, 95,
                    ids.get(0), 1);
        }
        tabLayout.setOnTabClickListener(new ZmTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                if (position >= 0) {
                    ids.size();
                }
            }
        });
    }

    private void loadCategories() {
        List<AppCategory> categories = new ArrayList<>();
        String[] categoryIds = ResourceUtil2.getStringArray(context, "home_game_category_id");
        String[] categoryTitles = ResourceUtil2.getStringArray(context, "home_game_category_title");
        // Ids and titles are paired by index up to the shorter array: 5 ids and 4 titles give 4
        // tabs, and the fifth id is dropped.
        for (int i = 0; i < Math.min(categoryIds.length, categoryTitles.length); i++) {
            AppCategory category = new AppCategory();
            category.id = categoryIds[i];
            category.categoryName = categoryTitles[i];
            categories.add(category);
        }
        setupTabs(categories);
    }

    @Override
    protected void loadData() {
        // The tabs come from the string arrays, read once in initView; there is nothing to load later.
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId(context, "fragment_home_category");
    }

    private void updateVisibility() {
        rootView.setVisibility(complianceHelper.isFeatureEnabled() ? View.VISIBLE : View.GONE);
    }
}
