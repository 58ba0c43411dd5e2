/*
 * Holds one price set through setPrice and builds the footer JSON with that price, which is null
 * before any setPrice.
 */
package com.galtenor.kxqp.gs.ui.pay.member.model.section;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;

/**
 * 价格区域数据
 */
public class PriceSection implements VipMemberModel.SectionProvider {
    private String price;

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public JSONObject build(Context context) {
        JSONObject json = new JSONObject();
        json.put("price", price);
        return json;
    }
}
