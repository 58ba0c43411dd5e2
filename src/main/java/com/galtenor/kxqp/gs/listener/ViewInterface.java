/*
 * Declares the UI callbacks that presenters use to reach their screens. Every view supplies a
 * Context. The Google-account view takes a list of AccountItem and is then told to refresh.
 * Payment views show progress, refresh and expose a Handler, and the Riot variant adds a refresh
 * with a title and package name.
 */
package com.galtenor.kxqp.gs.listener;

import android.content.Context;
import android.os.Handler;

import com.galtenor.kxqp.gs.ui.account.AccountItem;

import java.util.List;

/**
 * 描述:UI相关的接口
 */
public interface ViewInterface {

    /**
     * Google账号接口
     */
    interface GoogleAccountInterface extends ViewInterface{

        public void initAccount(List<AccountItem> dataHolderList);

        public void notifyDataSetChanged();
    }

    /**
     * RiotPay接口
     */
    interface RiotPayInterface extends PayInterface{

        void updateView(String title, String packageName);
    }

    /**
     * 支付接口
     */
    interface PayInterface extends ViewInterface{

        /**
         * 显示progress条
         */
        void showProgress(String msg);

        /**
         * Refreshes with no arguments; RiotPayInterface adds an overload taking a title and
         * package name.
         */
        void updateView();

        /**
         * 获取handler
         */
        Handler getHandler();
    }

    public Context getContext();
}
