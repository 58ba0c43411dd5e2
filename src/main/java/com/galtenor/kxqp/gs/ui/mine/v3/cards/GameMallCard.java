/*
 * Card of type "game-mall" that inflates a fixed layout and stores the bound JSON item on the root
 * view as its tag. On a click it reads the item's "action" string back from that tag and hands it
 * to OpRouter, which navigates from the host fragment's activity.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.outvpn.OpRouter;

public class GameMallCard extends BaseCardFragment implements View.OnClickListener {

    @Override
    public String getType() {
        return "game-mall";
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.op_mine_game_mall, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject item, int position) {
        // The tag carries the item from binding to onClick, so each rebind replaces the action
        // that the next click will use.
        view.setTag(item);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // A view whose tag is not a JSON item, or an item with a missing or empty action, makes
        // the click do nothing.
        if (!(v.getTag() instanceof JSONObject)) {
            return;
        }
        JSONObject item = (JSONObject) v.getTag();
        String action = item.getString("action");
        if (StringUtils.isEmpty(action)) {
            return;
        }

        // 按 action 跳转
        if (fragment != null) {
            OpRouter.create(fragment.getActivity()).navigate(action);
        }
    }
}
