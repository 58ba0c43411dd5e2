package com.galtenor.game.collection.store;

import com.galtenor.game.collection.bean.CollectionBannerBean;

import java.util.List;

public interface StoreContract {

    interface View2 {
        void onDataLoaded(boolean banner, List<CollectionBannerBean> beans);
    }
}
