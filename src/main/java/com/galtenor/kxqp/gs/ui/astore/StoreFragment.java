/*
 * Hosts the store screen: a search bar above a tab strip and a view pager with three child pages.
 * createView takes a cached view from ViewRepository or inflates the layout, and initViews then
 * binds views by name. The pager is built one second after onViewCreated, and only if the activity
 * still exists. Until then getCurrentChildFragment returns null. Clicks on the search bar are
 * tracked and reported, then open the search screen with a slide-in transition.
 */
package com.galtenor.kxqp.gs.ui.astore;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.gs.appstore.category.ui.CategoryFragment;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.other.SearchBar;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.task.store.common.ScrollableLazyLoadFragment;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店
 */
public class StoreFragment extends ScrollableLazyLoadFragment implements View.OnClickListener {
    private Context context;
    private View rootView;

    private ZmTabLayout tabLayout;
    private ViewPager viewPager;
    private View searchLayout;
    private View statusStub;
    private SearchBar searchBar;

    private List<Fragment> fragments;
    private StorePagerAdapter pagerAdapter;

    @Override
    protected boolean loadData() {
        return false;
    }

    protected void initViews() {
        searchLayout = ViewUtils.findView("search_layout", rootView);
        viewPager = ViewUtils.findView("viewPager", rootView);
        tabLayout = ViewUtils.findView("tabs", rootView);
        statusStub = ViewUtils.findView("status_stub", rootView);
        searchBar = ViewUtils.findView("search_bar", rootView);

        //搜索图标
        searchBar.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup is posted 1000 ms later on the main thread. By then the fragment may be detached
        // or its activity destroyed, hence the guard. isDestroyed exists only from API 17, so
        // older devices rely on the null check alone.
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }

                adjustStatusBarHeight();
                setupViewPager();
            }
        }, 1000);
    }

    /**
     * 获取当前可见的子fragment
     */
    @Override
    protected Fragment getCurrentChildFragment() {
        int currentItem;
        // currentItem is assigned inside the condition. The guard covers both the time before the
        // delayed setup has built the list and a pager index past its end.
        if (viewPager == null || fragments == null || fragments.size() == 0
                || (currentItem = viewPager.getCurrentItem()) >= fragments.size()) {
            return null;
        }
        return fragments.get(currentItem);
    }

    /**
     * 调整状态栏高度
     */
    private void adjustStatusBarHeight() {
        // The stub is resized only while it is visible. Its height becomes the notch-aware status
        // bar height.
        if (statusStub == null || statusStub.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = statusStub.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = SwipeTheme.ResourceHelper.getNotchStatusHeight(context);
            statusStub.setLayoutParams(layoutParams);
        }
    }

    /**
     * 主界面选项卡、fragment
     */
    private void setupViewPager() {
        // Titles are indexed by pager position in StorePagerAdapter. The array's order must match
        // the fragment order below (store, category, ranking), and it needs at least three
        // entries.
        String tabTitles[] = ResourceUtil2.getStringArray(context, "app_store_top_tabs");

        fragments = new ArrayList<>();
        fragments.add(new AbroadStoreFragment());
        fragments.add(new CategoryFragment());
        fragments.add(createRankingFragment());
        pagerAdapter = new StorePagerAdapter(getChildFragmentManager(), fragments, tabTitles, context);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive. With three pages, showing the
        // middle one keeps all three created.
        viewPager.setOffscreenPageLimit(1);

        // The tab strip is attached only after the adapter is set, so it can read page titles and
        // count.
        tabLayout.setViewPager(viewPager);
    }

    /**
     * 创建榜单fragment
     *
     * @return fragment
     */
    private Fragment createRankingFragment() {
        RankingListFragment fragment = new RankingListFragment();
        Bundle bundle = new Bundle();
        // The ranking list receives its category id as the string "2".
        bundle.putString("category_id", String.valueOf(2));
        fragment.setArguments(bundle);
        return fragment;
    }

    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_store");
    }

    public void onSearchClick(View v) {
        if (v == searchBar) {
            BiUploadHelper.getInstance().report(context, 63000, "点击全局搜索", 2);
            // The activity is started before overridePendingTransition, which applies to the
            // transition just started.
            SearchActivityWithDiscover.start(getActivity(), 7);
            int animIn = ResourceUtil2.getAnim(context, "slide_right_in");
            int animOut = ResourceUtil2.getAnim(context, "alpha_out");
            ((Activity) context).overridePendingTransition(animIn, animOut);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Must run first, because getLayoutId, initViews and the click handlers all read context.
        context = getActivity();
        // A prepared view is reused when the repository has one for "fragment_store". Otherwise
        // the layout is inflated, and either way initViews binds the same named views.
        View view = ViewRepository.getInstance(context).getView("fragment_store");
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
        }
        rootView = view;
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Reports the click to Tracker, then lets onSearchClick decide whether it was the search
        // bar.
        onSearchClick(v);
    }


}
