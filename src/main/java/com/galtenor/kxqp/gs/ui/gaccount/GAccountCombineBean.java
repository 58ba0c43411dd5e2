package com.galtenor.kxqp.gs.ui.gaccount;

/**
 * The Google account plus membership bundle offered with an account purchase.
 */
public class GAccountCombineBean {
    public boolean allow;
    public int type;
    public int permax;
    public int totalmax;
    public int goodsId;
    public String combination_title;
    public double combination_price;
    public String combination_original;
    public String combination_day_price;

    @Override
    public String toString() {
        return "GAccountCombineBean{goodsId=" + goodsId + ", type=" + type + ", combination_price=" + combination_price
                + ", permax=" + permax + ", allow=" + allow + '}';
    }
}
