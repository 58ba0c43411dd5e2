package com.galtenor.kxqp.gs.ui.component.actionbar;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.search.HotLabel;
import com.galtenor.kxqp.gs.ui.search.SearchHotAndDiscover;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibelor.ggspace.main.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot search words of a search banner: a default hint to show at once, then the hot list that the
 * search page also shows (goneload/searchrecomd), handed to the callback on the main thread.
 */
public class HotSearchLoader {
    private static final String TAG = "HotSearchLoader";

    public interface Callback {
        /** Null when the request failed. */
        void onHotWordsLoaded(List<HotLabel> hotWords);
    }

    /** One hint label with no id: it is shown, never searched for. */
    public List<HotLabel> buildDefaultHotWords(Context context) {
        HotLabel hint = new HotLabel();
        hint.name = context.getString(R.string.search_banner_default_hint);
        List<HotLabel> labels = new ArrayList<>();
        labels.add(hint);
        return labels;
    }

    public void loadHotWords(Context context, final Callback callback) {
        final Context appContext = context.getApplicationContext();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject request = VipUtil.getApiInfo(appContext);
                try {
                    request.put("controlapi", 1);
                    request.put("isFromDomestic", 1);
                    request.put("isnew", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ResponseData<SearchHotAndDiscover> result = new RepositoryExecutor(appContext).execute(request.toString(),
                        "https://api.gamebox.example/goneload/searchrecomd", new ResponseParser<SearchHotAndDiscover>() {
                            @Override
                            public ResponseData<SearchHotAndDiscover> parse(String json) {
                                try {
                                    return new Gson().fromJson(json, new TypeToken<ResponseData<SearchHotAndDiscover>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    Log.e(TAG, "loadHotWords: " + e);
                                    return null;
                                }
                            }
                        });
                final List<HotLabel> hotWords = result == null || result.data == null ? null : result.data.hot_search;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onHotWordsLoaded(hotWords);
                    }
                });
            }
        });
    }
}
