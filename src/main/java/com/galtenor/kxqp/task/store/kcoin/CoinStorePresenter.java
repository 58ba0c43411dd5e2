package com.galtenor.kxqp.task.store.kcoin;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.model.CategoryItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads the coin store's goods categories (ServerUrls.apiHost + "store/category/list", read per
 * request) and hands them to the page on the main thread; a failed answer leaves the page empty.
 */
public class CoinStorePresenter {
    static final String PATH_CATEGORIES = "store/category/list";

    private final CoinStoreFragment view;
    private final Context context;

    public CoinStorePresenter(CoinStoreFragment view, Context context) {
        this.view = view;
        this.context = context.getApplicationContext();
    }

    public void loadCategories(final String visitId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<CategoryItem>> data = request(visitId);
                if (data == null || data.code != 1 || data.data == null) {
                    return;
                }
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view.isAdded()) {
                            view.setData(data.data);
                        }
                    }
                });
            }
        });
    }

    private ResponseData<List<CategoryItem>> request(String visitId) {
        try {
            JSONObject params = VipUtil.getApiInfo(context);
            params.put("visit_id", visitId == null ? "" : visitId);
            return new RepositoryExecutor(context).execute(params.toString(), ServerUrls.apiHost + PATH_CATEGORIES,
                    new ResponseParser<List<CategoryItem>>() {
                        @Override
                        public ResponseData<List<CategoryItem>> parse(String content) {
                            return new Gson().fromJson(content, new TypeToken<ResponseData<List<CategoryItem>>>() {
                            }.getType());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
