package com.galtenor.kxqp.gs.ui.home;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.CityBean;

/**
 * Contract for the home screen; View2 pairs progress display with the city selection callback.
 */
public interface HomeContract {
    interface View2 extends BasePresenter{
        void showProgress();


        /**
         * 选择城市
         *
         * @param flag       标记，点了哪个 view
         * @param chosenCity 选择的城市
         * @param position   选择城市在列表中的位置
         */
        void onCityChosen(int flag, CityBean chosenCity, int position);

        void hideProgress();
    }
}
