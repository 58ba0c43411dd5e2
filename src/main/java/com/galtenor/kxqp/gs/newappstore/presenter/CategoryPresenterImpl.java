package com.galtenor.kxqp.gs.newappstore.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategoryBean;
import com.galtenor.kxqp.gs.newappstore.contract.CategoryContract;
import com.galtenor.kxqp.gs.newappstore.repository.NewStoreAppListRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the store's categories (NewStoreAppListRepository.getCategoryList) on its own worker
 * thread and hands them to the page on the main thread, as NewStoreAppListPresenter does for the
 * app lists. release() stops the thread and drops results still in flight.
 */
public class CategoryPresenterImpl implements CategoryContract.CategoryPresenter {

    private CategoryContract.CategoryView view;
    private final Handler workHandler;
    private final Handler uiHandler;
    private final NewStoreAppListRepository repository;

    public CategoryPresenterImpl(Context context, CategoryContract.CategoryView view) {
        this.view = view;
        HandlerThread thread = new HandlerThread("CategoryPresenterImpl", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workHandler = new Handler(thread.getLooper());
        uiHandler = new Handler(Looper.getMainLooper());
        repository = NewStoreAppListRepository.getInstance(context);
    }

    @Override
    public void initData() {

    }

    /**
     * Shows the loading state, then reports the categories (code 0 is success) with each
     * category's id and name.
     */
    @Override
    public void loadCategories(final boolean needsLoad) {
        if (view != null) {
            view.showLoading();
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ResponseData<List<AppCategory2>> response = repository.getCategoryList(needsLoad);
                final boolean success = response.code == 0;
                final List<AppCategoryBean> categories = new ArrayList<>();
                if (response.data != null) {
                    for (AppCategory2 category : response.data) {
                        AppCategoryBean bean = new AppCategoryBean();
                        bean.id = category.categoryId;
                        bean.name = category.categoryName;
                        categories.add(bean);
                    }
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onCategoriesLoaded(categories, success);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        view = null;
        workHandler.getLooper().quit();
    }
}
