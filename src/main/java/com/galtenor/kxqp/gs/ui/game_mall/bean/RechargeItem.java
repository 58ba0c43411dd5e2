/*
 * Holds icon, URL and title strings for one recharge entry; toString quotes each, so a null field
 * prints as 'null'.
 */
package com.galtenor.kxqp.gs.ui.game_mall.bean;

public class RechargeItem {

    public String apkicon;
    public String url;
    public String title;

    @Override
    public String toString() {
        return "RechargeItem{" +
                "apkicon='" + apkicon + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
