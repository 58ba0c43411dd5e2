package com.galtenor.kxqp.gs.ui.gameaccount;

import android.os.Bundle;

import com.galtenor.kxqp.gs.ui.gaccount.GAccountCombineBean;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;

/**
 * A page that sells an account together with membership.
 */
public interface AccountPageView extends BasePresenter {
    void initialize(Bundle bundle);

    void showGAccountWithCallback(GGAccBean bean, GAccountCombineBean combineBean);
}
