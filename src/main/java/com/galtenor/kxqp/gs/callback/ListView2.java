package com.galtenor.kxqp.gs.callback;

import com.galtenor.kxqp.gs.base.BasePresenter;

/**
 * Marker interface; it adds nothing to BasePresenter.
 */
public interface ListView2 extends BasePresenter {
}
