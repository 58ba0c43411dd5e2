package com.galtenor.kxqp.task.store;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.model.StoreUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Loads the store page's user header (ServerUrls.apiHost + "store/user/info", read per request)
 * and hands it to StoreFragment on the main thread; a failed answer shows the page's retry state.
 * Answers that come after release are dropped.
 */
public class StoreDataLoader {
    static final String PATH_USER_INFO = "store/user/info";

    private StoreFragment view;
    private final Context context;

    public StoreDataLoader(StoreFragment view, Context context) {
        this.view = view;
        this.context = context.getApplicationContext();
    }

    public void loadUserInfo() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<StoreUserInfo> data = request();
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null || !view.isAdded()) {
                            return;
                        }
                        if (data != null && data.code == 1 && data.data != null) {
                            view.showUserInfo(data.data);
                        } else {
                            view.showLoadFailed();
                        }
                    }
                });
            }
        });
    }

    public void release() {
        view = null;
    }

    private ResponseData<StoreUserInfo> request() {
        try {
            JSONObject params = VipUtil.getApiInfo(context);
            return new RepositoryExecutor(context).execute(params.toString(), ServerUrls.apiHost + PATH_USER_INFO,
                    new ResponseParser<StoreUserInfo>() {
                        @Override
                        public ResponseData<StoreUserInfo> parse(String content) {
                            return new Gson().fromJson(content, new TypeToken<ResponseData<StoreUserInfo>>() {
                            }.getType());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
