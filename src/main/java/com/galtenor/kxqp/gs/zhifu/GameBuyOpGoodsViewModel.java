/*
 * An AndroidViewModel that only holds the Application and adds no state or behavior of its own.
 */
package com.galtenor.kxqp.gs.zhifu;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class GameBuyOpGoodsViewModel extends AndroidViewModel {

    public GameBuyOpGoodsViewModel(Application application) {
        super(application);
    }

}
