/*
 * Adds nothing to BasePresenter; it gives the add-game presenter its own type.
 */
package com.galtenor.kxqp.gs.ui.add;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface GamePresenter extends BasePresenter {
}
