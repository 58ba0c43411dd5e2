package com.galtenor.kxqp.gs.ui.mine.v3.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;

/**
 * The game-achieve card: active days, games played and play time, as GameAchieveItem fills them.
 */
public class GameAchieveTab extends BaseCardFragment {

    @Override
    public String getType() {
        return "game-achieve";
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.op_mine_game_achieve, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject item, int position) {
        ((TextView) view.findViewById(R.id.tv_active_day)).setText(valueOf(item, "active_day"));
        ((TextView) view.findViewById(R.id.tv_play_game_num)).setText(valueOf(item, "play_game_num"));
        ((TextView) view.findViewById(R.id.tv_play_game_time)).setText(valueOf(item, "play_game_time"));
    }

    private static String valueOf(JSONObject item, String key) {
        String value = item == null ? null : item.getString(key);
        return value == null ? "-" : value;
    }
}
