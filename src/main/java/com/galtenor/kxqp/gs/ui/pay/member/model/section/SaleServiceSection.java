/*
 * Builds a bare sale-service marker, holding only type and id, for VIP users; others get null, so
 * loadMemberInfo and loadSections leave the section out.
 */
package com.galtenor.kxqp.gs.ui.pay.member.model.section;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class SaleServiceSection implements VipMemberModel.SectionProvider {

    @Override
    public JSONObject build(Context context) {
        UserInfoHelper helper = UserInfoHelper.getInstance();
        boolean vip = helper.isVip(context);
        if (!vip) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "sale-service");
        jsonObject.put("id", "sale-service");
        return jsonObject;
    }
}
