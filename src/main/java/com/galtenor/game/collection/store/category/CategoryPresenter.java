package com.galtenor.game.collection.store.category;

import android.content.Context;

import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.bean.CollectionCategoryBean;
import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

/**
 * Loads pages of one store tab; the view hears back on the main thread, and not after release.
 */
public class CategoryPresenter implements BasePresenter {

    private Context context;
    private CategoryContract.View2 view;

    public CategoryPresenter(Context context, CategoryContract.View2 view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void release() {
        view = null;
    }

    public void requestCategories(final int categoryId, final int page, final int limit) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<CollectionCategoryBean>> data = CollectionRepository.getInstance(context).getStoreCollections(categoryId, page, limit);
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
