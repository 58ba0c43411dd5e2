package com.galtenor.kxqp.gs.newappstore.presenter;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.newappstore.adapter.NewHorizontalItemAdapter;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.util.ListUtil;

import java.util.List;

/**
 * "Load more" of one discover row: the row's next page of apps is asked from the data source and
 * appended to the row's adapter, whose footer shows loading, failure (tap to retry) or the end.
 * The discover list brought page 0, so paging goes on from page 1 with the same page size.
 */
public class LoadMorePresenter {
    private final LoadMoreDataSource dataSource;
    private final NewHorizontalItemAdapter adapter;
    private final StoreLayoutMap.CategoryModel category;
    private final int pageSize;
    private int page;
    private boolean loading;

    /** styleType and ver come with the row; the request names the style through the row itself. */
    public LoadMorePresenter(LoadMoreDataSource dataSource, NewHorizontalItemAdapter adapter,
                             StoreLayoutMap.CategoryModel category, String styleType, String ver) {
        this.dataSource = dataSource;
        this.adapter = adapter;
        this.category = category;
        this.pageSize = Math.max(1, category.appList == null ? 0 : category.appList.size());
    }

    public void loadMore() {
        if (loading || !adapter.hasMoreData()) {
            return;
        }
        loading = true;
        adapter.showLoadingMore();
        dataSource.loadCategoryApps(category, page + 1, pageSize, new LoadMoreDataSource.AppPageCallback() {
            @Override
            public void onAppsLoaded(ResponseData<List<StoreLayoutMap.AppModel>> result) {
                loading = false;
                if (result == null || result.code == -1) {
                    adapter.showLoadError();
                } else if (ListUtil.isEmpty(result.data)) {
                    adapter.loadMoreEnd();
                } else {
                    page++;
                    adapter.appendItems(result.data);
                    if (result.data.size() < pageSize) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
            }
        });
    }
}
