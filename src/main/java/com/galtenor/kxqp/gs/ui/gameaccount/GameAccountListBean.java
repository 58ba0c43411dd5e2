/*
 * Groups accounts for the account list adapter; the fragment sets type to mark each group's source
 * or payment placeholder.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import com.galtenor.kxqp.gs.bean.GameAccountBean;

import java.util.List;

public class GameAccountListBean {

    public List<GameAccountBean> accounts;
    public int type;

    @Override
    public String toString() {
        return "GameAccountListBean{" +
                "accountList=" + accounts +
                ", type=" + type +
                '}';
    }
}
