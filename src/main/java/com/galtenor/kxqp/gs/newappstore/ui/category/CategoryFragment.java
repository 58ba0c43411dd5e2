/*
 * A store category page: CategoryTabPresenter drives a sidebar RecyclerView and calls back into
 * this fragment when a tab is selected or its content changes. On the first selection the fragment
 * adds one CategoryListFragment to the content container. Each later selection reuses that child
 * by changing its category and reloading it. Lifecycle and lazy-load visibility changes are
 * forwarded to the child, and the error view's retry button asks the presenter to load again.
 */
package com.galtenor.kxqp.gs.newappstore.ui.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.newappstore.ui.category.list.CategoryListFragment;
import com.galtenor.kxqp.gs.newappstore.ui.category.tab.CategoryTabPresenter;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

/**
 * 应用分类页面
 */
public class CategoryFragment extends LazyLoadFragment implements View.OnClickListener, RefreshListener, CategoryTabPresenter.CategoryTabListener {

    /**
     * Created in initViews; it stays null before createView, so filterCategory and retryLoad check
     * it first.
     */
    private CategoryTabPresenter tabController;
    /**
     * A single child shared by all categories, created on the first onTabSelected.
     */
    private CategoryListFragment listFragment;
    private AppCategory2 selectedCategory;
    private View errorView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.store_category_fragment, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        Context ctx = getContext();
        RecyclerView tabSidebar = rootView.findViewById(R.id.store_category_tab_layout);
        // Passes this fragment as the listener for onTabSelected, onContentChanged and isBusy.
        tabController = new CategoryTabPresenter(ctx, tabSidebar, this);
        errorView = rootView.findViewById(R.id.op_container_error_refresh_root);
        errorView.findViewById(R.id.op_container_error_refresh_btn).setOnClickListener(this);
    }

    @Override
    public void onRefresh2() {
        //刷新列表
        if (listFragment != null) {
            listFragment.reloadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After resume, this re-sends the current visibility so the child's state matches the
        // parent's.
        parentDispatchVisibleToFirstTopChildPage(isVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // On becoming visible, reports a page open and the entry event before forwarding
        // visibility.
        BiUploadHelper.getInstance().reportPageOpenFromDes(mPageDes);
        trackEnter();
        parentDispatchVisibleToFirstTopChildPage(isVisible);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        parentDispatchVisibleToFirstTopChildPage(isVisible);
    }

    @Override
    public void parentDispatchVisibleToFirstTopChildPage(boolean isVisibleToUser) {
        if (listFragment == null) {
            return;
        }
        // The cast to Object lets this instanceof test compile even if BaseLazyFragment is not a
        // supertype of the declared type; the first branch that matches wins.
        if ((Object) listFragment instanceof BaseLazyFragment) {
            ((BaseLazyFragment) (Object) listFragment).dispatchVisible(isVisibleToUser);
        } else if (listFragment instanceof LazyLoadFragment) {
            ((LazyLoadFragment) listFragment).parentDispatchVisibleToFirstTopChildPage(isVisibleToUser);
        }
    }

    @Override
    protected boolean loadData() {
        return false;
    }

    @Override
    public void disExposure() {
        super.disExposure();
    }

    @Override
    public void onTabSelected(AppCategory2 category) {
        if (category == null) {
            return;
        }
        Activity activity = getActivity();
        // Skips the selection while the activity is gone, since the fragment transaction needs its
        // fragment manager.
        boolean activityUnavailable = activity == null || activity.isFinishing()
                || activity.isDestroyed();
        if (activityUnavailable) {
            return;
        }
        if (listFragment == null) {
            String categoryId = category.categoryId;
            Bundle b = new Bundle();
            b.putString("category_id", categoryId);
            b.putString("key_current_page_first_des",
                    mPageDes.firstPage);
            // For example, a category named 游戏 gives the second page description 商店页分类页_游戏.
            b.putString("key_current_page_second_des",
                    "商店页分类页_" + category.categoryName);
            b.putInt("url_type", 5);
            b.putString("source_from", "fromCategory");
            CategoryListFragment listFragment = new CategoryListFragment();
            listFragment.setUrlType(5);
            listFragment.setArguments(b);
            FragmentTransaction ft = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            ft.add(R.id.store_category_fragment_content, listFragment);
            // Allowing state loss avoids an exception after the state has been saved, but the add
            // may then be lost.
            ft.commitAllowingStateLoss();
            // Sends the current visibility right away, because the commit attaches the child
            // asynchronously.
            listFragment.parentDispatchVisibleToFirstTopChildPage(isVisible);
            // The local variable shadows the field, so the field is assigned only here, once the
            // child is set up.
            this.listFragment = listFragment;
        } else {
            // Ends exposure for the old category before switching, then starts it again after the
            // reload and resets browse tracking.
            listFragment.disExposure();
            listFragment.updateCategory(category.categoryId, category.categoryName);
            listFragment.reloadData();
            listFragment.exposure();
            mPageBrowseHandle.reset();
        }
        this.selectedCategory = category;
    }

    @Override
    public void onContentChanged(boolean isEmpty) {
        // An empty result hides the error view; a non-empty one shows it.
        int visible = isEmpty ? View.GONE : View.VISIBLE;
        errorView.setVisibility(visible);
    }

    @Override
    public boolean isBusy() {
        // Returns false while there is no child; otherwise it returns the child's canRefresh.
        return listFragment == null ? false : listFragment.canRefresh();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.op_container_error_refresh_btn) {
            // Retry reloads the tabs through the presenter, not the list.
            retryLoad();
        }
    }

    private void retryLoad() {
        if (tabController != null) {
            tabController.load();
        }
    }

    private void trackEnter() {
        // Reports event 117000 with the label 进入分类.
        StatisticsManager2.getInstance().reportEvent(getContext(), 
                117000, "进入分类");
    }
    
    /**
     * Passes the category string to the presenter's selectTab; it does nothing before createView.
     */
    public void filterCategory(String category) {
        if (tabController != null) {
            tabController.selectTab(category);
        }
    }

}
