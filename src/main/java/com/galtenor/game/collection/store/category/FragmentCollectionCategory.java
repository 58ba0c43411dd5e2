/*
 * Shows one paged list of collections for a category id and drives its adapter. Pages come from
 * CategoryPresenter: a swipe refresh resets to page 1 and marks the result for replacement, while
 * onLoadMore from the adapter advances the page and marks it for appending. onDataLoaded routes
 * each result by the refreshing flag and tells the adapter whether a full page arrived, which
 * keeps the footer loading so the next scroll can ask for more. The category id is kept in the
 * arguments so it survives recreation.
 */
package com.galtenor.game.collection.store.category;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BaseLazyFragment;
import com.galtenor.game.collection.base.BaseMultiListAdapter;
import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.bean.CollectionCategoryBean;
import com.galtenor.game.collection.detail.ActivityCollectionDetail;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;

import java.util.List;

public class FragmentCollectionCategory extends BaseLazyFragment implements AdapterCollectionCategory.LoadListener, CategoryContract.View2 {
    // page size requested from the presenter
    private static final int DEFAULT_LIMIT = 5;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AdapterCollectionCategory adapter;
    private int categoryId;
    /**
     * Last requested page; starts at 1 and is advanced by onLoadMore.
     */
    private int page = 1;
    /**
     * Starts true so the first load replaces; load-more and retry clear it so their results are
     * appended.
     */
    private boolean refreshing = true;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Used by the system when it recreates the fragment; onCreate then reads the id back from the
     * arguments.
     */
    public FragmentCollectionCategory() {
    }

    public FragmentCollectionCategory(int categoryId) {
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        setArguments(args);
        // Sets the field now as well, so the id is known before onCreate runs.
        setCategoryId(categoryId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setCategoryId(getArguments().getInt("category_id"));
        }
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_favourite);

        adapter = new AdapterCollectionCategory(context, null);
        // The layout manager is set before the adapter, since the adapter reads and casts it when
        // attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(refreshListener);
        adapter.setListener(this);
        adapter.setOnItemClickListener(new BaseMultiListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes straight into the adapter's data and opens the detail
                // screen for that collection's cid.
                ActivityCollectionDetail.start(context, adapter.getData().get(position).cid);
            }
        });
    }

    @Override
    protected void loadData() {
        ((CategoryPresenter) presenter).requestCategories(categoryId, page, 5);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_fragment_store_collection_category;
    }

    public CategoryPresenter newPresenter() {
        return new CategoryPresenter(context, this);
    }

    @Override
    public void onDataLoaded(boolean result, List<CollectionCategoryBean> list) {
        // Stops the spinner for every result, success or failure.
        stopRefreshing();
        if (refreshing) {
            // A full page keeps the footer loading so more can be fetched, while fewer items or
            // null marks the list finished. Example: 5 items gives true, 3 gives false.
            adapter.replaceData(result, list, list == null || list.size() < DEFAULT_LIMIT ? false : true);
        } else {
            adapter.appendData(result, list, list == null || list.size() < DEFAULT_LIMIT ? false : true);
        }
    }

    public void refresh() {
        refreshing = true;
        page = 1;
        ((CategoryPresenter) presenter).requestCategories(categoryId, page, DEFAULT_LIMIT);
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        page += 1;
        ((CategoryPresenter) presenter).requestCategories(categoryId, page, DEFAULT_LIMIT);
    }

    @Override
    public void onRetry() {
        // Keeps the page number, so the same page is asked for again and its result is appended.
        refreshing = false;
        ((CategoryPresenter) presenter).requestCategories(categoryId, page, DEFAULT_LIMIT);
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Without a network it shows a short toast and stops the spinner without requesting
            // anything.
            if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
                stopRefreshing();
                return;
            }
            refresh();
        }
    };
}
