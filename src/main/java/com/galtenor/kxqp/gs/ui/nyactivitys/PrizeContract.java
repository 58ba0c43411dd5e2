/*
 * Pairs the prize screen's loading and result callbacks with a presenter that fetches a prize and
 * reports a share; NewYearPresenter implements the presenter.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface PrizeContract {
    interface View2 {
        void hideLoading();

        void showLoading(String msg);

        void onPrizeLoaded(boolean success, ShareItem result);
    }

    interface Presenter extends BasePresenter {
        void getPrize(String prizeId);

        void uploadShare(int curPosition, int lastPosition);
    }
}
