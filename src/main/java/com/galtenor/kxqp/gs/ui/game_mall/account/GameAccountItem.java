/*
 * Data holder for one game account entry; toString renders all four fields on one line, price
 * included even though it is private.
 */
package com.galtenor.kxqp.gs.ui.game_mall.account;

public class GameAccountItem {
    public String id;
    public String title;
    private String price;
    public int isRebuy;

    @Override
    public String toString() {
        return "GameAccountItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", price='" + price + '\'' +
                ", isRebuy=" + isRebuy +
                '}';
    }
}
