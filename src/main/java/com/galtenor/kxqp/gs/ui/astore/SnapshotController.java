package com.galtenor.kxqp.gs.ui.astore;

import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;

import java.util.List;

/**
 * Paging of one horizontal store row: each load-more asks the presenter for the row's next page
 * of apps and appends it to the row's adapter (end when a page comes back short or empty, fail on
 * error). The row came with page 0, so paging goes on from page 1 with the row's size as page size
 * (as the discover page's LoadMorePresenter).
 */
public class SnapshotController implements OnLoadMoreListener {
    private final AbroadStorePresenter presenter;
    private final HorizontalItemAdapter adapter;
    private final StoreModels.StoreItem row;
    private final String sourceTag;
    private final String version;
    /** The row arrives holding its first page. */
    private int page = 1;
    private boolean loading = false;
    private final int pageSize;

    public SnapshotController(AbroadStorePresenter presenter, HorizontalItemAdapter adapter,
                              StoreModels.StoreItem row, String sourceTag, String version) {
        this.presenter = presenter;
        this.adapter = adapter;
        this.row = row;
        this.sourceTag = sourceTag;
        this.version = version;
        this.pageSize = Math.max(1, row.items == null ? 0 : row.items.size());
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    public void loadNextPage() {
        if (loading || !adapter.hasMoreData()) {
            return;
        }
        loading = true;
        adapter.showLoadingMore();
        presenter.loadRowPage(row, page, pageSize, new AbroadStorePresenter.RowPageCallback() {
            @Override
            public void onRowPageLoaded(List<StoreModels.StoreBanner> apps) {
                loading = false;
                if (apps == null) {
                    adapter.loadMoreFail();
                } else if (apps.isEmpty()) {
                    adapter.loadMoreEnd();
                } else {
                    page++;
                    adapter.appendItems(apps);
                    if (apps.size() < pageSize) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
            }
        });
    }
}
