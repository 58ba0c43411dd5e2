/*
 * Marker interface adding nothing to BasePresenter; ManagePresenterImpl implements it.
 */
package com.galtenor.game.collection.manage;

import com.galtenor.game.collection.base.BasePresenter;

public interface ManagePresenter extends BasePresenter {

}
