/*
 * Declares the view callbacks for one QR-code build and the presenter calls that start a build and
 * release its resources.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.graphics.Bitmap;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface NewYearShareImageContract {

    interface View {

        void onCreateQRCodeBefore();

        void onCreateQRCodeSuccess(Bitmap result);

        void onCreateQRCodeFailure();

        void onCreateQRCodeComplete();
    }


    interface Presenter extends BasePresenter {

        void createQRCode(String qrCodeContent);

        void release();

    }

}
