/*
 * Search presenter that keeps a view reference and, on detach, releases the base presenter and
 * drops the view. Nothing calls the view in this class.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.content.Context;

import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;

public class SearchGamePresenterImpl extends BasePresenter implements SearchGameContract.SearchGamePresenter {

    private SearchGameContract.SearchGameView view;
    public SearchGamePresenterImpl(Context context, SearchGameContract.SearchGameView view) {
        super(context);
        this.view = view;
    }

    @Override
    public void detach() {
        // The base is released before the view is cleared.
        super.release();
        this.view = null;
    }
}
