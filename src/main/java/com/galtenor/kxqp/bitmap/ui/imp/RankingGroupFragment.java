/*
 * Shows ranking categories as tabs over a ViewPager2, with one RankFragment page per category.
 * createView sets the context and presenter and supplies the root view; onViewCreated then binds
 * the views, the compliance switch listener and the page-update broadcast receiver, so createView
 * must run first. The first time the fragment becomes visible it asks the presenter to load, and
 * the presenter's result arrives in onCategoriesLoaded, which builds the pages, while showRetry
 * and the retry button cover failure and being offline. Broadcasts and activity results that carry
 * a category id move the pager or the tab to that category.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.model.AppCategory;
import com.galtenor.kxqp.bitmap.ui.imp.rank.RankFragment;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.report.ConfigSender;
import com.galtenor.kxqp.gs.helper.GuideFlags;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout2;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜fragment
 */
public class RankingGroupFragment extends LazyLoadFragment implements View.OnClickListener, Callbacks.Predicate2, RefreshListener {
    private Context mContext;
    private ViewPager2 viewPager;
    private RankingGroupPresenter mPresenter;
    private ZmTabLayout2 tabLayout;
    private TextView tryButton;
    private View progressBar;
    private MyPagerAdapter2 pagerAdapter;
    private SearchBannerHolder listPresenter;
    /**
     * titles, fragments and categoryIds are parallel lists: index i of each refers to the same
     * category, and bindCategories rebuilds them together.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private MyReceiver receiver = new MyReceiver();
    private List<Integer> categoryIds = new ArrayList<>();
    /**
     * True only while the pager is not being scrolled; child pages read it through test().
     */
    private boolean pageVisible = true;
    /**
     * Times of the last two clicks seen by onClick, oldest first.
     */
    private long[] mDebounceTimes = new long[2];
    private View rootView;
    private SwitchConfig complianceManager;
    /**
     * Guards the first load in onVisible; it is reset with each new view, so a recreated view
     * loads again.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigSender.sendConfig();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dataLoaded = false;
        viewPager = view.findViewById(R.id.viewPager);
        addPageChangeListener();
        tabLayout = view.findViewById(R.id.tabs);
        progressBar = view.findViewById(R.id.progress_bar);
        tryButton = view.findViewById(R.id.tv_try);
        tryButton.setOnClickListener(this);
        View statusStub = view.findViewById(R.id.status_stub);
        // The status bar placeholder gets the notch-aware status bar height so the content starts
        // below it.
        statusStub.getLayoutParams().height = SwipeResourceUtil.getNotchStatusHeight(view.getContext());
        // Uses rootView set in createView; refreshNotice needs this holder and complianceManager,
        // and both are set here before onActivityCreated calls it.
        listPresenter = new SearchBannerHolder(getActivity(), getPageDes(), rootView);

        bindComplianceListener();
        registerUpdateReceiver();
    }

    private void addPageChangeListener() {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Any dragging or settling makes pageVisible false until scrolling is idle again.
                pageVisible = state == ViewPager2.SCROLL_STATE_IDLE;
            }
        });
    }

    /**
     * Hides the retry button and shows progress; the load itself is skipped once the presenter has
     * been released.
     */
    private void retryLoad() {
        tryButton.setVisibility(View.GONE);
        showProgress();
        if (mPresenter != null) {
            mPresenter.loadData();
        }
    }

    private void registerUpdateReceiver() {
        String pkgName = mContext.getPackageName();
        IntentFilter intentFilter = new IntentFilter();
        // The action is the app's package name plus ".action.update.page", and MyReceiver matches
        // it again.
        intentFilter.addAction(pkgName + ".action.update.page");
        mContext.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        LogUtil2.d("RankingGroupFragment", String.format("onVisible : thread(%s)", Thread.currentThread().getName()));
        // Runs the first load once per view: with no context it still tries, and offline it shows
        // the retry button instead. dataLoaded is set either way, so after an offline start only
        // the retry button loads.
        if (!dataLoaded) {
            if (mContext == null || NetworkStateUtils.isNetworkConnected(mContext)) {
                retryLoad();
            } else {
                hideProgress();
                tryButton.setVisibility(View.VISIBLE);
            }
            dataLoaded = true;
        }
        Fragment fragment = getCurrentFragment();
        // Passes this fragment's visibility on to the selected child page so the child's
        // visibility follows the parent.
        if (fragment instanceof LazyLoadFragment) {
            ((LazyLoadFragment) fragment).parentDispatchVisibleToFirstTopChildPage(isVisible);
        }
        if (listPresenter != null) {
            listPresenter.showBanner();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        LogUtil2.d("RankingGroupFragment", String.format("onInvisible:thread(%s)", Thread.currentThread().getName()));
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof LazyLoadFragment) {
            ((LazyLoadFragment) fragment).parentDispatchVisibleToFirstTopChildPage(isVisible);
        }
        if (listPresenter != null) {
            listPresenter.hideBanner();
        }
    }

    /**
     * Null when no pages are bound or the pager position is past the end of the page list.
     */
    protected Fragment getCurrentFragment() {
        if (viewPager == null || fragments == null || fragments.size() == 0) {
            return null;
        }
        int pos = viewPager.getCurrentItem();
        return pos < fragments.size() ? fragments.get(pos) : null;
    }

    @Override
    public void onDestroyView() {
        // The receiver registered in onViewCreated is removed here, before super, through the same
        // context.
        mContext.unregisterReceiver(receiver);
        super.onDestroyView();
        Log.d("RankingGroupFragment", "RankingGroupFragment/onDestroyView:");
        complianceManager.removeSwitchListener(complianceListener);
        // Released and nulled so that later retryLoad calls skip loading.
        mPresenter.release();
        mPresenter = null;
    }

    private void bindCategories(List<AppCategory> categories) {
        // Each category becomes a new RankFragment that uses this fragment as its state checker
        // and gets the category's id and name as arguments.
        fragments.clear();
        categoryIds.clear();
        titles.clear();
        for (int i = 0; i < categories.size(); i++) {
            AppCategory category = categories.get(i);
            RankFragment fragment = new RankFragment();
            fragment.setPosition(2);
            fragment.setStateChecker(this);
            fragment.setVisibleType(3);
            Bundle bundle = new Bundle();
            bundle.putString("category_id", category.id);
            bundle.putString("category_name", category.categoryName);
            bundle.putString("key_current_page_first_des", "排行榜页");
            bundle.putString("key_current_page_second_des", "排行榜页" + "_" + category.categoryName);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            // The category id must be a decimal integer string; otherwise Integer.valueOf throws
            // and binding stops.
            categoryIds.add(Integer.valueOf(category.id));
            String name = category.categoryName;
            titles.add(name);
        }


        pagerAdapter = new MyPagerAdapter2(getActivity(), fragments, titles);
        pagerAdapter.setOnTabSelectedListener(new MyPagerAdapter2.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // The bounds check ignores positions outside the bound categories; the report uses
                // event 113000 with the category's id and name.
                if (position >= 0 && position < categoryIds.size()) {
                    int categoryId = categoryIds.get(position);

                    StatisticsManager2.getInstance().reportEvent(mContext, 113000, categoryId, "排行榜点击-" + categories.get(position).categoryName);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Only one neighbouring page on each side is kept, and below this the pager's inner
        // RecyclerView also caches one view.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager);
        if (viewPager.getChildCount() > 0) {
            View child = viewPager.getChildAt(0);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).setItemViewCacheSize(1);
            }
        }
        tabLayout.setOnTabClickListener(new ZmTabLayout2.OnTabClickListener() {
            @Override
            public void onTabClick(View view, int position) {
                if (position >= 0 && position < categories.size()) {
                    // Tab-click statistics run only when the guide flag enables them, and only
                    // category id 4 reports a count event.
                    if (GuideFlags.statisticsEnabled) {
                        int id = categoryIds.get(position);
                        Log.d("RankingGroupFragment", "onTabClick index : " + position + " id : " + id);
                        if (id == 4) {
                            StatisticsManager2.getInstance().reportEventCount(mContext, 70000, "市场推广应用曝光量", 2);
                        }
                    }
                }
            }
        });
        // Syncs the tab cursor to the pager's current page after the adapter is set.
        tabLayout.setInitialPosition(viewPager.getCurrentItem());
    }

    protected int getLayoutResId() {
        return R.layout.ranking_group_fragment;
    }

    public RankingGroupPresenter createPresenter() {
        return new RankingGroupPresenter(this, getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 with a non-negative rankId moves the tab cursor; the loop has no
        // break, so when ids repeat the last matching tab wins.
        if (resultCode == 200 && data != null) {
            int curId = data.getIntExtra("rankId", -1);
            if (curId < 0) {
                return;
            }
            int size = categoryIds.size();
            for (int i = 0; i < size; i++) {
                Integer id = categoryIds.get(i);
                if (id == curId) {
                    Log.d("RankingGroupFragment", "cateId: " + id + " index:" + i);
                    tabLayout.moveCursor(i);
                }
            }
        }
    }

    public void onRetryClick(View view) {
        if (view.getId() == R.id.tv_try) {
            Context context = getActivity();
            if (NetworkStateUtils.isNetworkConnected(context)) {
                retryLoad();
            } else {
                Toast.makeText(context, context.getString(R.string.net_unusable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onCategoriesLoaded(List<AppCategory> categories) {
        Activity activity = getActivity();
        // Results that arrive after the activity is gone are dropped so that no views are touched.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        hideProgress();
        bindCategories(categories);
    }

    public void showRetry() {
        hideProgress();
        tryButton.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected boolean loadData() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so listPresenter, complianceManager and tryButton already
        // exist.
        refreshNotice();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mPresenter = createPresenter();

        // A view already stored in ViewRepository under this key is reused, and inflation is the
        // fallback when none is stored.
        rootView = ViewRepository.getInstance(mContext).getView("ranking_group_fragment");
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }
        return rootView;

    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.d("RankingGroupFragment", "onReceive action : " + action);
            String pkgName = context.getPackageName();
            // Only the update-page action switches the page.
            if ((pkgName + ".action.update.page").equals(action)) {
                onUpdatePage(intent);
            }
        }
    }

    private SwitchConfig.SwitchChangeListener complianceListener = new SwitchConfig.SwitchChangeListener() {
        @Override
        public void onSwitchChanged() {
            refreshNotice();
        }
    };

    private void bindComplianceListener() {
        complianceManager = SwitchConfig.getInstance(mContext);
        complianceManager.addSwitchListener(complianceListener);
    }

    private void refreshNotice() {
        // The banner shows only while the switcher is enabled; the retry button shows the
        // compliance notice text when that notice is on, and the no-data text otherwise.
        listPresenter.setBannerVisible(complianceManager.isSwitcherEnabled());
        int activeRes = complianceManager.isComplianceNoticeEnabled() ? R.string.compliance_content_notice_text : R.string.nodata_try;
        tryButton.setText(activeRes);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Shifts the older time out and stores now as the newest. A click goes through only when
        // the two newest times are 300 ms or more apart: clicks at 1000 and 1200 ms differ by 200,
        // so the second one is blocked with a toast. A blocked click is still recorded, so a third
        // click at 1400 is blocked too. The first click is compared against 0 and passes.
        System.arraycopy(mDebounceTimes, 1, mDebounceTimes, 0, mDebounceTimes.length - 1);
        mDebounceTimes[mDebounceTimes.length - 1] = System.currentTimeMillis();
        boolean last = mDebounceTimes[mDebounceTimes.length - 1] - mDebounceTimes[0] < 300;
        if (last) {
            Toast.makeText(mContext, "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        }
        onRetryClick(view);
    }

    @Override
    public boolean test() {
        return pageVisible;
    }

    @Override
    public void onRefresh2() {
        // Scrolls the selected category's list back to position 0 when a refresh is asked for.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof RankFragment) {
            ((RankFragment) fragment).scrollAdapterTo(0);
        }
    }

    private void onUpdatePage(Intent intent) {
        // Ignored until categories are bound and the pager has an adapter; a missing or unknown
        // secondId gives -1 and is ignored too.
        if (ListUtil.isEmpty(fragments) || viewPager == null) {
            return;
        }
        if (viewPager.getAdapter() == null) {
            return;
        }
        int index = findCategoryIndex(intent);

        if (index < 0 || index >= categoryIds.size()) {
            return;
        }
        viewPager.setCurrentItem(index);
    }

    private int findCategoryIndex(Intent intent) {
        // Compares the secondId text with each category id's decimal form and returns the first
        // match, so "12" finds id 12 while "012" or " 12" find nothing.
        String id = intent.getStringExtra("secondId");
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        int size = categoryIds.size();
        int page = -1;
        for (int i = 0; i < size; i++) {
            Integer integer = categoryIds.get(i);
            if (integer != null && id.equals(integer.toString())) {
                page = i;
                break;
            }
        }
        return page;
    }

}
