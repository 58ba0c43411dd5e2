package com.galtenor.kxqp.gs.newappstore.presenter;

import android.content.Context;

import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.content.GameContentRepository;
import com.galtenor.kxqp.gs.newappstore.Bean.SelectableBean;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.newappstore.mvp.contract.StoreDataCallback;
import com.galtenor.kxqp.gs.newappstore.mvp.contract.StorePresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

/**
 * Discover tab pages: the discover list of the given page is requested off the main thread
 * (shop/discovery/list, with the installed packages) and handed to the callback on the main thread.
 * The server pages by offset alone, so pageIndex only tells refreshes apart on the caller's side.
 * Also serves one row's further apps (shop/discovery/list/more) and the Play store jump of a row.
 */
public class LoadMoreDataSource implements StorePresenter {
    private final Context context;
    private volatile StoreDataCallback callback;

    public LoadMoreDataSource(Context context, StoreDataCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void load(boolean firstPage, final int offset, int pageIndex) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<List<StoreLayoutMap.CategoryModel>> response =
                        GameContentRepository.INSTANCE.loadInstalledApps(context, String.valueOf(offset));
                final SelectableBean<List<StoreLayoutMap.CategoryModel>> result = new SelectableBean<>();
                result.selected = response != null && response.code == 0 && response.data != null;
                result.value = result.selected ? response.data : null;
                result.name = response == null ? null : response.msg;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        StoreDataCallback target = callback;
                        if (target != null) {
                            target.onDataLoaded(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        callback = null;
    }

    /**
     * One page of a discover row's apps, asked by the row's idtype; the result (code -1 on a
     * failed request) reaches the callback on the main thread.
     */
    public void loadCategoryApps(final StoreLayoutMap.CategoryModel category, final int page, final int pageSize,
                                 final AppPageCallback pageCallback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<StoreLayoutMap.AppModel>> result = GameContentRepository.INSTANCE.loadAppList(
                        context, String.valueOf(page), String.valueOf(pageSize), category.id, category.categoryId,
                        category.styleType == null ? "" : category.styleType, 0);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        pageCallback.onAppsLoaded(result);
                    }
                });
            }
        });
    }

    /** Opens the app's Play store page in the chosen region. */
    public void openStore(Context context, String pkgName, String regionId) {
        GooglePlayInterceptor.startGooglePlayGame(context, pkgName, regionId, false);
    }

    public interface AppPageCallback {
        void onAppsLoaded(ResponseData<List<StoreLayoutMap.AppModel>> result);
    }
}
