package com.galtenor.kxqp.gs.appstore.recommend.contract;

/**
 * The store's recommend page and its loader (RecommendDataLoader).
 */
public interface RecommendContract {

    interface View2<D> extends BaseView<D> {
        /**
         * data is the page's List of AppCategory2 (empty when the page had none); it may arrive on
         * a worker thread.
         */
        void setData(Object data);
    }
}
