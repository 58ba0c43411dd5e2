package com.galtenor.kxqp.gs.appstore.recommend.presenter;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.appstore.recommend.base.BasePresenter;
import com.galtenor.kxqp.gs.appstore.recommend.base.RefreshListener;
import com.galtenor.kxqp.gs.appstore.recommend.contract.BaseView;
import com.galtenor.kxqp.gs.appstore.recommend.contract.RecommendContract;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppCategory2;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppItem;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ResponseData2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.task.store.XorCodec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the store's recommend page (rows of AppCategory2) and further pages of one row's apps.
 * Requests go on an IO thread to the store server with the common API fields; the answer is
 * decrypted (a plain answer is read as it is) and its apps are merged with the local apps.
 * Results are handed over on that IO thread.
 */
public class RecommendDataLoader implements BasePresenter, RefreshListener {
    /**
     * Rows, or apps of a row, asked for per page.
     */
    protected static final int PAGE_SIZE = 10;
    protected Context context;
    protected BaseView view;
    private volatile boolean released = false;
    private final Gson gson = new Gson();

    public RecommendDataLoader(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(BaseView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Results that arrive afterwards are dropped.
     */
    public void release() {
        released = true;
        view = null;
    }

    /**
     * Page page (from 0) of the recommend rows, handed to the RecommendContract.View2 view as a
     * List of AppCategory2 (empty on an empty page); a failed request goes to its onError.
     */
    public void loadPage(final int page) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject params = requestParams(page);
                ResponseData<List<AppCategory2>> response = post(ServerUrls.choiceGameRecomUrl, params,
                        new TypeToken<ResponseData<List<AppCategory2>>>() {
                        }.getType());
                BaseView target = view;
                if (released || !(target instanceof RecommendContract.View2)) {
                    return;
                }
                if (response == null) {
                    target.onError("request failed");
                } else {
                    ((RecommendContract.View2) target).setData(toRows(response.data));
                }
            }
        });
    }

    /**
     * Page page of one row's apps (by the row's type, id and version), handed to callback as an
     * AppCategory2 whose appList holds the page's apps; null when the request failed.
     */
    public void loadPage(final int page, final String type, final int id, final int version, final String title,
                         final ActionCallback<AppCategory2> callback) {
        callback.onStart();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<AppItem> items = fetchAppPage(page, type, id, version);
                if (!released) {
                    AppCategory2 result = null;
                    if (items != null) {
                        result = new AppCategory2();
                        result.setAppList(items);
                    }
                    callback.onResult(result, title);
                }
                callback.onFinish();
            }
        });
    }

    /**
     * The apps of page page of a row (a list by tag), or null when the request failed.
     */
    protected List<AppItem> fetchAppPage(int page, String type, int id, int version) {
        JSONObject params = requestParams(page);
        try {
            params.put("type", type);
            params.put("id", id);
            params.put("version", version);
        } catch (Exception e) {
            Log.e("RecommendDataLoader", "fetchAppPage params: " + e);
        }
        ResponseData<AppCategory2> response = post(ServerUrls.rankListByTagUrl, params,
                new TypeToken<ResponseData<AppCategory2>>() {
                }.getType());
        if (response == null) {
            return null;
        }
        return response.data == null ? new ArrayList<AppItem>() : toItems(response.data.serverApps);
    }

    protected JSONObject requestParams(int page) {
        JSONObject params = VipUtil.getApiInfo(context);
        if (params == null) {
            params = new JSONObject();
        }
        try {
            params.put("page", page);
            params.put("size", PAGE_SIZE);
        } catch (Exception e) {
            Log.e("RecommendDataLoader", "requestParams: " + e);
        }
        return params;
    }

    /**
     * Posts params to url and reads the answer as type; null when there was no answer or it could
     * not be read, or the server answered with an error code.
     */
    protected <T> ResponseData<T> post(String url, JSONObject params, Type type) {
        ResponseData2 raw = NetUtils.postForResultSecure(url, params.toString(), 10000, 10000);
        if (raw == null || raw.data == null) {
            return null;
        }
        ResponseData<T> response = null;
        try {
            response = parse(XorCodec.decryptPayload(raw.data), type);
        } catch (Exception e) {
            Log.d("RecommendDataLoader", "post " + url + ": not an encoded answer");
        }
        if (response == null) {
            // a plain answer is read as it is
            response = parse(raw.data, type);
        }
        return response == null || response.code != 0 ? null : response;
    }

    private <T> ResponseData<T> parse(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives every row its apps as AppItems; null rows are dropped.
     */
    protected List<AppCategory2> toRows(List<AppCategory2> rows) {
        List<AppCategory2> result = new ArrayList<>();
        if (rows != null) {
            for (AppCategory2 row : rows) {
                if (row != null) {
                    row.setAppList(toItems(row.serverApps));
                    result.add(row);
                }
            }
        }
        return result;
    }

    protected List<AppItem> toItems(List<AppInfo> serverApps) {
        List<AppItem> items = new ArrayList<>();
        if (serverApps == null || serverApps.isEmpty()) {
            return items;
        }
        GameTypeHelper.addGmsState(context, serverApps);
        List<GaltenorAppInfo> apps = RankingRepository.getInstance(context).convertAppInfos(serverApps);
        for (GaltenorAppInfo app : apps) {
            items.add(new AppItem(app));
        }
        return items;
    }
}
