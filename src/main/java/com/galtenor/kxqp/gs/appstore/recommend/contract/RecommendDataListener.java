package com.galtenor.kxqp.gs.appstore.recommend.contract;

/**
 * The view side of the store's app-list loaders (ItemHelper): it gets the loaded page.
 */
public interface RecommendDataListener {

    interface RecommendDataCallback<D> extends BaseView<D> {
        /**
         * data is the page's List of AppItem (empty when the page had none); it may arrive on a
         * worker thread.
         */
        void onDataLoaded(Object data);
    }
}
