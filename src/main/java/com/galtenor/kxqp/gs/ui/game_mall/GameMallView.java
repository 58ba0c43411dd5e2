/*
 * Marker interface that adds nothing beyond BasePresenter's members.
 */
package com.galtenor.kxqp.gs.ui.game_mall;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface GameMallView extends BasePresenter {

}
