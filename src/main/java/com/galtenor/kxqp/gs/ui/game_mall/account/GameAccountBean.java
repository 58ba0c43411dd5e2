/*
 * Holds only a public string identifier for a game account.
 */
package com.galtenor.kxqp.gs.ui.game_mall.account;

public class GameAccountBean {
    public String id;
}
