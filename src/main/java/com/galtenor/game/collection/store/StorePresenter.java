package com.galtenor.game.collection.store;

import android.content.Context;

import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.bean.CollectionBannerBean;
import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

/**
 * Loads the banners of the collection store; the view hears back on the main thread, and not
 * after release.
 */
public class StorePresenter implements BasePresenter {

    private Context context;
    private StoreContract.View2 view;

    public StorePresenter(Context context, StoreContract.View2 view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void release() {
        view = null;
    }

    public void loadStore() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<CollectionBannerBean>> data = CollectionRepository.getInstance(context).getBanners();
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            boolean success = data != null && data.code == 0;
                            view.onDataLoaded(success, success ? data.data : null);
                        }
                    }
                });
            }
        });
    }
}
