package com.galtenor.kxqp.gs.appstore.recommend.presenter;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.appstore.recommend.contract.BaseView;
import com.galtenor.kxqp.gs.appstore.recommend.contract.CategoryContract;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppCategory2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * Loads the rows (AppCategory2) of one store category for CategoryListFragment; a row's further
 * apps page in through loadPage, as on the recommend page.
 */
public class GameListLoader extends RecommendDataLoader {

    public GameListLoader(Context context) {
        super(context);
    }

    /**
     * Page page (from 0) of the rows of category catId, handed to the CategoryContract.CategoryView
     * view as a List of AppCategory2 (empty on an empty page); a failed request goes to its
     * onError.
     */
    public void loadCategoryApps(final int page, final int catId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject params = requestParams(page);
                try {
                    params.put("cate", catId);
                } catch (Exception e) {
                    Log.e("GameListLoader", "loadCategoryApps params: " + e);
                }
                ResponseData<List<AppCategory2>> response = post(ServerUrls.goneloadCateListUrl, params,
                        new TypeToken<ResponseData<List<AppCategory2>>>() {
                        }.getType());
                BaseView target = view;
                if (!(target instanceof CategoryContract.CategoryView)) {
                    return;
                }
                if (response == null) {
                    target.onError("request failed");
                } else {
                    ((CategoryContract.CategoryView) target).onData(toRows(response.data));
                }
            }
        });
    }
}
