/*
 * Contract between the data-download screen and its presenter: the presenter submits phone, code
 * and email, and the view supplies a context and closes its dialog.
 */
package com.galtenor.kxqp.gs.ui.setting;

import android.content.Context;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface PersonalInfoContract {
    interface View2 {
        Context getContext();

        void dismissDialog();
    }

    interface Presenter extends BasePresenter {
        void submitDownloadRequest(String phoneNumber, String verifyCode, String email);

    }
}
