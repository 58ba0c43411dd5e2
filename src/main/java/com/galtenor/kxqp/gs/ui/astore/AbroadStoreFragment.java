/*
 * Shows the overseas store as a vertical list loaded page by page through the presenter.
 * onViewCreated resets pageIndex to 0 and firstLoad to true, then requests the first page. The
 * presenter replies through onDataLoaded, where firstLoad decides between filling the list with a
 * placeholder and appending a page with load-more states. onLoadMore turns firstLoad off and
 * advances pageIndex before asking again. A ComplianceManager listener keeps the placeholder's
 * retry text current; it is added in initView and removed in onDestroyView, and onDataLoaded needs
 * complianceChecker, which setupComplianceListener sets.
 */
package com.galtenor.kxqp.gs.ui.astore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.appstore.recommend.base.BasePresenter;
import com.galtenor.kxqp.gs.appstore.recommend.base.ScrollableLazyFragment;
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.ui.gaccount.receive.ProgressLoadingHelper;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * @description: 海外商店页面
 */
public class AbroadStoreFragment extends ScrollableLazyFragment implements OnLoadMoreListener, AbroadStoreContract.ViewCallback {

    private AbroadStoreAdapter adapter;
    private UiCallback placeholderView;
    private RecyclerView recyclerView;
    /**
     * Stays true until the first load-more, and it decides whether a reply fills the placeholder
     * and list or appends a page.
     */
    private boolean firstLoad = true;
    /**
     * Zero-based page number sent to the presenter; only onLoadMore increases it.
     */
    private int pageIndex = 0;
    private ComplianceManager complianceChecker;

    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewByName("recycler_view");
        // Starts with no data; onDataLoaded fills it through setData or appendItems.
        adapter = new AbroadStoreAdapter(context, null);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(context, WrapLinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
        // The footer retry sends the current pageIndex again, so the page that failed is the one
        // requested.
        adapter.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                requestData();
            }
        });
        placeholderView = new ProgressLoadingHelper(context);
        placeholderView.attachView((ViewGroup) recyclerView.getParent(), recyclerView);
        // The placeholder's action also calls requestData; firstLoad is still true, so it reloads
        // the first page.
        placeholderView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                requestData();
            }
        });
        setupComplianceListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resetting here makes a recreated view start again from the first page.
        pageIndex = 0;
        firstLoad = true;
        requestData();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_abroad_store");
    }

    public AbroadStoreContract.Presenter createPresenter() {
        return new AbroadStorePresenter(context, this);
    }

    @Override
    protected void loadData() {
        // The page loads itself in onViewCreated (requestData), visible or not.
    }

    @Override
    public void showLoading() {
        // Calling showToast with null is how this fragment puts the placeholder into its loading
        // state.
        placeholderView.showToast((String) null);
    }

    @Override
    public void onDataLoaded(List<StoreModels.StoreItem> itemList, boolean validate) {
        // Four outcomes: valid first page shows content or an empty message; valid later page
        // appends and completes, or ends loading when empty; invalid first page shows an error
        // message; invalid later page marks load-more as failed.
        if (validate) {
            if (firstLoad) {
                placeholderView.onSuccess();
                if (!ListUtil.isEmpty(itemList)) {
                    adapter.setData(itemList);
                } else {
                    // In compliance mode the empty state shows the compliance notice text instead
                    // of "no content".
                    if (complianceChecker.isComplianceMode()) {
                        placeholderView.showError(ResourceUtil2.getString(context, "compliance_content_notice_text"));
                    } else {
                        placeholderView.showError(ResourceUtil2.getString(context, "no_content"));
                    }
                }
            } else {
                if (!ListUtil.isEmpty(itemList)) {
                    adapter.appendItems(itemList);
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
            }
        } else {
            if (firstLoad) {
                if (complianceChecker.isComplianceMode()) {
                    placeholderView.showError(ResourceUtil2.getString(context, "compliance_content_notice_text"));
                } else {
                    placeholderView.showError(ResourceUtil2.getString(context, "no_content"));
                }
            } else {
                // pageIndex was already advanced in onLoadMore, so a retry asks for the same page.
                // Example: page 2 fails, and retry requests page 2 again.
                adapter.loadMoreFail();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Example: after the first page (0), the first load-more requests page 1, and later
        // replies are appended.
        firstLoad = false;
        pageIndex++;
        requestData();
    }

    @Override
    public void onCalledScrollToTop() {
        super.onCalledScrollToTop();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released and cleared together with the view, paired with the listener
        // removal below.
        if (presenter != null) {
            ((AbroadStoreContract.Presenter) presenter).release();
            presenter = null;
        }
        complianceChecker.removeListener(complianceListener);
    }

    /**
     * Sends the current firstLoad and pageIndex, so it needs a live presenter, between view
     * creation and onDestroyView.
     */
    public void requestData() {
        ((AbroadStoreContract.Presenter) presenter).loadData(firstLoad, pageIndex);
    }

    /**
     * Each change in compliance state reapplies the placeholder's retry text.
     */
    private ComplianceManager.ConnectionListener complianceListener = new ComplianceManager.ConnectionListener() {
        @Override
        public void onConnectionChanged() {
            refreshNoticeText();
        }
    };

    private void setupComplianceListener() {
        complianceChecker = ComplianceManager.getInstance(context);
        // The listener is removed in onDestroyView; refreshNoticeText then sets the text for the
        // current state at once.
        complianceChecker.addListener(complianceListener);

        refreshNoticeText();
    }

    private void refreshNoticeText() {
        if (placeholderView != null && context != null) {
            // initViews always creates a ProgressLoadingHelper, so this cast holds.
            ProgressLoadingHelper statusView = (ProgressLoadingHelper) placeholderView;
            // Compliance mode shows the notice text on the retry control; otherwise it shows the
            // usual tap-to-load text.
            if (complianceChecker.isComplianceMode()) {
                statusView.setRetryText(ResourceUtil2.getString(context, "compliance_content_notice_text"));
                return;
            }

            statusView.setRetryText(ResourceUtil2.getString(context, "no_data_click_get"));
        }
    }

}
