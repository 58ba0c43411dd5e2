/*
 * Declares the callback through which the repository returns a search outcome and its games.
 */
package com.galtenor.game.collection.search.result;

import com.galtenor.game.collection.bean.CollectionSearchGameBean;

import java.util.List;

public interface SearchResultCallbacks {

    interface ResultCallback {

        void onResult(boolean normal, List<CollectionSearchGameBean> data);
    }

}
