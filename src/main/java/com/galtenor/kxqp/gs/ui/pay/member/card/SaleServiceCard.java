/*
 * Renders the after-sale service card, where a tap on any part of it opens QQ with a group key
 * read from the "appsConfig" preferences.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;

/**
 * 售后服务
 */
public class SaleServiceCard extends BaseCardFragment implements View.OnClickListener {

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.vip_sale_service_card, parent, false);
    }

    @Override
    public void bindView(View econtainer, JSONObject card, int position) {
        // The whole card container is the click target; the card data is not used.
        econtainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Context context = fragment.getContext();
        // The key is read on every click, so a changed preference takes effect without a re-bind;
        // a missing entry yields null.
        String groupKey = SharedPrefsHelper.open(context, "appsConfig").getString("qq_group_key_vip", (String) null);
        new QqPublicNumber();
        QqPublicNumber.launchQq(context, groupKey);
    }

    @Override
    public String getType() {
        return "sale-service";
    }
}
