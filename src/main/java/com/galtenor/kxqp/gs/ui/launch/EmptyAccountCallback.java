/*
 * No-op implementation of AccountContract.View2: each of its five callbacks ignores its arguments
 * and does nothing. It can be handed to an AccountPresenter that needs a view even though no
 * screen should react to the presenter's results.
 */
package com.galtenor.kxqp.gs.ui.launch;

import android.os.Bundle;

import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.ui.account.AccountContract;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;

import java.util.List;

public class EmptyAccountCallback implements AccountContract.View2 {
    @Override
    public void onConfigSwitched() {

    }

    @Override
    public void onNewVersionResult(Bundle bundle) {

    }

    @Override
    public void onShareGameResult(ShareGameBean gameBean, SocializeMedia media) {

    }

    @Override
    public void onAccountsLoaded(List<AccountItem> data) {

    }

    @Override
    public void onUnreadChanged(boolean hasUnRead) {

    }
}
