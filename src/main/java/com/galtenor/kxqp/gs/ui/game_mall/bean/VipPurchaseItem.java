/*
 * Holds one VIP purchase option as ten text fields and one int, with a toString that prints all
 * eleven.
 */
package com.galtenor.kxqp.gs.ui.game_mall.bean;

public class VipPurchaseItem {

    public String periodical;
    public String goods_desc;
    /**
     * Kept as a string, so a caller must parse or compare it itself; no boolean conversion happens
     * here.
     */
    public String purchase_disable;
    public String id;
    public String title;
    public String price;
    public String length;
    public String unit;
    public String unit_price;
    public String unit_flag;
    /**
     * Only non-string field; it defaults to 0, and toString prints it without quotes.
     */
    public int isRebuy;

    @Override
    public String toString() {
        return "VipPurchaseItem{" +
                "periodical='" + periodical + '\'' +
                ", goods_desc='" + goods_desc + '\'' +
                ", purchase_disable='" + purchase_disable + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", price='" + price + '\'' +
                ", length='" + length + '\'' +
                ", unit='" + unit + '\'' +
                ", unit_price='" + unit_price + '\'' +
                ", unit_flag='" + unit_flag + '\'' +
                ", isRebuy=" + isRebuy +
                '}';
    }
}
