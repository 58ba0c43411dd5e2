package com.galtenor.kxqp.gs.ui.conncode;

import com.galtenor.kxqp.gs.base.BasePresenter;

/**
 * The "my connection codes" page: the numbers the user bought, from the ggcode.php reply (CodeData).
 */
public interface MineConncodeContract {

    interface MinePresenter extends BasePresenter {
    }

    interface MineView {
        void showLoading();

        void hideLoading();

        /** isSuccess is false when the reply's code is not 1; result is the parsed reply otherwise. */
        void onDataLoaded(boolean isSuccess, CodeData result);
    }
}
