/*
 * Mutable holder pairing an int type with four item lists; the lists start null until assigned.
 */
package com.galtenor.kxqp.gs.ui.game_mall.bean;

import java.util.List;

public class GameMallListBean {

    public int type;
    public List<GameAccountItem> gameAccountList;
    public List<RechargeItem> rechargeItemList;
    public List<VipPurchaseItem> vipList;
    public List<NoticeItem> noticeItemList;

    public GameMallListBean() {

    }
}
