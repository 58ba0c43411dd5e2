/*
 * Wires a search-hint banner inside a given root view. Default hot words show at once, and
 * HotSearchLoader later replaces them through onHotWordsLoaded when it returns a non-empty list.
 * Tapping the container opens plain search. Tapping the search icon opens search from the banner's
 * current hint, with the page's first-page value. The owner toggles exposure tracking with
 * showBanner and hideBanner, and visibility with setBannerVisible.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.app.Activity;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.actionbar.ActionBarCard;
import com.galtenor.kxqp.gs.ui.component.actionbar.HotSearchLoader;
import com.galtenor.kxqp.gs.ui.search.HotLabel;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.view.textbanner.TextBanner;
import com.galtenor.kxqp.gs.view.textbanner.adapter.SearchHintAdapter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class SearchBannerHolder implements View.OnClickListener, HotSearchLoader.Callback {

    private HotSearchLoader actionBar;
    private TextBanner textBanner;
    private View bannerContainer;
    private SearchHintAdapter bannerAdapter;
    private Activity activity;
    private PageDes pageDes;

    public SearchBannerHolder(Activity activity, PageDes pageDes, View rootView) {
        this.activity = activity;
        this.pageDes = pageDes;
        actionBar = new HotSearchLoader();
        bindViews(rootView);
    }

    /**
     * rootView must contain scroll_banner_container, and that container must hold the search icon
     * and the text banner. If any is missing, findViewById returns null and the calls that follow
     * fail.
     */
    private void bindViews(View rootView) {
        View containerLayout = rootView.findViewById(R.id.scroll_banner_container);
        View searchIcon = containerLayout.findViewById(R.id.op_launcher_action_bar_search_icon);
        textBanner = containerLayout.findViewById(R.id.home_text_banner);

        containerLayout.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        bannerContainer = containerLayout;

        //load search hint
        List<HotLabel> hotLabels = actionBar.buildDefaultHotWords(activity);
        bannerAdapter = new SearchHintAdapter(activity, R.layout.text_simple_banner, hotLabels);
        // Each holder gets its own RxBus and disposable set for view tracking.
        bannerAdapter.setRxBus(new ViewTrackerRxBus());
        bannerAdapter.setDisposables(new CompositeDisposable());
        textBanner.setAdapter(bannerAdapter);
        // Loading starts only after the adapter is attached, so the callback always has an adapter
        // to update.
        actionBar.loadHotWords(activity, this);
    }

    /**
     * Show turns exposure tracking on and hide turns it off, along with the front-page flag.
     */
    public void showBanner() {
        textBanner.setFrontPage(true);
        bannerAdapter.setTrackExposure(true);
    }

    public void hideBanner() {
        textBanner.setFrontPage(false);
        bannerAdapter.setTrackExposure(false);
    }

    @Override
    public void onHotWordsLoaded(List<HotLabel> hotWords) {
        // An empty result keeps the default words instead of blanking the banner.
        if (ListUtil.isEmpty(hotWords)) return;
        bannerAdapter.setItems(hotWords);
    }

    @Override
    public void onClick(View v) {
        // Both click targets report to the tracker first.
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.scroll_banner_container) {
            ActionBarCard.openSearch(activity);
        } else if (id == R.id.op_launcher_action_bar_search_icon) {
            ActionBarCard.openSearchFromBanner(activity, bannerAdapter, textBanner, pageDes.firstPage);
        }
    }

    public void setBannerVisible(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // GONE also removes the container's space from the layout, unlike INVISIBLE.
        bannerContainer.setVisibility(visibility);
    }
}
