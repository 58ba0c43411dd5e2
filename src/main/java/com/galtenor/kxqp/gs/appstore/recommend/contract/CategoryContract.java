package com.galtenor.kxqp.gs.appstore.recommend.contract;

/**
 * A store category's page and its loader (GameListLoader).
 */
public interface CategoryContract {

    interface CategoryView<D> extends BaseView<D> {
        /**
         * data is the page's List of AppCategory2 (empty when the page had none); it may arrive on
         * a worker thread.
         */
        void onData(Object data);
    }
}
