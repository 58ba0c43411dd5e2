package com.galtenor.game.collection.store.category;

import com.galtenor.game.collection.bean.CollectionCategoryBean;

import java.util.List;

public interface CategoryContract {

    interface View2 {
        void onDataLoaded(boolean result, List<CollectionCategoryBean> list);
    }
}
