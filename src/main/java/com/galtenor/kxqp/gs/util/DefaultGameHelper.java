/*
 * Fills in one app's store details from a cached default-app list. syncWithDefaultList reads a
 * JSON string from the "sp_default_game" preferences and parses it with Gson into a response
 * wrapper. It then converts the first entry's list through RankingRepository and copies the fields
 * of the entry whose package name matches onto the given app. The class is a singleton holding the
 * application context. If a step finds nothing (no stored JSON, a parse failure, empty data or no
 * match), the app is left unchanged.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bitmap.bean.ResponseList;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DefaultGameHelper {
    private static final String SP_NAME = "sp_default_game";
    private static final String SP_KEY_DEFAULT_APP_LIST = "SP_KEY_DEFAULT_APP_LIST";

    private Context context;

    private List<GaltenorAppInfo> appList = new ArrayList<>();

    private static DefaultGameHelper instance;

    private DefaultGameHelper(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance lazily under a class lock and keeps only the first caller's application
     * context; the contexts passed by later callers are ignored.
     */
    public static DefaultGameHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DefaultGameHelper.class) {
                if (instance == null) {
                    instance = new DefaultGameHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * app must be non-null once a non-empty list is reached, since its package name is read for
     * each comparison; it is updated in place and nothing is returned.
     */
    public void syncWithDefaultList(GaltenorAppInfo app) {
        String json = SharedPrefsHelper.open(context, SP_NAME).getString(SP_KEY_DEFAULT_APP_LIST, "");
        ResponseData<List<ResponseList>> bean = null;

        // When nothing was stored, the default empty string makes Gson return null, and malformed
        // JSON is caught and logged; either way bean stays null and the method ends without
        // changes.
        if (json != null) {
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(json, new TypeToken<ResponseData<List<ResponseList>>>() {
                }.getType());
            } catch (Exception e) {
                Log.d("DefaultGameHelper", "getAppList/run: " + e.getMessage());
            }
        }
        Log.d("DefaultGameHelper", "getAppList/responseData: " + bean);
        if (bean != null && bean.data != null) {
            List<ResponseList> data = bean.data;
            if (data != null && data.size() > 0) {
                // Only the first ResponseList is used; any further entries in data are ignored.
                ResponseList responseList = data.get(0);
                if (responseList != null) {
                    GameTypeHelper.addGmsState(context, responseList.list);
                    // init extraInfo
                    RankingRepository.getInstance(context);
                    ResponseData<List<GaltenorAppInfo>> data1 = RankingRepository.toResponseData(context, responseList.list);
                    List<GaltenorAppInfo> list = data1.data;
                    Log.d("DefaultGameHelper", "getAppExtraInfo: " + list);
                    if (!ListUtil.isEmpty(list)) {
                        for(GaltenorAppInfo appInfo : list) {
                            // TextUtils.equals treats two null package names as equal. The loop
                            // stops at the first match, so with duplicate package names only the
                            // earliest entry is copied.
                            if (TextUtils.equals(appInfo.getAppPackageName(), app.getAppPackageName())) {
                                app.setOnline(appInfo.getOnline());
                                app.setVersionName(appInfo.getVersionName());
                                app.setMainObb(appInfo.getMainObb());
                                app.setVersionCode(appInfo.getVersionCode());
                                app.setAdp(appInfo.getAdp());
                                app.setFree(appInfo.free);
                                app.setLowGms(appInfo.getLowGms());
                                app.setStar(appInfo.getStar());
                                app.setAppSize(appInfo.getAppSize());
                                app.setIconDownloadPath(appInfo.getIconDownloadPath());
                                app.minSdk = appInfo.minSdk;
                                app.minSdkName = appInfo.minSdkName;
                                app.cpu = appInfo.cpu;
                                app.areas = appInfo.areas;
                                app.gms = appInfo.gms;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
