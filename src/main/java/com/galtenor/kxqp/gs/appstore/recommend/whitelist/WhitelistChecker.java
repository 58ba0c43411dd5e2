/*
 * Answers whether a package name is already known to AppRepository, either among all its apps or
 * among its disabled import white-game entries. An empty or null name always gives false.
 */
package com.galtenor.kxqp.gs.appstore.recommend.whitelist;

import android.content.Context;

import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查是是否已经是白名单
 */
public class WhitelistChecker {
    public static boolean isWhitelisted(Context context, String packageName) {
        if (!StringUtils.isEmpty(packageName)) {
            List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
            // Used as a set: key and value are the same package name, and duplicates from either
            // list collapse into one entry.
            Map<String, String> entries = new HashMap<>();
            if (allApps != null && allApps.size() > 0) {
                for (GaltenorAppInfo app : allApps) {
                    entries.put(app.getAppPackageName(), app.getAppPackageName());
                }
            }
            List<AppNativeImportWhiteGame> disabledImportWhiteGames = AppRepository.getInstance(context).getDisabledImportWhiteGames();
            if (disabledImportWhiteGames.size() > 0) {
                for (AppNativeImportWhiteGame game : disabledImportWhiteGames) {
                    entries.put(game.packageName, game.packageName);
                }
            }
            // For example, "com.example.a" found in either list gives true; a name absent from
            // both gives false.
            if (entries.containsKey(packageName)) {
                return true;
            }
        }
        return false;
    }
}
