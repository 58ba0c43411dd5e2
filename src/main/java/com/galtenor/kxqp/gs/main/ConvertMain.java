/*
 * Pairs a presenter contract, which adds teardown and a load step to BasePresenter, with its view
 * contract.
 */
package com.galtenor.kxqp.gs.main;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface ConvertMain {

    interface MPresenter extends BasePresenter {
        void onDestroy();

        void loadForJar();

    }

    interface MView {

        void showStoreUpdatePopup();
    }
}
