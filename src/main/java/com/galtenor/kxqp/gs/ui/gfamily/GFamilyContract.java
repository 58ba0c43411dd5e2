package com.galtenor.kxqp.gs.ui.gfamily;

import com.galtenor.kxqp.gs.base.BasePresenter;

/**
 * The Google family screen and its presenter.
 */
public interface GFamilyContract {

    interface GFamilyView {
    }

    interface GFamilyPresenter extends BasePresenter {
    }
}
