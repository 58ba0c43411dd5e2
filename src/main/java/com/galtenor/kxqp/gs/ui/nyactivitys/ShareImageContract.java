/*
 * Pairs the share-image screen with a presenter that draws a QR code off the main thread and
 * reports loading, success or failure; release ends that work.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.graphics.Bitmap;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface ShareImageContract {

    interface View2 {

        void showQrLoading();

        void onQrReady(Bitmap result);

        void onQrFailed();

        void hideQrLoading();
    }

    interface Presenter extends BasePresenter {

        void createQrCode(String text);

        void release();
    }
}
