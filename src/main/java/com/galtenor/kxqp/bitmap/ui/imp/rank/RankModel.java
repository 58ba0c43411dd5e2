/*
 * Fetches one page of ranking apps for a category and turns it into the card JSON that
 * RankFragment loads into its list. Every instance posts its work to one static HandlerThread,
 * started by the first constructor, and loadPage returns the result to the callback given to it,
 * on the main thread. Page 0 is wrapped in an outer items list, later pages are returned as the
 * bare group card, and an empty or failed fetch yields null.
 */
package com.galtenor.kxqp.bitmap.ui.imp.rank;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.content.GameContentRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.container.card.BannerCard2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds list JSON for RankFragment. Fetching runs on a shared background HandlerThread, and
 * results are delivered on the main thread.
 */
public class RankModel {
    /**
     * Id of the group card. RankFragment also passes it to findItem when it looks up rows.
     */
    public static String oneColumnType = "one-column";
    protected String categoryId;
    private Handler workerHandler;
    /**
     * Shared by all instances. It is created under the class lock, so constructors running at the
     * same time start only one thread.
     */
    private static HandlerThread workerThread;

    public interface ModelCallback {
        void onDataLoaded(JSONObject data);
    }

    /**
     * The callback argument is not stored. Results go to the callback passed to loadPage.
     */
    public RankModel(String categoryId, ModelCallback callback) {
        this.categoryId = categoryId;
        synchronized (RankModel.class) {
            if (workerThread == null) {
                workerThread = new HandlerThread("RankModel", THREAD_PRIORITY_BACKGROUND );
                workerThread.start();
            }
        }

        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * categoryId is read when the task runs on the worker, so an update from updateCategory made
     * before then applies to this load.
     */
    public void loadPage(Context context, int page, ModelCallback callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<GaltenorAppInfo> result = fetchItems(context, page, categoryId);
                JSONObject data = buildResult(page, result);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataLoaded(data);
                    }
                });
            }
        });
    }

    /**
     * Asks for 20 items per page. It returns null when the category is empty, the context is null
     * or the repository returns nothing.
     */
    protected List<GaltenorAppInfo> fetchItems(Context context, int page, String categoryId) {
        List<GaltenorAppInfo> items = null;
        if (!StringUtils.isEmpty(categoryId) && context != null) {
            ResponseData result = GameContentRepository.INSTANCE
                    .loadRankApps(context, categoryId, String.valueOf(page), String.valueOf(20));
            if (result != null) {
                items = (List<GaltenorAppInfo>) result.data;
            }
        }
        return items;
    }

    private JSONObject buildResult(int page, List<GaltenorAppInfo> result) {
        // An empty or null list gives null, so hasMore below is true whenever it is set.
        if (ListUtil.isEmpty(result)) {
            return null;
        }
        List<JSONObject> items = new ArrayList<>();
        for (GaltenorAppInfo appInfo: result) {
            items.add(buildItemJson(appInfo, categoryId));
        }

        boolean hasCard = items.size() > 0;
        JSONObject group = buildPage(oneColumnType, items, hasCard);
        return page > 0 ? group : wrapItems(group);
    }

    /**
     * Size is hidden for a zero size, downloadStatus 1, apkFrom 2, or any app in category "5".
     */
    private static boolean shouldHideSize(GaltenorAppInfo appInfo, String categoryId) {
        boolean loaded = appInfo.getAppSize() == 0 || appInfo.downloadStatus == 1 || appInfo.apkFrom == 2;
        if (loaded) {
            return true;
        }

        if ("5".equals(categoryId)) {
            return true;
        }

        return false;
    }

    private JSONObject buildPage(String key, List<JSONObject> list, boolean hasCard) {
        JSONObject group = new JSONObject();
        group.put("type", BannerCard2.TYPE);
        group.put("id", key);
        group.put("items", list);
        group.put("hasMore", hasCard);
        return group;
    }

    private JSONObject wrapItems(JSONObject group) {
        JSONObject result = new JSONObject();
        List<JSONObject> groups = new ArrayList<>();
        groups.add(group);
        result.put("items", groups);
        return result;
    }

    /**
     * Row JSON read by RankFragment: id is the package name, and appInfo is the object that status
     * callbacks update.
     */
    public static JSONObject buildItemJson(GaltenorAppInfo appInfo, String categoryId) {
        JSONObject json = new JSONObject();
        json.put("type", "rank-item");
        json.put("id", appInfo.appPackageName);
        json.put("appInfo", appInfo);
        json.put("hideAppSize", shouldHideSize(appInfo, categoryId));
        return json;
    }
}
