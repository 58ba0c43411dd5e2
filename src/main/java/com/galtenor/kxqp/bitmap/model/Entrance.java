package com.galtenor.kxqp.bitmap.model;

/**
 * 详情页的代充入口；getAppDetailByGa() 是本地加入的谷歌账号购买入口
 */
public class Entrance {
    /** 本地谷歌账号购买入口的 id，服务端入口的 id 均为正数 */
    private static final int ID_BUY_GA = -1;

    public int id;
    public String title;
    public String url;

    public static Entrance getAppDetailByGa() {
        Entrance entrance = new Entrance();
        entrance.id = ID_BUY_GA;
        entrance.title = "谷歌账号";
        entrance.url = "";
        return entrance;
    }

    public boolean isAppDetailBuyGa() {
        return id == ID_BUY_GA;
    }
}
