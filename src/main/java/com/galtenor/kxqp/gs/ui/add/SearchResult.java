/*
 * Holds a search keyword with its matching games; AddGamePresenter leaves searchResults null when
 * nothing was parsed.
 */
package com.galtenor.kxqp.gs.ui.add;

import com.galtenor.kxqp.gs.bean.AddGameBean;

import java.util.List;

public class SearchResult {
    public String keyword;
    public List<AddGameBean> searchResults;
}
