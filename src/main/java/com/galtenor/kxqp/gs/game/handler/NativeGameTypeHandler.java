/*
 * Stores per-package native game types in the app database. handle2 first hands the whole reply to
 * GameAttributesHelper. It then parses each listed package into a GameType map keyed by package
 * name and lets GSUtil.filterGameTypes work on that map and fill accMap. The map's remaining
 * values go to GameTypeHelper. Finally it builds one AppNativeGametype row for each accMap value
 * that names a package still in the map, and inserts or updates those rows in a single database
 * transaction.
 */
package com.galtenor.kxqp.gs.game.handler;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.AppNativeGametype;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 原生游戏类型处理，结果写入数据库
 */
public class NativeGameTypeHandler extends TypeHandler{
    public NativeGameTypeHandler(Context context) {
        super(context);
    }

    @Override
    public void handle2(GameAttrsRequest request, GameAttrsResponse response) {
        // When isNull() is true, nothing happens, not even the attribute update on the next line.
        if (response.isNull()) {
            return;
        }
        GameAttributesHelper.getInstance().applyGameAttrsResponse(getContext(), request, response);

        Map<String, GameType> gameTypeMap = new HashMap<>();
        for (GameAttrsResponse.PkgsBean pkgsBean : response.getPkgs()) {
            GameType gameType = JsonUtil.parseGameTypeSimple(pkgsBean);
            // If two entries share a package name, the later one replaces the earlier.
            gameTypeMap.put(pkgsBean.getPkg(), gameType);
        }

        Log.d("NativeGameTypeHandler", "NativeTypeHandler/handle  gameTypeMap empty "
                + ListUtil.isEmpty(gameTypeMap));
        // A reply with no packages stops here, after the attribute update has already been
        // applied.
        if (ListUtil.isEmpty(gameTypeMap)) {
            return;
        }

        // Starts empty and is filled only by the filterGameTypes call. Its values are later looked
        // up as keys of gameTypeMap.
        Map<String, String> accMap = new HashMap<>();

        // gameTypeMap is passed in and read again afterwards, so whatever filterGameTypes leaves
        // in it is what gets applied and stored.
        GSUtil.filterGameTypes(gameTypeMap, getContext(),
                accMap, true);
        Log.d("NativeGameTypeHandler", "NativeTypeHandler/handle  gameTypeMa after addType "
                + gameTypeMap.size());

        GameTypeHelper.getInstance()
                .applyNativeGameTypes(getContext(), new HashSet<>(gameTypeMap.values()));

        final List<AppNativeGametype> gametypes = new ArrayList<>();
        // Only the values of accMap are used; its keys are ignored. Null values, and packages with
        // no GameType left in the map, are skipped.
        for (Map.Entry<String, String> entry : accMap.entrySet()) {
            String startPkg = entry.getValue();
            if (startPkg == null) {
                continue;
            }

            GameType gameType = gameTypeMap.get(startPkg);
            if (gameType == null) {
                continue;
            }
            Log.d("NativeGameTypeHandler", "NativeTypeHandler/handle pkg "
                    + gameType.getPackageName());

            AppNativeGametype appNativeGametype = new AppNativeGametype(gameType.getPackageName());
            // Each field keeps the AppNativeGametype default when the matching GameType value is
            // null. ext2 is stored as text, so 5 becomes "5".
            if (gameType.getExt() != null) {
                appNativeGametype.attr = gameType.getExt();
            }

            if (gameType.getExt2() != null) {
                appNativeGametype.attr2 = String.valueOf(gameType.getExt2());
            }

            if (gameType.getMain() != null) {
                appNativeGametype.gameType = gameType.getMain();
            }
            appNativeGametype.accelerate = gameType.getAccelerate();
            gametypes.add(appNativeGametype);
        }

        //在事务中新增或更新数据库记录
        if (gametypes.size() > 0) {
            AppRepository.getInstance(getContext()).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    // Every lookup and write runs inside one transaction, so the whole batch
                    // commits together.
                    for (AppNativeGametype appNativeGametype : gametypes) {
                        AppNativeGametype appNativeGametype_database = AppRepository.getInstance(getContext()).getNativeGametype(appNativeGametype.packageName);
                        LogUtil2.d("NativeGameTypeHandler", "checkGameTypeNative appNativeGametype attr: "+appNativeGametype.toString());

                        // With no stored row the record is inserted. With a stored row it is
                        // updated only when the != check on gameType, attr or accelerate is true;
                        // otherwise the row is left as is.
                        if(appNativeGametype_database == null){
                            LogUtil2.d("NativeGameTypeHandler", "checkGameTypeNative appNativeGametype:"+appNativeGametype);
                            AppRepository.getInstance(getContext()).addNativeGametype(appNativeGametype);
                        }
                        else
                        if(appNativeGametype_database.gameType != appNativeGametype.gameType ||
                                appNativeGametype_database.attr != appNativeGametype.attr || appNativeGametype_database.accelerate != appNativeGametype.accelerate){
                            LogUtil2.d("NativeGameTypeHandler", "checkGameTypeNative appNativeGametype_database: "+
                                    appNativeGametype_database + " appNativeGametype:" + appNativeGametype);

                            AppRepository.getInstance(getContext()).updateNativeGametype(appNativeGametype);
                        }
                    }
                }
            });
        }
    }
}
