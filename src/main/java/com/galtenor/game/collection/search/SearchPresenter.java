/*
 * Presenter type for the search screen, adding nothing to BasePresenter.
 */
package com.galtenor.game.collection.search;

import com.galtenor.game.collection.base.BasePresenter;

interface SearchPresenter extends BasePresenter {

}
