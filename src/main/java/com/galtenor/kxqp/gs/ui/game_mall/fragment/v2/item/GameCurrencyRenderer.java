/*
 * Renders the "game-currency" card from a fixed layout; binding ignores the JSON and only attaches
 * the click listener. A click opens GameCurrencyMallActivity with the page descriptor's firstPage
 * as the entrance name.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.medal.GameCurrencyMallActivity;

/**
 * 游戏商城游戏币组件，点击打开游戏币商城界面
 */
public class GameCurrencyRenderer extends BaseCardFragment implements View.OnClickListener {
    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_game_currency_mall, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject json, int position) {
        // Since the JSON is never read, every game-currency card looks and behaves the same.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        PageDes pageDes = getPageDes();
        String entrance = pageDes.firstPage;
        GameCurrencyMallActivity.start(v.getContext(), entrance, "主页", "游戏商城游戏币商城");
    }

    @Override
    public String getType() {
        return "game-currency";
    }
}
