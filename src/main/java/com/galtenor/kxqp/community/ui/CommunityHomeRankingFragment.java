/*
 * Hosts the ranking screen as a three-page ViewPager2 linked to a sliding tab strip, with the page
 * list built once when data loading first runs. Routing keys can arrive before or after the pager
 * exists: dispatchRoute always records the key in currentType, and setupPages replays it once the
 * adapter is attached. The inner adapter shares the fragment's parallel fragments and titles
 * lists. Page changes are reported to TrackReporter with the selected tab title, and visibility is
 * tracked through a ViewVisibilityTracker bound to the pager.
 */
package com.galtenor.kxqp.community.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.route.RouteHandler;
import com.galtenor.kxqp.community.route.DestinationKeyProvider;
import com.galtenor.kxqp.community.route.RouteRegistry;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.galtenor.kxqp.community.listerner.PickerSelectListener;
import com.galtenor.kxqp.gs.helper.ViewVisibilityTracker;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * 榜单页面
 */
public class CommunityHomeRankingFragment extends BaseTrackFragment
        implements DestinationKeyProvider, RouteHandler {

    private SlidingTabLayout tabLayout;
    private ViewPager2 viewPager;
    private ViewVisibilityTracker pageHelper;

    /**
     * Parallel lists: titles.get(i) is the tab label for fragments.get(i), and both stay null
     * until setupPages builds them, which is also how setupPages detects that it already ran.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    /** 当前选中的榜单类型 */
    private String currentType = "hot";
    /**
     * Created lazily by getTabProvider and only used to answer canHandle.
     */
    private RouteRegistry tabProvider;

    public static CommunityHomeRankingFragment newInstance() {
        CommunityHomeRankingFragment fragment = new CommunityHomeRankingFragment();
        // The numeric visibility type is passed through to BaseTrackFragment unchanged.
        fragment.setVisibleType(3);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_home_ranking, container, false);
        // Views are bound at inflation so that setupPages, reached later through loadData, finds
        // the pager and tab layout already assigned.
        bindViews(view);
        return view;
    }

    protected void bindViews(View view) {
        tabLayout = view.findViewById(R.id.tl_ranking_types);
        viewPager = view.findViewById(R.id.vp_ranking);
        pageHelper = new ViewVisibilityTracker();
        // The tracker is bound to the pager with a supplier that returns 1 on every call, so
        // fillParams in trackParams sees the same value whatever page is shown.
        pageHelper.bindView(viewPager, new Function0<Integer>() {
            @Override
            public Integer invoke() {
                return 1;
            }
        });
    }

    @Override
    protected boolean loadData() {
        setupPages();
        // Every call returns false after setupPages, whether or not pages were just built.
        return false;
    }

    private void setupPages() {
        // Repeated loadData calls reuse the pages built on the first call instead of appending a
        // second set of three.
        if (fragments != null) return;

        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        fragments.add(ArticleCommentRankingFragment.newInstance());
        titles.add("神评榜");
        fragments.add(ArticleRankingFragment.newInstance());
        titles.add("热帖榜");
        fragments.add(CommunityRankingFragment.newGlobalInstance());
        titles.add("大神榜");
        // The adapter is set before the tab layout is linked and before any routing, so the pager
        // already reports three items when either of them reads it.
        viewPager.setAdapter(new RankingPagerAdapter(this));

        tabLayout.setViewPager(viewPager);
        // 切换到当前类型对应的页面
        if (!TextUtils.isEmpty(currentType)) {
            // Replays a key stored by an earlier dispatchRoute call, or the default "hot", without
            // animation; e.g. dispatchRoute("manito") before setup only stored the key, and this
            // call now selects the page whose key matches.
            dispatchRoute(currentType, false);
        }
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The position indexes titles, so this relies on titles staying in the same order
                // as fragments.
                TrackReporter.trackFragmentButton(CommunityHomeRankingFragment.this, titles.get(position));
            }
        });
    }


    // ========== 生命周期 ==========


    @Override
    public void exposure() {
        super.exposure();
        // On each exposure the status bar is reapplied, and a parent fragment that implements
        // PickerSelectListener is notified with -1; any other parent is left alone.
        StatusBarHelper.applyStatusBar(getContext());
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PickerSelectListener) {
            ((PickerSelectListener) parentFragment).onSelect(-1);
        }
    }

    // ========== 路由 ==========

    private RouteRegistry getTabProvider() {
        if (tabProvider == null) {
            tabProvider = new RouteRegistry() {
                @Override
                public void registerRoutes() {
                    // These are the keys of the child pages; canHandle answers true only for these
                    // three, while this fragment's own key is "ranking".
                    destinationKeys.add("ac_ranking");
                    destinationKeys.add("hot");
                    destinationKeys.add("manito");
                }
            };
        }
        return tabProvider;
    }

    @Override
    public void dispatchRoute(String destinationKey, boolean smoothScroll) {
        // The key is stored before the early return, so a route that arrives before the adapter
        // exists is not lost but applied later by setupPages.
        currentType = destinationKey;
        RecyclerView.Adapter<?> adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) return;
        // Any index outside 0 to itemCount - 1, including a negative result for an unknown key,
        // leaves both the tab strip and the pager unchanged.
        int targetIndex = RouteRegistry.findRouteIndex(destinationKey, fragments);
        if (targetIndex >= 0 && targetIndex < adapter.getItemCount()) {
            // The tab strip and the pager are set to the same index so the highlighted tab matches
            // the page shown.
            tabLayout.setCurrentTab(targetIndex);
            viewPager.setCurrentItem(targetIndex, smoothScroll);
        }
    }

    @Override
    public boolean canHandle(String destinationKey) {
        return getTabProvider().hasDestination(destinationKey);
    }

    @Override
    public void trackParams(TrackParams params) {
        params.setTabName("榜单tab");
        // Sets the tab name first, then lets the visibility tracker add its own fields to the same
        // params object.
        pageHelper.fillParams(params);
    }

    @Override
    public String getDestinationKey() {
        return "ranking";
    }

    // ========== 适配器 ==========

    private class RankingPagerAdapter extends FragmentStateAdapter
            implements SlidingTabLayout.TabTitleProvider {

        public RankingPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in setupPages for that position rather than creating a
            // new one, so the pager shows the fragments created there.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
