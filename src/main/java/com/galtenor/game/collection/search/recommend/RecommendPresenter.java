/*
 * Presenter type for the recommendation list, adding nothing to BasePresenter.
 */
package com.galtenor.game.collection.search.recommend;

import com.galtenor.game.collection.base.BasePresenter;

public interface RecommendPresenter extends BasePresenter {

}
