/*
 * Builds the "game-mall" entry of the mine page, a fixed JSON object with a page action, or null
 * when the mall should be hidden. The static isVisible check is public so other code can use the
 * same rule.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.menu;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.ui.mine.v3.page.MinePageLoader;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;

public class GameMallItem implements MinePageLoader.MineItem {

    @Override
    public JSONObject buildJson(Context context) {
        return buildGameMall(context);
    }

    private JSONObject buildGameMall(Context context) {
        boolean show = isVisible(context);
        // Returning null hides the entry, because MinePageLoader.buildPage skips null results.
        if (!show) {
            return null;
        }
        JSONObject gameMall = new JSONObject();
        gameMall.put("type", "game-mall");
        gameMall.put("id", "game-mall");
        gameMall.put("action", "ourplay://page.op/gameMall?pageId=gameMall");
        return gameMall;
    }

    /**
     * 游戏商城是否显示
     */
    public static boolean isVisible(Context context) {
        // All three must hold: the switcher is enabled, the stored flag is true (it reads false if
        // never written), and the build is not the Vivo channel.
        boolean openSwitchConfig = SwitchConfig.getInstance(context).isSwitcherEnabled();
        return openSwitchConfig
                && SharedPrefsHelper.open(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
                && !VivoChannelHelper.isVivoChannel();
    }
}
