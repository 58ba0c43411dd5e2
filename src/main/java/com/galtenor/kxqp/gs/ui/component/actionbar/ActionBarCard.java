package com.galtenor.kxqp.gs.ui.component.actionbar;

import android.app.Activity;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.ui.search.HotLabel;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.view.textbanner.TextBanner;
import com.galtenor.kxqp.gs.view.textbanner.adapter.SearchHintAdapter;

/**
 * The search entry of a page's action bar: the bar opens the search page, the search icon
 * searches the hot word the banner shows (a hint without id only opens the page).
 */
public class ActionBarCard {
    /** The search page's source for an entry opened from an action bar. */
    private static final int FROM_ACTION_BAR = 9;
    /** The search page's source for a search started with a keyword. */
    private static final int FROM_KEYWORD = 1;

    public static void openSearch(Activity activity) {
        SearchActivityWithDiscover.start(activity, FROM_ACTION_BAR);
    }

    public static void openSearchFromBanner(Activity activity, SearchHintAdapter adapter, TextBanner banner, String page) {
        HotLabel shown = adapter.getCount() == 0 ? null : adapter.getItem(banner.getDisplayedChild());
        LogUtil2.d("ActionBarCard", "openSearchFromBanner page:" + page + " word:" + shown);
        if (shown == null || TextUtils.isEmpty(shown.id) || TextUtils.isEmpty(shown.name)) {
            openSearch(activity);
        } else {
            SearchActivityWithDiscover.start(activity, shown.name, FROM_KEYWORD);
        }
    }
}
