/*
 * Holds the callbacks AboutPresenter drives: showing and hiding the loading state, and passing
 * fetched proxy details tagged with the requesting proxy type.
 */
package com.galtenor.kxqp.gs.ui.aboutus;

import com.galtenor.kxqp.gs.bean.TestHandleSetProxyBean;

public class AboutContract {
    interface AboutView{
        void showServerIp(TestHandleSetProxyBean proxyBean, int proxyType );

        void showLoading(String message);

        void hideLoading();
    }
}
