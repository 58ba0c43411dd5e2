package com.galtenor.kxqp.gs.newappstore.presenter;

import android.content.Context;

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
}
