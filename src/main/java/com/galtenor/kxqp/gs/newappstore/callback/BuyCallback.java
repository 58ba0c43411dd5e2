package com.galtenor.kxqp.gs.newappstore.callback;

import com.galtenor.kxqp.bean.AppBuyBean;

/**
 * Result of asking the store whether an app can be bought: the purchasable app, or the reason
 * (may be empty) why not.
 */
public interface BuyCallback {
    void onSuccess(AppBuyBean appBuyBean);

    void onFailure(String message);
}
