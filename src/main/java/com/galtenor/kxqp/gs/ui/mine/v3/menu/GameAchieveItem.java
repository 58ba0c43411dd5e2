/*
 * Builds the "game-achieve" entry of the mine page by calling the server's gamer-achievements
 * endpoint synchronously and copying active days, games played and play time into a JSON object.
 * MinePageLoader.loadPage and loadItem call it on the IO thread pool.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.menu;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.community.model.entity.UserAchieve;
import com.galtenor.kxqp.gs.ui.mine.v3.page.MinePageLoader;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

public class GameAchieveItem implements MinePageLoader.MineItem {

    @Override
    public JSONObject buildJson(Context context) {
        JSONObject json = new JSONObject();
        json.put("type", "game-achieve");
        json.put("id", "game-achieve");
        try {
            ServerApi api = ApiManager2.create(ServerApi.class);
            // If the call throws or the response has no data, the object is still returned with
            // only type and id, so the entry appears without any figures.
            Response<UserAchieve> response = (Response) api.getGamerAchievements().toCall().execute();
            if (response != null && response.data() != null) {
                UserAchieve inner = response.data();
                json.put("active_day", inner.getActive_day());
                json.put("play_game_num", inner.getPlay_game_num());
                json.put("play_game_time", inner.getPlay_game_time());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
