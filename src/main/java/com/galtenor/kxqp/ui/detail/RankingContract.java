/*
 * Defines a ranking view that receives AppCategory lists or a failure signal, and a presenter that
 * adds nothing to BasePresenter.
 */
package com.galtenor.kxqp.ui.detail;

import com.galtenor.kxqp.bitmap.model.AppCategory;
import com.galtenor.kxqp.gs.base.BasePresenter;

import java.util.List;

public interface RankingContract {

    interface View {

        void setData(List<AppCategory> categoryList);

        void showFailView();
    }

    interface Presenter extends BasePresenter {

    }
}
