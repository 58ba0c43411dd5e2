/*
 * Pairs a search view, which declares no callbacks, with a presenter that can detach.
 */
package com.galtenor.kxqp.gs.ui.add;

import com.galtenor.kxqp.gs.base.BasePresenter;

public class SearchGameContract {
    interface SearchGameView {

    }

    interface SearchGamePresenter extends BasePresenter{

        void detach();
    }
}
