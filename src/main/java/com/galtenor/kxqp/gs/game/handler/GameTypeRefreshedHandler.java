/*
 * Refreshes stored game types from a new reply, then forwards the same request and reply to a list
 * of follow-up handlers. On a non-null reply it records the current time and the type switch in
 * sp_total_info, parses each listed package, and runs GameTypeHelper's refresh and handle chain.
 * The follow-up handlers then run in the order they were added, whether or not the reply was null.
 */
package com.galtenor.kxqp.gs.game.handler;

import android.content.Context;

import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.util.GameBeanUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameTypeRefreshedHandler extends TypeHandler {

    /**
     * Filled only through setNextHandler. Each call appends, so any number of handlers can follow
     * this one.
     */
    private List<TypeHandler> handlers = new ArrayList<>();

    public GameTypeRefreshedHandler(Context context) {
        super(context);
    }

    @Override
    public void setNextHandler(TypeHandler handler) {
        // Appends instead of keeping a single successor. Nothing here removes entries or checks
        // for duplicates, so a handler added twice runs twice.
        handlers.add(handler);
    }

    @Override
    public void handle2(GameAttrsRequest request, GameAttrsResponse response) {
        LogUtil2.i("GameTypeRefreshedHandler", "TypeRefreshedHandler/handle() called with: thread = " +
                "【" +Thread.currentThread()+ "】" +
                ", request = 【" + request + "】" +
                ", response = 【" + response + "】");

        Set<GameType> gameTypes = new HashSet<>();
        // The timestamp is written before parsing, in milliseconds since the epoch, under
        // sp_game_type_time_out.
        if (GameBeanUtil.isNotNullBean(response)) {
            //更新游戏超时标记
            SharedPrefsHelper.open(getContext(), "sp_total_info")
                    .putLong3("sp_game_type_time_out", System.currentTimeMillis());
            SharedPrefsHelper.open(getContext(), "sp_total_info")
                    .putBoolean2("game_type_switch",
                            response.isTypeSwitch());
            for (GameAttrsResponse.PkgsBean pkgsBean : response.getPkgs()) {
                GameType gameType = JsonUtil.parseGameTypeFromAttrs(getContext(), pkgsBean, request);
                gameTypes.add(gameType);
            }
            // Uses refreshGameTypes rather than applyGameTypes, and runs even when the response
            // lists no packages.
            GameTypeHelper.getInstance()
                    .refreshGameTypes(getContext(), gameTypes)
                    .handleMainTypeAsync(getContext())
                    .handleExtType(getContext())
                    .handleTransmitVmType(getContext())
                    .handleClearVmType(getContext());
        }

        //交给后续的处理器
        for (TypeHandler handler : handlers) {
            // Each follow-up handler gets the original request and reply unchanged, including a
            // null reply, and decides for itself what to do with it.
            handler.handle2(request, response);
        }
    }
}
