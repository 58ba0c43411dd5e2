/*
 * Turns a game-attributes response into a set of game types, registers any it finds with the
 * shared GameTypeHelper, then reports the check for this request as finished.
 */
package com.galtenor.kxqp.gs.game.handler;

import android.content.Context;

import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ListUtil;

import java.util.Set;

public class DownTypeHandler extends GameTypeHandler {


    public DownTypeHandler(Context context) {
        super(context);
    }

    @Override
    public void handle2(GameAttrsRequest request, GameAttrsResponse response) {
        LogUtil2.i("DownTypeHandler", "TypeHandler/handle() called with: " + "thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】, response = 【" + response + "】");
        Set<GameType> gameTypeList = buildGameTypes(getContext(), request, response);
        // Registration is skipped when no types were built, but the finish callback below still
        // runs, so the helper hears back even for an empty result.
        if (!ListUtil.isEmpty(gameTypeList)) {
            GameTypeHelper.getInstance().addGameTypes(getContext(), gameTypeList);
        }
        GameTypeHelper.getInstance().onCheckGameTypeFinish(getContext(), request, gameTypeList);
    }

}
