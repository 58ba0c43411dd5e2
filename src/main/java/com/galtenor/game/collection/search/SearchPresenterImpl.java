/*
 * Adds one game to one collection off the main thread and reports the outcome to the search view
 * on the main thread.
 */
package com.galtenor.game.collection.search;

import android.content.Context;

import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;

public class SearchPresenterImpl implements SearchPresenter {
    private Context context;
    private SearchContract.SearchResultView view;

    public SearchPresenterImpl(Context context, SearchContract.SearchResultView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Nothing is loaded on start; work begins only when addGameToCollection is called.
     */
    @Override
    public void start() {

    }

    // 添加某个游戏到收藏夹
    public void addGameToCollection(long collectionId, String imageUrl, long appId) {
        // The repository call runs on an IO thread, and the view is then called on the main thread
        // because it updates the UI.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The repository takes a list of collection ids, so the single id is wrapped in a
                // one-element list.
                ResponseData data = CollectionRepository.getInstance(context).addAppsToCollection(appId, new ArrayList<Long>() {{
                    add(collectionId);
                }});

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 is success and code 2 means the game was already there; a null
                        // response or any other code, such as 1, is reported as a failure.
                        if (data != null && data.code == 0) {
                            // 添加成功
                            view.onAddResult(true, imageUrl, appId);
                        } else if (data != null && data.code == 2) {
                            // 已经添加过了
                            view.onAlreadyAdded(appId);
                        } else {
                            // 添加失败
                            view.onAddResult(false, imageUrl, appId);
                        }
                    }
                });
            }
        });
    }
}
