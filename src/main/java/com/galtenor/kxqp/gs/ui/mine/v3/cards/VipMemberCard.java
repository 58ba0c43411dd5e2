/*
 * Card of type "vip-member" that shows the remaining translation count and the VIP time taken from
 * the bound item. Any click on the card hands the fragment's context to VipUtil.openGameMallVip.
 * Binding and clicking are independent: the click does not depend on which item was bound.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.cards;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.util.VipUtil;

/**
 * "我"的界面VIP会员板块
 */
public class VipMemberCard extends BaseCardFragment implements View.OnClickListener {

    @Override
    public String getType() {
        return "vip-member";
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.op_mine_my_vip, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject item, int position) {
        TextView tvPageTransLeftCOunt = view.findViewById(R.id.page_trans_left_count);
        TextView tvVipTime = view.findViewById(R.id.tv_vip_time);
        String pageTransLeftCount = item.getString("translateCount");
        String vipTime = item.getString("vipTime");
        // An empty or missing count hides its view with INVISIBLE, which keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(pageTransLeftCount)) {
            tvPageTransLeftCOunt.setVisibility(View.VISIBLE);
            tvPageTransLeftCOunt.setText(pageTransLeftCount);
        } else {
            tvPageTransLeftCOunt.setVisibility(View.INVISIBLE);
        }
        // An empty or missing vipTime leaves whatever text the view already shows, including text
        // from an earlier bind.
        if (!TextUtils.isEmpty(vipTime)) {
            tvVipTime.setText(vipTime);
        }
        view.setTag(item);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        Tracker.onClick(v);
        // The fragment field must be attached when the click arrives, because its context is
        // passed straight to VipUtil.
        VipUtil.openGameMallVip(fragment.getContext());
    }

}
