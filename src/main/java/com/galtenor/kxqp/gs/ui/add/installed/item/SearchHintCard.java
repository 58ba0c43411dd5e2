/*
 * Footer card appended after the search results. A tap records statistics and opens the global
 * search screen with the host's current button name as the query.
 */
package com.galtenor.kxqp.gs.ui.add.installed.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchItemCallback;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchResultHost;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

public class SearchHintCard extends BaseCardFragment implements View.OnClickListener {
    /**
     * Also used as this card's id in the builder.
     */
    public static final String TYPE = "search-hint";

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater
                .inflate(R.layout.add_item_foot_view, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject json, int position) {
        // The listener sits on the root view, so onClick acts only if the root's id is
        // add_page_search_more_rl.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.add_page_search_more_rl) {
            openSearch();
        }
    }

    /**
     * Stops when the host is not a SearchResultHost or its button name is empty. The origin is the
     * first page of a LazyLoadFragment's page description, and null otherwise. After two
     * StatisticsManager2 events and a BI search click, it starts the search screen with the button
     * name and 1.
     */
    private void openSearch() {
        SearchItemCallback callback = getItemCallback();
        if (callback == null) {
            return;
        }
        String button = callback.getButtonName();
        if (TextUtils.isEmpty(button)) {
            return;
        }

        String origin = null;
        if (fragment instanceof LazyLoadFragment) {
            LazyLoadFragment front = (LazyLoadFragment) fragment;
            origin = front.getPageDes().firstPage;
        }
        Context context = fragment.getContext();
        StatisticsManager2.getInstance().reportEvent(context, 123000, "导入页面搜索去服务端搜索");
        StatisticsManager2.getInstance().reportEvent(context, 63000, "点击全局搜索", 4);
        BiUploadHelper.getInstance().reportSearchClick(origin, "搜索栏", null, null);
        SearchActivityWithDiscover.start(context, button, 1);
    }

    /**
     * Returns null unless the fragment implements SearchResultHost.
     */
    private SearchItemCallback getItemCallback() {
        if (!(fragment instanceof SearchResultHost)) {
            return null;
        }
        return ((SearchResultHost)fragment).getItemCallback();
    }

    @Override
    public String getType() {
        return TYPE;
    }

}
