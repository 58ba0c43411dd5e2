package com.galtenor.kxqp.gs.yalp.obb;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fills the OBB download-check intent (CustomIntentService, ".download.check.check.obb") from the
 * cloud OBB list, which is keyed by package: the entry's "appId" tells the service to take the OBB
 * files from the alternate download store.
 */
public class ObbIntentHelper {

    public static void fillIntent(GaltenorAppInfo appInfo, Intent intent, Context context, Map<String, JSONObject> obbData) {
        if (appInfo == null || obbData == null) {
            return;
        }
        JSONObject item = obbData.get(appInfo.getAppPackageName());
        if (item != null && item.optInt("appId") != 0) {
            intent.putExtra("appId", item.optInt("appId"));
        }
    }
}
