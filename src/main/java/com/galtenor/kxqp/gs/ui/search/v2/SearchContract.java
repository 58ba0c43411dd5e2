/*
 * Defines the search page contract: a presenter that loads history and hot words, clears history,
 * checks names and runs searches, and the view callbacks that receive tags and hot/discover data.
 */
package com.galtenor.kxqp.gs.ui.search.v2;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.search.SearchHotAndDiscover;
import com.galtenor.kxqp.gs.view.taglayout.TagItem;

import java.util.List;

public class SearchContract {

    public interface SearchDataView {

        void onTagsLoaded(List<TagItem> tagItems);

        void onHotDataLoaded(SearchHotAndDiscover searchHotAndDiscover);
    }

    /**
     * The global search page (SearchActivity): the history tags, and the recommended games in
     * labelled groups.
     */
    interface SearchView {

        void showTags(List<TagItem> tagList);

        void setSearchResult(SearchResult result);
    }


    interface SearchPresenter extends BasePresenter {
        /**
         * 加载标签
         */
        void loadHistory();

        void loadHotWords();

        void clearHistory();

        /**
         * True when the given package or app name is flagged; submitSearch then shows a dialog
         * instead of searching.
         */
        boolean checkBlackApp(String pkgOrAppName);

        /**
         * 搜索关键字
         */
        void searchKeyword(String key);

        /**
         * 注销处理
         */
        void release();


    }

}
