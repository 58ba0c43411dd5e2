package com.galtenor.kxqp.gs.ui.gameaccount;

import android.os.Bundle;

import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.data.PayParamExtraData;

/**
 * A page that sells game accounts: it is set up from its arguments and pays for an account.
 */
public interface GameAccountView extends BasePresenter {
    void initialize(Bundle bundle);

    void showGAccountWithCallback(GGAccBean bean, PayParamExtraData extraData);
}
