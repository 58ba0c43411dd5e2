package com.galtenor.kxqp.gs.newappstore.contract;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategoryBean;

import java.util.List;

/**
 * The new store's category page and the presenter that loads its categories.
 */
public interface CategoryContract {

    interface CategoryView {

        void showLoading();

        /**
         * success is false when the request failed; the list is then empty.
         */
        void onCategoriesLoaded(List<AppCategoryBean> categories, boolean success);
    }

    interface CategoryPresenter extends BasePresenter {

        void loadCategories(boolean needsLoad);

        void release();
    }
}
