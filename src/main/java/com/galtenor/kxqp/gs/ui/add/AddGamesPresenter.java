package com.galtenor.kxqp.gs.ui.add;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.bitmap.ui.imp.RankingRecyclerFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the add-games screen's pages: the device's games to import (AddGameFragment), then the
 * download chart (category "3") and the hot-play chart (category "8") in their add-games form.
 */
public class AddGamesPresenter implements BasePresenter {
    private final AddGamesContract.NewAddGamesView view;
    private final Context context;
    private boolean pagesShown;

    public AddGamesPresenter(AddGamesContract.NewAddGamesView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * The screen asks for the data twice while it starts (GSBaseActivity.loadData and its own
     * initAfterPresenter); the pages are built once.
     */
    @Override
    public void initData() {
        if (pagesShown) {
            return;
        }
        pagesShown = true;
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(new AddGameFragment());
        titles.add(ResourceUtil2.getString(context, "add_games_tab_local"));
        fragments.add(chartPage("3"));
        titles.add(ResourceUtil2.getString(context, "add_games_tab_download_chart"));
        fragments.add(chartPage("8"));
        titles.add(ResourceUtil2.getString(context, "add_games_tab_hot_chart"));
        view.hideProgress();
        view.showPages(fragments, titles);
    }

    private Fragment chartPage(String categoryId) {
        RankingRecyclerFragment fragment = new RankingRecyclerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        bundle.putBoolean("from_add_game", true);
        fragment.setArguments(bundle);
        return fragment;
    }
}
