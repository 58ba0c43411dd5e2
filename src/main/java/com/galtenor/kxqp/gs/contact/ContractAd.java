/*
 * Pairs an ad view, which shows a recommended sub-item and receives integer action codes, with a
 * presenter that adds nothing to the base presenter.
 */
package com.galtenor.kxqp.gs.contact;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;

public interface ContractAd {

    interface AdView{
        void refreshDetail(CombineRecommendBean.SubBean subBean);
        void actionCallback(int code);
    }

    interface AdPresenter extends BasePresenter {
    }
}
