/*
 * Holds image and URL strings for one notice; toString quotes both, printing null ones as null.
 */
package com.galtenor.kxqp.gs.ui.game_mall.bean;

public class NoticeItem {

    public String img;

    public String url;

    @Override
    public String toString() {
        return "NoticeItem{" +
                "img='" + img + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
