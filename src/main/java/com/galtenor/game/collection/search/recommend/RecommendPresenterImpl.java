/*
 * Loads recommended games on an IO thread, sending the installed package names from the main
 * router with the request, and delivers the list to the view on the main thread.
 */
package com.galtenor.game.collection.search.recommend;

import android.content.Context;

import com.galtenor.game.collection.bean.CollectionSearchRecommendBean;
import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.game.collection.router.main.MainRouterHolder;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

public class RecommendPresenterImpl implements RecommendPresenter {
    private Context context;
    private RecommendContract.RecommendView view;

    public RecommendPresenterImpl(Context context, RecommendContract.RecommendView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        // Each start triggers a fresh load.
        loadRecommendList();
    }

    // 获取推荐列表
    public void loadRecommendList() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Both the installed-package query and the repository request run on the IO
                // thread.
                ResponseData response = CollectionRepository.getInstance(context).getSearchRecommendations(MainRouterHolder.mainRouter.queryInstalledPackageNames(context));
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 0 counts as success, and its data is cast unchecked to a list
                        // of recommendation beans; a null response or any other code yields false
                        // and a null list.
                        if (response != null && response.code == 0) {
                            // 成功加载了数据
                            view.onRecommendLoaded(true, (List<CollectionSearchRecommendBean>) response.data);
                        } else {
                            // 加载数据失败了
                            view.onRecommendLoaded(false, null);
                        }
                    }
                });
            }
        });
    }
}
