/*
 * Names the collection detail presenter type; it adds nothing to BasePresenter.
 */
package com.galtenor.game.collection.detail;

import com.galtenor.game.collection.base.BasePresenter;

public interface CollectionDetailPresenter extends BasePresenter {
}
