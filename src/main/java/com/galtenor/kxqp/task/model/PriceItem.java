package com.galtenor.kxqp.task.model;

/**
 * One goods row of the store's price lists (VIP goods exchanged for coins, diamond packs bought
 * with money), as the store server sends it.
 */
public class PriceItem {
    public String id;
    public String title;
    // the price of the row: coins for VIP goods, money for diamond packs
    public String price;
    // how many diamonds a pack holds
    public String num;
    // "1" marks the recommended row
    public String recommendTag;
}
