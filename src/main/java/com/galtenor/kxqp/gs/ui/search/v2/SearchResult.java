package com.galtenor.kxqp.gs.ui.search.v2;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * The search page's answer: the apps found, in labelled groups (one row of the result list per group).
 */
public class SearchResult {
    public List<SearchResultGroup> groups;

    public static class SearchResultGroup {
        public String label;
        public List<GaltenorAppInfo> appList;

        public String getLabel() {
            return label;
        }

        public List<GaltenorAppInfo> getAppList() {
            return appList;
        }
    }
}
