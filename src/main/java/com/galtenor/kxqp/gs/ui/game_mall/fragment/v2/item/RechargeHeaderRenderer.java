/*
 * Renders the "recharge-header" card, taking its title text from a customization preference rather
 * than from the card JSON.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class RechargeHeaderRenderer extends BaseCardFragment {
    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.recharge_header, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject json, int position) {
        //控制游戏文案
        boolean isUseCharge = SharedPrefsHelper.open(view.getContext(), "sp_customization").getBoolean("game", true);
        // The "game" flag in sp_customization defaults to true, so when it was never written the
        // recommendation title is shown; false selects the plain props-and-charge title.
        final int string = isUseCharge ? R.string.recommend_for_you_game_props_and_charge : R.string.game_props_and_charge;
        ((TextView) view.findViewById(R.id.op_game_mall_recharge_title)).setText(string);
    }

    @Override
    public String getType() {
        return "recharge-header";
    }
}
