package com.galtenor.kxqp.gs.ui.googlecard.bean;

/**
 * One Google card on sale in a region: its id (cid), name and unit price. orderNum is how many
 * the user orders (one unless changed); the order's total is price times orderNum.
 */
public class CardBean {
    public int cid;
    public String name;
    public double price;
    public int orderNum = 1;

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public double getTotalMoney() {
        return price * orderNum;
    }

    @Override
    public String toString() {
        return name == null ? String.valueOf(cid) : name;
    }
}
