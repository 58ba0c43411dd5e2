/*
 * Declares the callbacks through which the presenter hands load and save results back to the
 * screen.
 */
package com.galtenor.game.collection.manage;

import com.galtenor.game.collection.bean.CollectionDetailBean;

import java.util.List;

public interface ManageContract {
    interface ManageCallback {
        void onDetailLoaded(boolean success, CollectionDetailBean detail);
        void onSaveResult(boolean success, List<Integer> appIds);
    }
}
