/*
 * A home-screen card that shows a horizontal row of recommended apps and a header "more" button.
 * When shown inside a LazyLoadFragment it builds the list, a click handler tied to the fragment's
 * page description and a data loader, then starts loading. The result arrives in onLoaded, which
 * hides the card when the list is empty, or else fills the adapter and records a promotion
 * exposure. Clicks on rows and the header come back here and are passed to RecommendClickHandler.
 * On pause, the title switches between two strings according to a saved "game" preference.
 */
package com.galtenor.kxqp.gs.ui.component.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.GuideFlags;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.common.widget.TrackCardView;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class RecommendCard extends TrackCardView implements View.OnClickListener,
        ComponentCard, RecommendDataLoader.LoadCallback {

    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private RecommendDataLoader dataLoader;
    private RecommendClickHandler clickHandler;
    /**
     * Holds the last seen value of the "game" preference, starting at its default of true, so the
     * title is rewritten only when the preference differs.
     */
    private boolean gameMode = true;

    public RecommendCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initRecycler(LazyLoadFragment fragment) {
        recyclerView = findViewById(R.id.op_recommend_recycler);
        Context context = fragment.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                //是否允许滑动。
                return adapter.getItemCount() > 4;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        PageDes pageDes = fragment.getPageDes();
        clickHandler = new RecommendClickHandler(context, pageDes);
        adapter = new RecommendAdapter(context, this);
        recyclerView.setAdapter(adapter);
        dataLoader = new RecommendDataLoader(context);
        // Loading starts at once, and the result reaches onLoaded on the main thread.
        dataLoader.loadRecommend(context, this);
        findViewById(R.id.op_recommend_header_more).setOnClickListener(this);
    }

    @Override
    public void onShow(Fragment fragment) {
        if (fragment instanceof LazyLoadFragment) {
            // Each call builds a fresh adapter, handler and loader and starts a new load;
            // fragments of any other type leave the card uninitialised.
            initRecycler((LazyLoadFragment)fragment);
        }
    }

    @Override
    public void onPause() {
        refreshTitle();
    }

    @Override
    public void onRefresh3() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onRemove() {
        setVisibility(View.GONE);
    }

    @Override
    public void setDisposable(final CompositeDisposable compositeDisposable) {

    }

    @Override
    public void onLoaded(final List<GaltenorAppInfo> cards) {
        // An empty result hides the card instead of reaching setItems, which would keep the old
        // rows.
        if (ListUtil.isEmpty(cards)) {
            onRemove();
            return;
        }
        onRefresh3();
        adapter.setItems(cards);
        trackMarketExposure(cards);
    }

    private void trackMarketExposure(List<GaltenorAppInfo> cards) {
        // 市场推广应用曝光量：列表中有推广应用时计数一次
        for (GaltenorAppInfo info : cards) {
            if (info.market_strategy == 1) {
                // This sets a global flag in addition to recording the event.
                GuideFlags.isGuideShown = true;
                String name = "市场推广应用曝光量";
                StatisticsManager2.getInstance().recordEventWithParam(getContext(), 70000, name, 1);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int id = view.getId();
        if (id == R.id.op_recommend_header_more) {
            clickHandler.checkAndShowPrompt();
        } else {
            //列表条目
            Object tag = view.getTag();
            if (tag instanceof GaltenorAppInfo) {
                GaltenorAppInfo app = (GaltenorAppInfo) tag;
                // The index comes from the adapter's list and is -1 if the app is no longer there.
                clickHandler.handleClick(app, adapter.indexOf(app));
            }
        }
    }

    @Override
    public void onHide(Fragment fragment) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public String getType() {
        return "recommend";
    }

    private void refreshTitle() {
        Context context = getContext();
        boolean game = SharedPrefsHelper.open(context, "sp_customization").getBoolean("game", true);
        if (gameMode == game) {
            return;
        }
        gameMode = game;
        TextView tvTitle = findViewById(R.id.op_recommend_header_title);
        tvTitle.setText(game ? R.string.guess_you_like : R.string.app_game_type1);
    }
}
