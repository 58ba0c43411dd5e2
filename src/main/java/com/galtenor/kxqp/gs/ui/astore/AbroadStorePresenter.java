package com.galtenor.kxqp.gs.ui.astore;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.appstore.recommend.contract.BaseView;
import com.galtenor.kxqp.gs.newappstore.Bean.SelectableBean;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.newappstore.mvp.contract.StoreDataCallback;
import com.galtenor.kxqp.gs.newappstore.presenter.LoadMoreDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the abroad store: the store's discover list (LoadMoreDataSource, shop/discovery/list)
 * made into store rows; a row's further apps through the same source (shop/discovery/list/more).
 */
public class AbroadStorePresenter implements AbroadStoreContract.Presenter, StoreDataCallback {
    private final Context context;
    private volatile AbroadStoreContract.ViewCallback view;
    private final LoadMoreDataSource dataSource;

    public AbroadStorePresenter(Context context, AbroadStoreContract.ViewCallback view) {
        this.context = context;
        this.view = view;
        this.dataSource = new LoadMoreDataSource(context, this);
    }

    @Override
    public void loadData(boolean firstLoad, int pageIndex) {
        AbroadStoreContract.ViewCallback target = view;
        if (firstLoad && target != null) {
            target.showLoading();
        }
        dataSource.load(firstLoad, pageIndex, pageIndex);
    }

    /**
     * One page of a row's apps, as store apps; the callback gets null when the request failed
     * (code -1, as the discover page's LoadMorePresenter reads it).
     */
    public void loadRowPage(final StoreModels.StoreItem row, int page, int pageSize, final RowPageCallback callback) {
        dataSource.loadCategoryApps(row.toCategoryModel(), page, pageSize, new LoadMoreDataSource.AppPageCallback() {
            @Override
            public void onAppsLoaded(ResponseData<List<StoreLayoutMap.AppModel>> result) {
                if (result == null || result.code == -1) {
                    callback.onRowPageLoaded(null);
                    return;
                }
                boolean collection = context != null && row.style
                        == com.galtenor.kxqp.gs.util.ResourceUtil2.getLayoutId(context, "item_store_collection_snapshot");
                List<StoreModels.StoreBanner> apps = new ArrayList<>();
                for (StoreLayoutMap.AppModel app : result.data == null
                        ? new ArrayList<StoreLayoutMap.AppModel>() : result.data) {
                    apps.add(StoreModels.StoreBanner.from(context, app, collection));
                }
                callback.onRowPageLoaded(apps);
            }
        });
    }

    @Override
    public void onDataLoaded(SelectableBean<List<StoreLayoutMap.CategoryModel>> result) {
        AbroadStoreContract.ViewCallback target = view;
        if (target == null) {
            return;
        }
        List<StoreModels.StoreItem> items = new ArrayList<>();
        if (result.selected && result.value != null) {
            for (StoreLayoutMap.CategoryModel model : result.value) {
                StoreModels.StoreItem item = StoreModels.StoreItem.from(context, model);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        target.onDataLoaded(items, result.selected);
    }

    @Override
    public void clear() {
    }

    @Override
    public void release() {
        view = null;
        dataSource.release();
    }

    @Override
    public void attachView(BaseView baseView) {
    }

    @Override
    public void detachView() {
        release();
    }

    public interface RowPageCallback {
        void onRowPageLoaded(List<StoreModels.StoreBanner> apps);
    }
}
