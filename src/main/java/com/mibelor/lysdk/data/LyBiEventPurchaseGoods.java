/*
 * Purchase event that adds the game's package name to the inherited purchase fields.
 * ReportUtil.buildPurchaseEvent fills it and takes gamePackageName from
 * StubRequest.getPackageName(), and toString labels that extra field game_packagename.
 */
package com.mibelor.lysdk.data;

import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;

public class LyBiEventPurchaseGoods extends BiEventPurchaseGoods {
    public String gamePackageName;

    @Override
    public String toString() {
        return "LyBiEventPurchaseGoods{" +
                "game_packagename='" + gamePackageName + '\'' +
                ", current_page='" + current_page + '\'' +
                ", goods_type='" + goods_type + '\'' +
                ", vip_package_type='" + vip_package_type + '\'' +
                ", vip_package_price='" + vip_package_price + '\'' +
                ", account_num='" + account_num + '\'' +
                ", account_price='" + account_price + '\'' +
                ", is_succeed='" + is_succeed + '\'' +
                ", failure_reason='" + failure_reason + '\'' +
                '}';
    }
}
