/*
 * Hosts the app store's top-level tabbed pager: a discover page and a category page, plus whatever
 * CommunityHelper.resolveTabs adds to the shared lists. createView takes a preloaded view from
 * ViewRepository or inflates one, initViews binds the widgets, and the tabs and pages are built on
 * the first onVisible after each view creation. Tab switches come from a local broadcast
 * registered in onViewCreated, which looks up a tab by id, and from the discover page's header
 * listener, which goes straight to handleNotification. Visibility changes and refresh requests are
 * passed on to whichever child page the pager currently shows.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.BrowseTracker;
import com.galtenor.kxqp.community.helper.CommunityHelper;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.community.ui.AppRecommendFragment;
import com.galtenor.kxqp.community.widgets.SegmentTabLayout;
import com.galtenor.kxqp.report.StatSender;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.newappstore.adapter.NewStorePagerAdapter;
import com.galtenor.kxqp.gs.newappstore.listener.ActionListener;
import com.galtenor.kxqp.gs.newappstore.listener.ItemClickHandler;
import com.galtenor.kxqp.gs.newappstore.ui.category.CategoryFragment;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 国内外商店界面
 */
public class DomesticAndOverseasStoreFragment extends LazyLoadFragment implements View.OnClickListener, RefreshListener {

    /**
     * Pages in pager order; the adapter, getCurrentFragment, refreshDiscover and
     * handleNotification all index into this list by pager position.
     */
    private List<Fragment> fragments;
    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    private NewStorePagerAdapter pagerAdapter;
    private View statusStub;
    private View searchView;
    private View rootView;
    /**
     * Ids kept parallel to fragments, so an id's index here is its pager position; the broadcast's
     * "secondId" is matched against these.
     */
    private List<String> fragmentIds = new ArrayList<>();
    /**
     * Set in onAttach from the host activity; every later resource lookup, broadcast registration
     * and the Activity cast in onSearchClick depend on it.
     */
    private Context context;

    protected void initViews() {
        View view = rootView;
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabs);
        statusStub = view.findViewById(R.id.status_stub);
        searchView = view.findViewById(R.id.search);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view means new widgets from initViews, so tabs and status bar spacing must be
        // rebuilt on the next onVisible.
        initialized = false;
        // The action is the package name followed by a fixed suffix; registration is undone in
        // onDestroyView, so one receiver is live per view lifetime.
        IntentFilter intentFilter = new IntentFilter(getContext().getPackageName()
                 + "domesticAndOverseasStoreFragment.action.switch.child.fragment");
        LocalBroadcastManager.getInstance(context).registerReceiver(switchReceiver, intentFilter);
    }

    private boolean initialized = false;
    private boolean destroyed = false;

    /**
     * Given to the discover page as its header listener; its intents skip the secondId lookup and
     * go directly to handleNotification.
     */
    private final ActionListener switchListener = new ActionListener() {
        @Override
        public void onAction(Intent intent) {
            handleNotification(intent);
        }
    };

    /**
     * Returns the position of "secondId" in fragmentIds, or -1 when the extra is missing, empty or
     * not listed. Example: ids ["discovery", "category"] and secondId "category" give 1.
     */
    private int findSecondIdIndex(Intent intent) {
        String secondId = intent.getStringExtra("secondId");
        if (TextUtils.isEmpty(secondId)) {
            return -1;
        }
        for (int i = 0, len = fragmentIds.size(); i < len; ++i) {
            if (secondId.equals(fragmentIds.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tab requested before the adapter existed; initTabs applies it instead of its default tab.
     */
    private int pendingTabIndex = -1;
    private final BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An unmatched id leaves the broadcast ignored.
            int index = findSecondIdIndex(intent);
            if (index >= 0) {
                String categoryId = intent.getStringExtra("thirdId");
                // Without an adapter there is no pager to move yet, so only the index is recorded.
                if (pagerAdapter == null) {
                    pendingTabIndex = index;
                    return;
                }
                if (index >= pagerAdapter.getCount()) {
                    return;
                }
                // With a "thirdId", the intent is rewritten into the bundle form
                // handleNotification expects, so the category page is filtered by that id and
                // selected; otherwise the tab at index is selected with a smooth scroll.
                if (!StringUtils.isEmpty(categoryId)) {
                    Bundle gameCompilationBundle = new Bundle();
                    gameCompilationBundle.putString("tag_store_page_fragment_category", "tag_category");
                    gameCompilationBundle.putString("category_id", categoryId);
                    intent.putExtra("notifi_action", gameCompilationBundle);
                    handleNotification(intent);
                } else {
                    tabLayout.setCurrentTab(index);
                    viewPager.setCurrentItem(index, true);
                }
            }
        }
    };

    private ItemClickHandler pageListener = new ItemClickHandler() {
        @Override
        public void onItemClick(int layoutId, int position) {

        }
    };

    @Override
    public void onVisible() {
        super.onVisible();
        LogUtil2.d("DomesticAndOverseasStoreFragment",
                String.format("DomesticAndOverseasStoreFragment/onVisible:thread(%s)",
                        Thread.currentThread().getName()));
        // Setup runs once per view: status bar spacing first, then pages and tabs, so the child
        // lookup below has pages to find.
        if (!initialized) {
            adjustStatusBarHeight();
            initTabs();
            initialized = true;
        }
        // The inherited isVisible flag is passed down; LazyLoadFragment and BaseLazyFragment
        // children each take it through their own method, other page types get nothing.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof LazyLoadFragment) {
            //将父级可见性转发给子页面
            ((LazyLoadFragment) fragment).parentDispatchVisibleToFirstTopChildPage(isVisible);
        } else if (fragment instanceof BaseLazyFragment) {
            ((BaseLazyFragment) fragment).dispatchVisible(isVisible);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        LogUtil2.d("DomesticAndOverseasStoreFragment",
                String.format("DomesticAndOverseasStoreFragment/onInvisible:thread(%s)",
                        Thread.currentThread().getName()));
        // Before initTabs has run, getCurrentFragment returns null and nothing is forwarded.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof LazyLoadFragment) {
            //将父级可见性转发给子页面
            ((LazyLoadFragment) fragment).parentDispatchVisibleToFirstTopChildPage(isVisible);
        } else if (fragment instanceof BaseLazyFragment) {
            ((BaseLazyFragment) fragment).dispatchVisible(isVisible);
        }
    }

    private Fragment getCurrentFragment() {
        // Returns null when the pager or page list isn't built or is empty, or when the pager's
        // current item lies past the list end.
        if (null == viewPager || null == fragments || fragments.size() == 0) {
            return null;
        }
        int currPageIndex = viewPager.getCurrentItem();
        if (currPageIndex >= fragments.size()) {
            return null;
        }
        return fragments.get(currPageIndex);
    }

    private void adjustStatusBarHeight() {
        // Only a visible stub with layout params is resized, to the notch-aware status bar height
        // from SwipeResourceUtil.
        if (statusStub == null || statusStub.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = statusStub.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = SwipeResourceUtil.getNotchStatusHeight(context);
            statusStub.setLayoutParams(layoutParams);
        }
    }

    private void initTabs() {
        // Tab titles come from a string array resource looked up by name; the two built-in pages
        // are added at positions 0 and 1 with ids "discovery" and "category".
        String[] des = ResourceUtil2.getStringArray(context, "domestic_and_overseas_app_store_top_tabs");
        fragments = new ArrayList<>();
        ArrayList<String> fragmentTitles = new ArrayList<>();
        for (int i = 0; i < des.length; ++i) {
            fragmentTitles.add(des[i]);
        }
        DiscoverFragment DiscoverFragment = new DiscoverFragment();
        DiscoverFragment.setHeaderListener(switchListener);
        DiscoverFragment.setBannerListener(pageListener);
        Bundle bundle = new Bundle();
        bundle.putString("key_current_page_first_des", "商店页发现页");
        DiscoverFragment.setArguments(bundle);
        fragments.add(DiscoverFragment);
        fragmentIds.add("discovery");

        final CategoryFragment CategoryFragment = new CategoryFragment();
        bundle = new Bundle();
        bundle.putString("key_current_page_first_des", "");
        CategoryFragment.setArguments(bundle);
        fragments.add(CategoryFragment);
        fragmentIds.add("category");

        // resolveTabs gets all three lists and may change them; its boolean result makes the
        // category page (index 1) the starting tab when no pending index exists.
        boolean mExosed = CommunityHelper.resolveTabs(fragments, fragmentIds, fragmentTitles);

        pagerAdapter = new NewStorePagerAdapter(getChildFragmentManager(), fragments, fragmentTitles, context);
        viewPager.setAdapter(pagerAdapter);

        // Tapping a tab moves the pager, then uploads banner exposure if the discover page was
        // chosen, or records a browse with the inherited mPageDes for an AppRecommendFragment.
        tabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                if (position >= 0 && fragments != null && position < fragments.size()) {
                    Fragment fragment = fragments.get(position);
                    if (fragment instanceof DiscoverFragment) {
                        refreshDiscover();
                    } else if (fragment instanceof AppRecommendFragment) {
                        BrowseTracker.trackBrowse("", mPageDes);
                    }
                }
            }

        });

        // A pending broadcast request wins over the resolveTabs default; both jump without
        // animation.
        if (pendingTabIndex != -1) {
            tabLayout.setCurrentTab(pendingTabIndex);
            viewPager.setCurrentItem(pendingTabIndex, false);
        } else if (mExosed) {
            tabLayout.setCurrentTab(1);
            viewPager.setCurrentItem(1, false);
        }
        // A limit of size minus one keeps every page alive, e.g. 3 pages give a limit of 2, so
        // switching tabs doesn't destroy and rebuild child views.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabLayout.setTabData(fragmentTitles);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes the pager.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }

    /**
     * 处理返回键：不在第一页时回到第一页
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back on any page but the first returns to page 0 and reports the key as consumed;
        // otherwise, or after onDestroy, it returns false so the caller handles it.
        boolean result = false;
        if (destroyed) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (viewPager != null && viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, true);
                    return true;
                }
                break;
        }
        return result;
    }

    protected int getLayoutId() {
        // The layout is resolved by resource name through ResourceUtil2, and the same name keys
        // the preloaded view in createView.
        return ResourceUtil2.getLayoutId(context, "domestic_and_overseas_store_fragment");
    }

    public void onSearchClick(View view) {
        // Only clicks on the search view act: a statistics event is reported, the search screen
        // starts, and a slide-in/fade-out transition is set.
        if (view == searchView) {
            StatisticsManager2.getInstance().reportEvent(context, 63000, "", 2);
            SearchActivityWithDiscover.start(getActivity(), 6);
            ((Activity) context).overridePendingTransition(ResourceUtil2.getAnimId(context, "slide_right_in"),
                    ResourceUtil2.getAnimId(context, "alpha_out"));
        }
    }

    @Override
    protected boolean loadData() {
        // Only sends statistics; pages are built in onVisible, not here.
        StatSender.sendStat();
        return false;
    }

    public DomesticAndOverseasStoreFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //添加预加载
        View temp = ViewRepository.getInstance(context).getView("domestic_and_overseas_store_fragment");
        if (temp == null) {
            temp = inflater.inflate(getLayoutId(), container, false);
        }
        rootView = temp;
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(switchReceiver);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes handleKeyDown refuse further back-key handling.
        destroyed = true;
    }

    @Override
    public void onClick(View v) {
        // The click is passed to Tracker before being handled.
        Tracker.onClick(v);
        onSearchClick(v);
    }

    public void refreshDiscover() {
        if (viewPager == null || fragments == null || fragments.size() <= 0) {
            return;
        }
        int curPosition = viewPager.getCurrentItem();
        // Banner exposure is uploaded only when the current page is the discover page.
        Fragment fragment = fragments.get(curPosition);
        if (fragment != null && fragment instanceof DiscoverFragment) {
            ((DiscoverFragment) fragment).uploadBannerExposure();
        }
    }

    /**
     * Handles two intent forms. With a "notifi_action" bundle holding a non-empty tab tag, the
     * first CategoryFragment is filtered by "category_id" and selected; the tag is checked only
     * for being non-empty. Without the bundle, "key_tab" equal to 1 selects the first
     * AppRecommendFragment and any other value does nothing.
     */
    private void handleNotification(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle gameCompilationBundle = intent.getBundleExtra("notifi_action");
        if (gameCompilationBundle != null) {
            String tabTag = gameCompilationBundle.getString("tag_store_page_fragment_category");
            LogUtil2.d("DomesticAndOverseasStoreFragment", "jumpToTargetPage tab:" + tabTag);
            if (StringUtils.isEmpty(tabTag) || ListUtil.isEmpty(fragments)) {
                return;
            }
            int count = fragments.size();
            PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
            // Pager positions equal list indexes only while the adapter's count matches the page
            // list, so a mismatch aborts.
            if (adapter == null || count != adapter.getCount()) {
                return;
            }

            for (int i = 0; i < count; i++) {
                Fragment fragment = fragments.get(i);
                boolean find = false;
                if (fragment instanceof CategoryFragment) {
                    find = true;
                    String categoryId = gameCompilationBundle
                            .getString("category_id");
                    ((CategoryFragment) fragment).filterCategory(categoryId);
                }
                if (find) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        } else {
            int targetTab = intent.getIntExtra("key_tab", -1);
            if (targetTab == 1) {
                int count = fragments.size();
                for (int i = 0; i < count; i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof AppRecommendFragment) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
            }
        }
    }


    @Override
    public void onRefresh2() {
        // Refresh goes only to the current page, and only if it implements RefreshListener; the
        // index must lie within both the adapter's count and the page list.
        if (viewPager == null) return;
        int index = viewPager.getCurrentItem();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null || index < 0 || index >= adapter.getCount() || null == fragments || index >= fragments.size()) return;

        Fragment fragment = fragments.get(index);
        if (fragment instanceof RefreshListener) {
            ((RefreshListener) fragment).onRefresh2();
        }
    }
}
