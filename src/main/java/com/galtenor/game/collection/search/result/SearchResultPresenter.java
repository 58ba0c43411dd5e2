/*
 * Presenter type for search results, adding nothing to BasePresenter.
 */
package com.galtenor.game.collection.search.result;

import com.galtenor.game.collection.base.BasePresenter;

public interface SearchResultPresenter extends BasePresenter {

}
