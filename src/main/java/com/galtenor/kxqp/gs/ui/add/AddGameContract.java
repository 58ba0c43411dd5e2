/*
 * Declares the callbacks through which the add-game presenter reports loading state, the scanned
 * game list and search results to its view.
 */
package com.galtenor.kxqp.gs.ui.add;

import com.galtenor.kxqp.gs.bean.AddGameBean;

import java.util.List;

public interface AddGameContract {
    interface View2 {
        void onLoadingState(int state);

        void onGamesLoaded(List<AddGameBean> games);

        void onSearchResult(SearchResult result);
    }

}
