package com.galtenor.kxqp.gs.ui.search.v2;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.search.HotLabel;
import com.galtenor.kxqp.gs.ui.search.SearchHotAndDiscover;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.taglayout.TagItem;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The global search page's presenter: the search page's presenter (history kept in GameDao, the
 * keyword black list, the search-recommend request) for the SearchView, which shows the
 * recommended games of the answer as labelled groups, hot searches first, then discover.
 */
public class SearchPresenterImpl extends SearchPresenter {

    public SearchPresenterImpl(final Context context, final SearchContract.SearchView view) {
        super(context, new SearchContract.SearchDataView() {
            @Override
            public void onTagsLoaded(List<TagItem> tagItems) {
                view.showTags(tagItems);
            }

            @Override
            public void onHotDataLoaded(SearchHotAndDiscover searchHotAndDiscover) {
                view.setSearchResult(toSearchResult(context, searchHotAndDiscover));
            }
        });
    }

    static SearchResult toSearchResult(Context context, SearchHotAndDiscover data) {
        if (data == null) {
            return null;
        }
        SearchResult result = new SearchResult();
        result.groups = new ArrayList<>();
        addGroup(result.groups, ResourceUtil2.getString(context, "search_tab_hot"), data.hot_search);
        addGroup(result.groups, ResourceUtil2.getString(context, "search_tab_discover"), data.find_list);
        return result;
    }

    private static void addGroup(List<SearchResult.SearchResultGroup> groups, String label, List<HotLabel> labels) {
        if (ListUtil.isEmpty(labels)) {
            return;
        }
        SearchResult.SearchResultGroup group = new SearchResult.SearchResultGroup();
        group.label = label;
        group.appList = new ArrayList<>();
        for (HotLabel hotLabel : labels) {
            if (hotLabel == null || hotLabel.pkgname == null) {
                continue;
            }
            GaltenorAppInfo info = hotLabel.info;
            if (info == null) {
                info = new GaltenorAppInfo(hotLabel.pkgname, hotLabel.downloadStatus);
                info.appName = hotLabel.name;
                info.buttonText = hotLabel.buttonText;
                info.buttonStatus = hotLabel.buttonStatus;
                info.apkFrom = hotLabel.apkFrom;
                info.setAppSize(hotLabel.size);
            }
            group.appList.add(info);
        }
        groups.add(group);
    }
}
