package com.galtenor.kxqp.gs.ui.googlecard;

import android.os.Handler;

import com.galtenor.kxqp.gs.ui.googlecard.bean.CardReginBean;

import java.util.List;

/** The Google card store page as CardPresenter sees it. */
public interface GoogleCardContract {

    interface CardView {
        Handler getHandler();

        /** The regions and their cards; null or empty when none could be loaded. */
        void onReginsLoaded(List<CardReginBean> reginList);

        /** The order was accepted: the page starts the payment of its ordered card. */
        void onPayInfoReady(List<CardReginBean> reginList);
    }
}
