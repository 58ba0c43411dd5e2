package com.galtenor.kxqp.gs.ui.gameaccount;

import android.os.Bundle;

/**
 * Receives its arguments as a Bundle, separate from IPresenter.
 */
public interface BasePresenter {

    /**
     * 初始化，传递参数
     * @param bundle 参数信息
     */
    void initialize(Bundle bundle);

}
