package com.galtenor.kxqp.gs.ui.add;

import com.galtenor.kxqp.gs.base.BasePresenter;

/** The import guide page (GuideImportActivity) and its presenter. */
public interface GuideImportContract {

    interface GuideImportView {
    }

    interface GuideImportPresenter extends BasePresenter {
    }
}
