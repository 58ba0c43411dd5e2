/*
 * Runs the search screen's data work on a private HandlerThread created in the constructor, and
 * hands each result to the view through ThreadPool.mainThread. loadHistory turns the stored
 * "history" strings into checked TagItems, and clearHistory empties that store and then reloads
 * it. searchKeyword records a keyword without notifying the view. loadHotWords sends the package
 * names of up to three started apps to a recommendation endpoint and passes the parsed data to the
 * view. release quits the worker looper, so no queued or later work runs after it.
 */
package com.galtenor.kxqp.gs.ui.search.v2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppStartedInfo;
import com.galtenor.kxqp.gs.storage.GameDao;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.search.SearchHotAndDiscover;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.view.taglayout.TagItem;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 搜索界面 逻辑
 * </pre>
 */
public class SearchPresenter implements SearchContract.SearchPresenter {
    private SearchContract.SearchDataView view;
    /**
     * Replaced rather than mutated, on the main thread, by the list most recently handed to the
     * view.
     */
    private List<TagItem> labels = new ArrayList<>();
    private Context context;
    /**
     * Every database and network task is posted here and runs one at a time, in posting order, so
     * a history insert from searchKeyword finishes before a later loadHistory reads.
     */
    private Handler workerHandler;

    public SearchPresenter(Context context, SearchContract.SearchDataView view) {
        this.view = view;
        this.context = context;
        // start() must come before getLooper(), which returns null for a thread that is not alive
        // yet.
        HandlerThread handlerThread = new HandlerThread("SearchPresenterWorker", Process.THREAD_PRIORITY_DEFAULT);
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadHistory() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                GameDao dao = GameDao.getInstance(context);
                // A new list is filled on the worker, and then this list instance is stored and
                // passed to the view on the main thread.
                final List<TagItem> items = new ArrayList<>();
                // Each TagItem id is its index in the query result, so ids run 0..n-1 in the order
                // the dao returns.
                List<String> history = dao.query("history");
                for (int i = 0; i < history.size(); i++) {
                    TagItem li = new TagItem();
                    li.setId(i);
                    li.setChecked(true);
                    li.setTitle(history.get(i));
                    items.add(li);
                }
                // The view callback runs on the main thread, not on the worker.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        labels = items;
                        view.onTagsLoaded(labels);
                    }
                });
            }
        });
    }

    @Override
    public void clearHistory() {
        /*清空数据库*/
        GameDao dao = GameDao.getInstance(context);
        // The clear runs synchronously on the caller's thread, so it has finished before
        // loadHistory queues the re-read that sends the now-empty list to the view.
        dao.clearHistory();
        loadHistory();
    }

    @Override
    public void searchKeyword(final String keyword) {
        // The view is not told; the keyword shows up only on the next loadHistory.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                GameDao.getInstance(context).addHistory(keyword);
            }
        });
    }


    @Override
    public boolean checkBlackApp(String name) {
        // Matching is case-insensitive, so a name like "FastVPN" becomes "fastvpn" and returns
        // true.
        return StringUtils.removeSpaces(name).toLowerCase().contains("vpn");
    }

    @Override
    public void loadHotWords() {
        if (workerHandler == null) {
            return;
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<AppStartedInfo> list = AppRepository.getInstance(context).getStartedApps();
                // Caps the request at the first three started apps; with five apps only three are
                // examined, and null or empty package names are skipped, so the array can hold
                // fewer.
                int count = Math.min(list.size(), 3);
                JSONArray array = new JSONArray();
                if (count > 0) {
                    AppStartedInfo info;
                    for (int i = 0; i < count; i++) {
                        info = list.get(i);
                        if (info != null && !TextUtils.isEmpty(info.packageName)) {
                            array.put(info.packageName);
                        }
                    }
                }
                RepositoryExecutor executor = new RepositoryExecutor(context);
                JSONObject object = VipUtil.getApiInfo(context);
                try {
                    // A JSONException here is only printed, and the request is still sent with
                    // whatever fields were added.
                    object.put("controlapi", 1);
                    object.put("isFromDomestic", 1);
                    object.put("isnew", 1);
                    object.put("startover_pkglist", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // execute returns its result directly, so the network call blocks this worker
                // thread; the parser returns null when Gson fails, and the failure is logged.
                ResponseData<SearchHotAndDiscover> result = executor.execute(object.toString(), "https://api.gamebox.example/goneload/searchrecomd", new ResponseParser<SearchHotAndDiscover>() {
                    @Override
                    public ResponseData<SearchHotAndDiscover> parse(String json) {
                        try {
                            Gson gson = new Gson();
                            return gson.fromJson(json, new TypeToken<ResponseData<SearchHotAndDiscover>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.e("SearchDiscoverPresenter", "getHotLabel/ex:" + e);
                        }
                        return null;
                    }
                });
                // A null result means the view is never called back for this request; a non-null
                // result is passed on even if its data is null.
                if (result != null) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.onHotDataLoaded(result.data);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void release() {
        // Quitting drops messages still in the queue, including pending history inserts, and later
        // posts to workerHandler never run.
        workerHandler.getLooper().quit();
    }
}
