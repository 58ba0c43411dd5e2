package com.galtenor.game.collection.mine;

import com.galtenor.game.collection.bean.CollectionMineBean;

import java.util.List;

public interface MyCollectionContract {

    interface MyCollectionView {
        void showCreatedList(boolean success, List<CollectionMineBean> list);

        void showOthersList(boolean success, List<CollectionMineBean> list);

        void onCreatedDeleted(boolean success, long cid);

        void onOthersDeleted(boolean success, long cid);
    }
}
