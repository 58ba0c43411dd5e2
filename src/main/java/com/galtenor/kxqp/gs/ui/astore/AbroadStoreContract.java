package com.galtenor.kxqp.gs.ui.astore;

import com.galtenor.kxqp.gs.appstore.recommend.base.BasePresenter;

import java.util.List;

/**
 * The abroad store page: its presenter loads pages of store rows, its view shows them.
 */
public interface AbroadStoreContract {

    interface ViewCallback {
        void showLoading();

        /**
         * @param itemList the page's rows
         * @param validate false when the request failed
         */
        void onDataLoaded(List<StoreModels.StoreItem> itemList, boolean validate);
    }

    interface Presenter extends BasePresenter {
        /**
         * @param firstLoad true when the page replaces the list, false when it is appended
         * @param pageIndex page of the store list to ask for
         */
        void loadData(boolean firstLoad, int pageIndex);

        /** Drops the view; answers still on the way are discarded. */
        void release();
    }
}
