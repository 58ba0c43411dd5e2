/*
 * Models one game-account price point offered to the payment flow through the Goods interface.
 * Gson fills most fields from JSON, several under other keys such as limitNum, inventory,
 * originalPrice and goodsId. The two price getters read DiamondManager's shared isDiamondShown
 * flag on every call, so one object reports either money strings or diamond counts depending on
 * that global state at the moment of the call. Selection and purchase count are plain mutable
 * state, with count starting at 1.
 */
package com.galtenor.kxqp.gs.bean;

import com.mibelor.payment.Goods;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏卡（游戏账号）型计费点
 */
public class RiotAccountPriceBean implements Goods{

    private String price;
    private String tip;
    @SerializedName("limitNum")
    private String limitnum;
    /**
     * Kept as a string; haInventory parses it together with totalInventory.
     */
    @SerializedName("inventory")
    private String current_inventory;
    @SerializedName("originalPrice")
    private String original_price;
    @SerializedName("goodsId")
    private int goodsid;
    private String showName = "";
    private String region = "";
    private int type;
    @SerializedName("notice")
    private String notice;
    public int isRebuy;
    private int diamond;
    private int original_diamond;
    private String totalInventory;
    private boolean selected = false;
    /**
     * Starts at 1, so getCount reports a single unit unless setCount changes it.
     */
    private int count = 1;



    public RiotAccountPriceBean() {
    }

    public RiotAccountPriceBean(String showName) {
        this.showName = showName;
    }

    /**
     * Switches on the global diamond flag at each call: with it on, a diamond of 30 yields "30"
     * and price is ignored; with it off, price is returned as received, possibly null.
     */
    public String getPrice() {
        if (DiamondManager.getInstance().isDiamondShown()) {
            return String.valueOf(diamond);
        }
        return price;
    }

    public String getTip() {
        return tip;
    }

    public String getLimitnum() {
        return limitnum;
    }

    public String getShowName() {
        return showName;
    }

    public String getInventory() {
        return current_inventory;
    }

    public void setCurrent_inventory(String current_inventory) {
        this.current_inventory = current_inventory;
    }

    /**
     * Same switch as getPrice, using original_diamond in place of original_price while diamonds
     * are shown.
     */
    public String getOriginal_price() {
        if (DiamondManager.getInstance().isDiamondShown()) {
            return String.valueOf(original_diamond);
        }
        return original_price;
    }

    public int getGoodsid() {
        return goodsid;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getIsRebuy() {
        return isRebuy;
    }

    @Override
    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getOriginal_diamond() {
        return original_diamond;
    }

    public void setOriginal_diamond(int original_diamond) {
        this.original_diamond = original_diamond;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTotalInventory() {
        return totalInventory;
    }

    public void setTotalInventory(String totalInventory) {
        this.totalInventory = totalInventory;
    }

    /**
     * True only when both inventories parse as integers above zero, e.g. total "10" with current
     * "0" gives false. A null or non-numeric value throws inside the try, the trace is printed,
     * and the result is false.
     */
    public boolean haInventory() {
        try {
            int tI = Integer.valueOf(totalInventory);
            int cI = Integer.valueOf(current_inventory);
            return tI > 0 && cI > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        return "RiotAccountPriceBean{" +
                "price='" + price + '\'' +
                ", tip='" + tip + '\'' +
                ", limitnum='" + limitnum + '\'' +
                ", current_inventory='" + current_inventory + '\'' +
                ", original_price='" + original_price + '\'' +
                ", goodsid=" + goodsid +
                ", showName='" + showName + '\'' +
                ", region='" + region + '\'' +
                ", type=" + type +
                ", notice='" + notice + '\'' +
                ", isRebuy=" + isRebuy +
                ", diamond=" + diamond +
                ", original_diamond=" + original_diamond +
                ", selected=" + selected +
                '}';
    }

    /**
     * The id is the decimal text of goodsid, e.g. 1024 becomes "1024".
     */
    @Override
    public String getId() {
        return String.valueOf(goodsid);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<Goods> getMultiGoods() {
        return null;
    }

    /**
     * Returns the fixed 7 whatever setType stored; the type field only shows up in toString.
     */
    @Override
    public int getType() {
        return 7;
    }
}
