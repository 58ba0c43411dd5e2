package com.galtenor.kxqp.gs.data;

import com.galtenor.kxqp.gs.base.BasePresenter;

/**
 * Presenter of ActivityResetPhone. The verify-old-phone and bind-new-phone steps run in the
 * activity's fragments, so the activity itself loads nothing.
 */
public class ResetPhonePresenter implements BasePresenter {

    @Override
    public void initData() {

    }
}
