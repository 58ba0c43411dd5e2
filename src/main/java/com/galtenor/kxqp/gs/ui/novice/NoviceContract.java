package com.galtenor.kxqp.gs.ui.novice;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.banner.AppListsData;
import com.galtenor.kxqp.gs.ui.banner.InterestAppModel;

import java.util.List;

/**
 * The novice label step: NoviceLabelActivity shows the games and apps to pick from, and the
 * picks become the interest apps that InterestAppActivity offers.
 */
public interface NoviceContract {

    interface View2 {
        /**
         * Opens the interest apps page; hasInterestApp is false when nothing was picked.
         */
        void openInterestApps(boolean hasInterestApp, InterestAppModel interestAppModel);

        void bindAppLists(AppListsData appListsData);
    }

    interface Presenter extends BasePresenter {
        /**
         * The picks of the two grids; either list may be null when its grid was never filled.
         */
        void onLabelsSelected(List gameItems, List appItems);
    }
}
