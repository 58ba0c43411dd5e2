/*
 * Binds each search result group to a row that holds a label and a nested grid of apps, four
 * columns wide. All the nested grids share one recycled view pool and receive the same pay
 * listener. Each row's child adapter is kept in a list, so refreshItemByKey can find the grid that
 * holds a package key and refresh only that cell. setListener must run before rows bind, because
 * bindItem passes the current listener to each new child adapter.
 */
package com.galtenor.kxqp.gs.ui.search.v2;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SearchModelAdapter extends BaseRecyclerAdapter<SearchResult.SearchResultGroup> {
    /**
     * One pool shared by every nested grid, so app item views can be reused from one row to the
     * next.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Child adapters attached to bound rows. bindItem removes the adapter it replaces, so the list
     * follows only the grids currently in use.
     */
    private List<AppItemAdapter> itemAdapters = new ArrayList<>();
    private BannerListener.GoodsPayListener listener;

    public SearchModelAdapter(Context context, List<SearchResult.SearchResultGroup> datas) {
        super(context, datas);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        SearchResult.SearchResultGroup searchResultGroup = getItem(position);
        holder.setText(ResourceUtil2.getId(context, "tv_label"), searchResultGroup.getLabel());
        RecyclerView recyclerView = (RecyclerView) holder.findView(ResourceUtil2.getId(context, "recycler_list"));
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRecycledViewPool(viewPool);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        // A new child adapter is built on every bind, including when a recycled row is bound
        // again.
        AppItemAdapter appItemAdapter = new AppItemAdapter(context, searchResultGroup.getAppList());
        appItemAdapter.setDownloadCallback(listener);
        // A recycled row still carries its old adapter. Removing that adapter first stops the list
        // from growing with stale adapters that refreshItemByKey could match.
        if (recyclerView.getAdapter() != null) {
            itemAdapters.remove(recyclerView.getAdapter());
        }
        recyclerView.setAdapter(appItemAdapter);
        itemAdapters.add(appItemAdapter);
    }

    @Override
    protected int getLayoutType(int position, ViewGroup parent) {
        return ResourceUtil2.getLayoutId(context, "item_search_model");
    }

    // 找到第一个包含该 key 的子列表，刷新对应条目
    public void refreshItemByKey(String pkn) {
        // Walks the adapters in order and refreshes only the first one whose index map holds the
        // key with an index below its item count. For example, an index of 7 in a grid of 5 apps
        // is skipped. If nothing matches, the method returns without effect.
        ListIterator<AppItemAdapter> iterator = itemAdapters.listIterator();
        if (iterator.hasNext()) {
            AppItemAdapter appItemAdapter;
            Integer index;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                appItemAdapter = iterator.next();
                index = (Integer) appItemAdapter.getAppIndexMap().get(pkn);
            } while (index == null || index >= appItemAdapter.getItemCount());
            appItemAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Only adapters created by later binds get this listener; grids already attached keep the one
     * they were given.
     */
    public void setListener(BannerListener.GoodsPayListener listener) {
        this.listener = listener;
    }
}
