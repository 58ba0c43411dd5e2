/*
 * Shows app categories as a vertical tab list paired with a view pager that holds one child page
 * per category, where tab position and page index line up. Loading starts in onViewCreated, which
 * calls loadData so the presenter fetches categories. The presenter reports back through
 * onCategoriesLoaded, which builds the tabs and then the pages from the same list. Tab clicks and
 * outside jump requests both end in updateTab, which moves the selection mark and the pager
 * together. A jump that arrives before the pages exist is held in pendingJump and runs at the end
 * of setupPages.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategoryBean;
import com.galtenor.kxqp.gs.newappstore.adapter.TabAdapter;
import com.galtenor.kxqp.gs.newappstore.contract.CategoryContract;
import com.galtenor.kxqp.gs.newappstore.presenter.CategoryPresenterImpl;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.gaccount.receive.ProgressLoadingHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.tab.MainViewPager;
import com.galtenor.kxqp.bitmap.ui.imp.rank.RankFragment;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import java.util.ArrayList;
import java.util.List;

public class NewCategoryFragment extends BaseLazyFragment implements CategoryContract.CategoryView {
    private RecyclerView categoryRecycler;
    private MainViewPager pager;
    private LinearLayout tabContainer;
    private TabAdapter tabAdapter;
    private List<Fragment> fragments;
    /**
     * Jump waiting for pages to exist; set by jumpToCategory and cleared once run or when the view
     * is destroyed.
     */
    JumpToCategoryTask pendingJump;
    private UiCallback emptyView;
    /**
     * Passed to the presenter on each load and checked before any result is applied to the views;
     * onViewCreated sets it to true before the first load.
     */
    private boolean needsLoad = true;
    /**
     * Holds the layout resource id looked up for "item_category_tab_select", and is copied into
     * every loaded bean's selectLayoutId.
     */
    private int selectedTabIndex;
    private ComplianceManager networkMonitor;
    /**
     * Whenever the compliance state changes, the retry text on the empty view is refreshed so it
     * matches the current mode.
     */
    private ComplianceManager.ConnectionListener networkListener = new ComplianceManager.ConnectionListener() {
        @Override
        public void onStateChanged() {
            updateEmptyText();
        }
    };

    public BasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected void setupView() {
        // Resolved before any data arrives, because onCategoriesLoaded stamps this id onto each
        // category bean.
        selectedTabIndex = ResourceUtil2.getLayoutId(context, "item_category_tab_select");
        tabContainer = (LinearLayout) findViewByName("ll_view");
        categoryRecycler = (RecyclerView) findViewByName("recycler_view");
        pager = (MainViewPager) findViewByName("view_pager");
        pager.setNoFocus(true);
        // The adapter starts with no data; rows appear only after initTabs passes it the loaded
        // list.
        tabAdapter = new TabAdapter(context, null);
        categoryRecycler.setLayoutManager(new WrapLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        tabAdapter.setLoadMoreEnabled(false);
        tabAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                LogUtil.d("NewCategoryFragment", "position：" + position);
                if (object != null && object instanceof AppCategoryBean) {
                    LogUtil.d("NewCategoryFragment", "2 position：" + position);
                    AppCategoryBean appCategoryBean = (AppCategoryBean) object;
                    // The row position doubles as the pager index, since setupPages creates one
                    // page per category in list order.
                    updateTab(appCategoryBean, position);
                    BiUploadHelper.getInstance().reportClickSimple(mPageDes.firstPage, null, "主页", appCategoryBean.name, "去" + appCategoryBean.name + "列表");
                }
            }
        });
        categoryRecycler.setAdapter(tabAdapter);
        emptyView = new ProgressLoadingHelper(context);
        // The loading helper is attached to the tab container's parent so that loading and error
        // states are shown in place of the tab container.
        emptyView.attachView((ViewGroup) tabContainer.getParent(), tabContainer);
        emptyView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The retry action runs the same load as the first one, with the current needsLoad
                // value.
                loadData();
            }
        });
        // Registering here, after emptyView exists, lets updateEmptyText set the retry text at
        // once instead of returning early.
        registerNetworkListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.needsLoad = true;
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "new_store_category_fragment");
    }

    public CategoryContract.CategoryPresenter createPresenter() {
        return new CategoryPresenterImpl(context, NewCategoryFragment.this);
    }

    @Override
    public void showLoading() {
        emptyView.showToast(null);
    }

    @Override
    public void onCategoriesLoaded(List<AppCategoryBean> categories, boolean success) {
        // On success with an empty or null list, the loading state is cleared but no tabs or pages
        // are built. On failure, the error text depends on whether compliance mode is on.
        if (success) {
            if (needsLoad) {
                emptyView.onSuccess();
                if (!ListUtil.isEmpty(categories)) {
                    for (AppCategoryBean appCategory : categories) {
                        appCategory.selectLayoutId = selectedTabIndex;
                        LogUtil.d("NewCategoryFragment","appCategory："+appCategory);
                    }
                    // Tabs are set before pages, so that when setupPages runs a pending jump, the
                    // tab list it checks already holds every category.
                    initTabs(categories);
                    setupPages(categories);
                }
            }
        } else {
            if (needsLoad) {
                emptyView.showError(networkMonitor.isComplianceMode() ?
                        context.getString(R.string.compliance_content_notice_text) :
                        context.getString(R.string.recommend_nodata_try));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is removed and the presenter is released here because the view that their
        // callbacks would touch is gone. Dropping pendingJump stops a queued jump from running
        // against a later view.
        super.onDestroyView();
        if (networkMonitor != null) {
            networkMonitor.removeListener(networkListener);
        }
        if (presenter != null) {
            ((CategoryContract.CategoryPresenter) presenter).release();
            presenter = null;
        }
        pendingJump = null;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        BiUploadHelper.getInstance().reportPageEnter(mPageDes);
        // Reports the page-enter analytics event every time the fragment becomes visible, not only
        // the first time.
        trackEnterCategory();
        // Only the page currently shown in the pager is told about the visibility change; other
        // cached pages are not notified.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof LazyLoadFragment) {
            ((LazyLoadFragment) currentFragment).parentDispatchVisibleToFirstTopChildPage(visible);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof LazyLoadFragment) {
            ((LazyLoadFragment) currentFragment).parentDispatchVisibleToFirstTopChildPage(visible);
        }
    }

    private Fragment getCurrentFragment() {
        if (pager != null && fragments != null && fragments.size() != 0) {
            int currentItem = pager.getCurrentItem();
            // Guards the case where the pager's index runs past the list, for example after the
            // list was rebuilt smaller; null is returned rather than throwing.
            if (currentItem >= fragments.size()) return null;
            return fragments.get(currentItem);
        }
        return null;
    }

    private void trackEnterCategory() {
        StatisticsManager2.getInstance().report(context, 117000, "进入分类");
    }

    private void setupPages(List<AppCategoryBean> categories) {
        fragments = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            AppCategoryBean categoryBean = categories.get(i);
            // The choice between a rank page and an app list page is made once per category but
            // gives the same answer for each one. Either way, the page gets "category_id" in its
            // arguments, which JumpToCategoryTask later matches.
            if (GSUtil.useCategoryRank(context)) {
                RankFragment categoryRankFragment = new RankFragment();
                Bundle ranBundle = new Bundle();
                ranBundle.putString("category_id", categoryBean.id);
                categoryRankFragment.setArguments(ranBundle);
                fragments.add(categoryRankFragment);
            } else {
                NewStoreAPPListFragment accountManagerHomeFragment = new NewStoreAPPListFragment();
                Bundle b = new Bundle();
                b.putString("category_id", categoryBean.id);
                Log.d("NewCategoryFragment", "setView mPageDes: " + mPageDes);
                b.putString("key_current_page_first_des", mPageDes.firstPage);
                b.putString("key_current_page_second_des", "商店页分类页_" + categoryBean.name);
                // Defaults to url_type 5; when the category A/B test is on, it is overwritten with
                // 10 and the category name is added as "category_sub_id".
                b.putInt("url_type", 5);
                LogUtil.d("NewCategoryFragment", "mCategoryId:" + categoryBean);
                if (AbTestConfig.isCategoryTestEnabled()) {
                    b.putInt("url_type", 10);
                    b.putString("category_sub_id", categoryBean.name);
                }
                b.putString("source_from", "fromCategory");

                accountManagerHomeFragment.setArguments(b);
                fragments.add(accountManagerHomeFragment);

            }
        }
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // Keeps one neighbouring page on each side alive, so switching between nearby categories
        // does not rebuild those pages.
        pager.setOffscreenPageLimit(1);
        pager.setCurrentItem(0);
        // A jump requested before the categories loaded is run only now, after the adapter is set
        // and page 0 is selected, so its pager move is not overridden by setCurrentItem(0).
        if (pendingJump != null) {
            pendingJump.run();
            pendingJump = null;
        }
    }

    private void initTabs(List<AppCategoryBean> categories) {
        // Precondition: the list is non-empty, because the only caller checks ListUtil.isEmpty
        // first. The first tab starts selected to match pager page 0.
        categories.get(0).selected = true;
        tabAdapter.setData(categories);
    }

    public void loadData() {
        ((CategoryContract.CategoryPresenter) presenter).loadCategories(needsLoad);
    }

    /**
     * 外部打开页面
     *
     * @param intent 跳转intent
     */
    public void jumpToCategory(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only an intent carrying a "notifi_action" bundle triggers a jump; a null intent or a
        // missing bundle does nothing.
        Bundle bundle = intent.getBundleExtra("notifi_action");
        if (bundle != null) {
            String categoryIdFrom = bundle.getString("category_id");
            LogUtil.d("NewCategoryFragment", "jumpToTargetPage categoryIdFrom:" + categoryIdFrom);
            pendingJump = new JumpToCategoryTask(categoryIdFrom);
            // If the pages already exist, the jump runs at once. Otherwise it stays in pendingJump
            // and setupPages runs it after building the pages.
            if (!ListUtil.isEmpty(fragments)) {
                pendingJump.run();
                pendingJump = null;
            }
        }
    }

    private void updateTab(AppCategoryBean tab, int position) {
        LogUtil.d("NewCategoryFragment", "updateTab  position：" + position);
        List<AppCategoryBean> tabList = tabAdapter.getData();
        AppCategoryBean current = null;
        int currentPotion = -1;
        // Finds the first tab marked selected; if none is marked, currentPotion stays -1 and
        // nothing changes.
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).selected) {
                current = tabList.get(i);
                currentPotion = i;
                break;
            }
        }
        LogUtil.d("NewCategoryFragment", "updateTab current：" + currentPotion);

        // Clicking the tab that is already selected does nothing. For example, with tab 0 selected
        // and tab 2 clicked, bean 0 is cleared, row 0 is redrawn, bean 2 is marked, row 2 is
        // redrawn, and the pager moves to page 2.
        if (currentPotion < 0 || currentPotion == position) {
            return;
        }
        current.selected = false;
        tabAdapter.update(currentPotion);
        if (!tab.selected) {
            tab.selected = true;
            tabAdapter.update(position);
            pager.setCurrentItem(position);
        }

    }


    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public CategoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for any position at or beyond the list size, including when the list is
            // null or empty.
            if (fragments != null && fragments.size() > 0 && fragments.size() > position) {
                return fragments.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Reports zero pages when the list is null or empty, so the pager shows nothing before
            // categories load.
            if (fragments != null && fragments.size() > 0) {
                return fragments.size();
            }
            return 0;
        }
    }

    // 切换到分类id对应的页面和标签
    private class JumpToCategoryTask implements Runnable {
        String categoryId;

        public JumpToCategoryTask(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(categoryId)) {
                Log.d("NewCategoryFragment", "jumpToTargetPage failed categoryId is empty");
                return;
            }
            // Matches the requested id against each page's "category_id" argument and stops at the
            // first match. If no page matches, the task ends with no change.
            for (int index = 0; index < fragments.size(); index++) {
                Fragment fragment = fragments.get(index);
                Bundle homeFragmentBundle = fragment.getArguments();
                if (homeFragmentBundle == null) {
                    continue;
                }
                String categoryIdStr = homeFragmentBundle.getString("category_id");
                LogUtil.d("NewCategoryFragment", "jumpToTargetPage categoryIdFrom:" + categoryId + " category_id:" + categoryIdStr);
                if (TextUtils.isEmpty(categoryIdStr) || !TextUtils.equals(categoryIdStr, categoryId)) {
                    continue;
                }
                // index + 1 > count is the same as index >= count. The jump is abandoned if the
                // matched index falls outside either the pager adapter or the tab list.
                if (pager == null || pager.getAdapter() == null
                        || index + 1 > pager.getAdapter().getCount()
                        || tabAdapter == null || tabAdapter.getData() == null || index + 1 > tabAdapter.getData().size()) {
                    return;
                }

                // updateTab moves the pager only when the selection changes, so the explicit
                // setCurrentItem also covers a target tab that was already selected.
                updateTab((AppCategoryBean) tabAdapter.getItem(index), index);
                pager.setCurrentItem(index);
                if (AbTestConfig.isCategoryTestEnabled() && categoryRecycler != null) {
                    // Scrolling the tab list to the target row happens only in the A/B test
                    // variant.
                    categoryRecycler.scrollToPosition(index);
                }
                return;
            }
        }
    }

    private void registerNetworkListener() {
        networkMonitor = ComplianceManager.getInstance(context);
        networkMonitor.addListener(networkListener);
        updateEmptyText();
    }

    private void updateEmptyText() {
        // Returns early if called before setupView creates emptyView or when no context is
        // present. The text shown depends on whether compliance mode is on.
        if (emptyView == null || context == null) return;
        ((ProgressLoadingHelper) emptyView).setRetryText(networkMonitor.isComplianceMode() ?
                context.getString(R.string.compliance_content_notice_text) :
                context.getString(R.string.recommend_nodata_try));
    }
}
