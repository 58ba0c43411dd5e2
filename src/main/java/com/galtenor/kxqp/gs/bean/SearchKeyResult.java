package com.galtenor.kxqp.gs.bean;

import java.util.List;

/**
 * The search suggestions for one typed keyword: the keyword they answer and the suggestions.
 */
public class SearchKeyResult {
    public String mKey;
    public List<SearchKeyBean> mSearchKeyBeans;

    public SearchKeyResult(String key, List<SearchKeyBean> searchKeyBeans) {
        this.mKey = key;
        this.mSearchKeyBeans = searchKeyBeans;
    }
}
