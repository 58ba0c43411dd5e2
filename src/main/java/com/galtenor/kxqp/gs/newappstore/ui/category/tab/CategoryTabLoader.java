/*
 * Loads the list of category tabs from the server on the I/O pool. It then delivers the result,
 * which may be null, to a callback on the main thread.
 */
package com.galtenor.kxqp.gs.newappstore.ui.category.tab;

import android.content.Context;

import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.CategoryListBean;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.List;

public class CategoryTabLoader {

    public void loadTabs(Context context, TabsCallback callback) {
        // The request runs off the main thread, and the result is posted back in a second
        // runnable. The callback is therefore always invoked on the main thread, even when the
        // fetch returned null.
        ThreadPool.io(new Runnable() {

            @Override
            public void run() {
                List<AppCategory2> tabs = fetchTabs(context);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTabsLoaded(tabs);
                    }

                });
            }

        });
    }

    private List<AppCategory2> fetchTabs(Context context) {
        Response<CategoryListBean> response = ApiManager2.create(ServerApi.class).getCategoryList().execute().get();
        // The callback receives null when the response or its data is missing.
        if (response == null || response.getData() == null) {
            return null;
        }
        return response.getData().items;
    }

    public interface TabsCallback {

        void onTabsLoaded(List<AppCategory2> tabs);

    }

}
