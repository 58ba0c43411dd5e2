/*
 * Handles game types for locally imported games. It works like GameTypeHandler, with one
 * difference: its helper chain runs handleImportMainType where that class runs
 * handleMainTypeAsync. handle2 builds the set with buildGameTypes and runs the chain only on a
 * non-empty set. It always ends by calling onCheckGameTypeFinish. buildGameTypes takes types from
 * the reply, or, when the reply is null, from FileUtil's per-package lookup of the packages in the
 * request.
 */
package com.galtenor.kxqp.gs.game.handler;

import android.content.Context;

import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GameBeanUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地导入游戏的类型处理
 */
public class ImportTypeHandler extends TypeHandler {
    public ImportTypeHandler(Context context) {
        super(context);
    }

    @Override
    public void handle2(GameAttrsRequest request, GameAttrsResponse response) {
        LogUtil2.i("ImportTypeHandler", "TypeHandler/handle() called with: thread = " +
                "【" +Thread.currentThread()+ "】" +
                ", request = 【" + request + "】" +
                ", response = 【" + response + "】");
        // Empty when both the reply and the request are null, or when the reply lists no packages.
        Set<GameType> gameTypeSet = buildGameTypes(getContext(), request, response);

        // An empty set skips applyGameTypes and every handle step. Only the finish call below
        // still runs.
        if (!ListUtil.isEmpty(gameTypeSet)) {
            GameTypeHelper.getInstance()
                    .applyGameTypes(getContext(), gameTypeSet)
                    .handleImportMainType(getContext())
                    .handleExtType(getContext())
                    .handleTransmitVmType(getContext())
                    .handleClearVmType(getContext());
        }

        // Runs on every path, so the helper hears that the check finished even when nothing was
        // built.
        GameTypeHelper.getInstance().onCheckGameTypeFinish(getContext(), request, gameTypeSet);
    }

    public static Set<GameType> buildGameTypes(Context context, GameAttrsRequest request,
            GameAttrsResponse response) {
        Set<GameType> gameTypes = new HashSet<>();
        // Null reply: fall back to the file lookup. The stored game_type_switch is not touched on
        // this path.
        if (GameBeanUtil.isNullBean(response)) {
            //解析response null，使用读取文件的结果
            if (GameBeanUtil.isNotNullBean(request)) {
                List<String> pkgs = new ArrayList<>();
                for (GameAttrsRequest.PackageInfo packageInfo : request.getPackageInfos()) {
                    pkgs.add(packageInfo.getPkgName());
                }
                // The request's package names go in, and each key of the returned map becomes one
                // GameType whose main type is that entry's value. Packages missing from the map
                // yield nothing.
                Map<String, Integer> pkgTypeMap = FileUtil
                        .getPkgTypeMap(context, pkgs, 6);
                for (Map.Entry<String, Integer> entry : pkgTypeMap.entrySet()) {
                    GameType gameType = new GameType(entry.getKey());
                    gameType.setMain(entry.getValue());
                    gameTypes.add(gameType);
                }
            }
        } else {
            for (GameAttrsResponse.PkgsBean pkgsBean : response.getPkgs()) {
                GameType gameType = JsonUtil.parseGameTypeFromAttrs(context, pkgsBean, request);
                gameTypes.add(gameType);
            }
            // Only a non-null reply refreshes the switch stored in sp_total_info.
            SharedPrefsHelper.open(context, "sp_total_info")
                    .putBoolean2("game_type_switch",
                            response.isTypeSwitch());
        }
        return gameTypes;
    }
}
