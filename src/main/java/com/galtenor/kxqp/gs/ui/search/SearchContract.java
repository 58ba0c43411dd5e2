package com.galtenor.kxqp.gs.ui.search;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.SearchKeyResult;
import com.galtenor.kxqp.gs.view.taglayout.TagItem;

import java.util.List;

/**
 * Contract between the search page (SearchActivity) and its presenter.
 */
public class SearchContract {

    public interface SearchView {

        void showTagLists(List<TagItem> history, List<TagItem> recommend);

        void showHotWords(List<HotLabel> list);

        void showHotTags(List<SearchHotTag> list);

        void showKeyResult(SearchKeyResult result);
    }

    public interface Presenter extends BasePresenter {

        void loadHistory();

        void loadRecommend();

        void loadHotWords();

        void clearHistory();

        boolean isBlackApp(String keyword);

        void loadSearchResult(String keyword);

        void searchKeyResult(String key);

        void release();
    }
}
