package com.galtenor.kxqp.gs.ui.search;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.bean.SearchKeyBean;
import com.galtenor.kxqp.gs.bean.SearchKeyResult;
import com.galtenor.kxqp.gs.ui.search.result.model.SearchResultModel;
import com.galtenor.kxqp.gs.ui.search.v2.SearchContract.SearchDataView;
import com.galtenor.kxqp.gs.ui.search.v2.SearchPresenter;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.view.taglayout.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's presenter. History, the keyword black list and the search-recommend request
 * are the search presenter's (v2 SearchPresenter): the answer's discover games are the recommend
 * tags, its hot searches the hot words. A suggestion for typed text is the title of an app the
 * search server finds for it (the result page's search, SearchResultModel).
 */
public class SearchActivityPresenter implements SearchContract.Presenter {
    private final Context context;
    private final SearchContract.SearchView view;
    private final SearchPresenter searchPresenter;
    private List<TagItem> history = new ArrayList<>();
    private List<TagItem> recommend = new ArrayList<>();
    private boolean released;

    public SearchActivityPresenter(Context context, SearchContract.SearchView view) {
        this.context = context;
        this.view = view;
        this.searchPresenter = new SearchPresenter(context, new SearchDataView() {
            @Override
            public void onTagsLoaded(List<TagItem> tagItems) {
                history = new ArrayList<>(tagItems);
                showTags();
            }

            @Override
            public void onHotDataLoaded(SearchHotAndDiscover data) {
                if (released || data == null) {
                    return;
                }
                recommend = data.findListToTagList();
                showTags();
                if (GSUtil.isHotWordsEnabled(SearchActivityPresenter.this.context)) {
                    SearchActivityPresenter.this.view.showHotWords(data.hot_search);
                }
            }
        });
    }

    private void showTags() {
        if (!released) {
            view.showTagLists(history, recommend);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadHistory() {
        searchPresenter.loadHistory();
    }

    @Override
    public void loadRecommend() {
        searchPresenter.loadHotWords();
    }

    @Override
    public void loadHotWords() {
        searchPresenter.loadHotWords();
    }

    @Override
    public void clearHistory() {
        searchPresenter.clearHistory();
    }

    @Override
    public boolean isBlackApp(String keyword) {
        return searchPresenter.checkBlackApp(keyword);
    }

    @Override
    public void loadSearchResult(String keyword) {
        searchPresenter.searchKeyword(keyword);
    }

    @Override
    public void searchKeyResult(final String key) {
        String cities = SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", "");
        List<CityBean> cityList = JsonUtil.parseCityBeans(cities, true);
        CityBean city = ListUtil.isEmpty(cityList) ? null : cityList.get(0);
        new SearchResultModel(key, city).loadPage(context, 0, new SearchResultModel.OnResultListener() {
            @Override
            public void onResult(JSONObject result) {
                if (!released) {
                    view.showKeyResult(new SearchKeyResult(key, titlesOf(result)));
                }
            }
        });
    }

    /** The titles of the apps on the first result page (items[0].items, each with its "searchBean"). */
    static List<SearchKeyBean> titlesOf(JSONObject result) {
        List<SearchKeyBean> beans = new ArrayList<>();
        List<?> containers = result == null ? null : (List<?>) result.get("items");
        if (ListUtil.isEmpty(containers) || !(containers.get(0) instanceof JSONObject)) {
            return beans;
        }
        List<?> items = (List<?>) ((JSONObject) containers.get(0)).get("items");
        if (items == null) {
            return beans;
        }
        for (Object item : items) {
            Object bean = item instanceof JSONObject ? ((JSONObject) item).get("searchBean") : null;
            if (bean instanceof SearchBean && ((SearchBean) bean).getTitle() != null) {
                SearchKeyBean keyBean = new SearchKeyBean();
                keyBean.title = ((SearchBean) bean).getTitle();
                beans.add(keyBean);
            }
        }
        return beans;
    }

    @Override
    public void release() {
        released = true;
        searchPresenter.release();
    }
}
