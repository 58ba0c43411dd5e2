package com.galtenor.kxqp.gs.ui.game_mall.account;

/**
 * Which game account is bought: type "1" a Google account, "2" a Riot account.
 */
public class PurchaseMode {
    public String type;
}
