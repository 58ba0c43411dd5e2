/*
 * Declares a type that adds no members of its own to BasePresenter.
 */
package com.galtenor.kxqp.ui.detail;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface DetailView extends BasePresenter {
}
