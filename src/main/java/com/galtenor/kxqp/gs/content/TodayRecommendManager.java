/*
 * Builds the home recommendation request from saved preferences and device app lists, posts it,
 * and keeps the reply for later use. fetchTodayRecommend gathers the per-day first-request flag,
 * the first-install flag, history and the last recommendations into one JSON object. Its parser
 * callback stores a parsed reply whose code is non-zero, and otherwise falls back to the last
 * stored reply. All persisted state lives in the "sp_today_recommend_data" preferences: a per-date
 * first-get flag, a first-install flag, the last raw reply, and a JSON object used as a set of
 * recommended package names.
 */
package com.galtenor.kxqp.gs.content;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.bean.TodayRecommend;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayRecommendManager {
    private static volatile TodayRecommendManager instance;

    private TodayRecommendManager() {
    }

    public static TodayRecommendManager getInstance() {
        if (instance == null) {
            synchronized (TodayRecommendManager.class) {
                if (instance == null) {
                    instance = new TodayRecommendManager();
                }
            }
        }
        return instance;
    }

    public ResponseData<TodayRecommend> fetchTodayRecommend(final Context context) {
        // The key ends with today's formatted date and defaults to 1, so each day's requests send
        // is_first=1 until saveLastRecommend stores 0 under today's key after a stored reply.
        int isFirst = SharedPrefsHelper.open(context, "sp_today_recommend_data")
                .getInt("sp_key_recommend_is_today_first_get" +
                        TimeUtil.formatDate(System.currentTimeMillis()), 1);
        //#is_first_jaccard
        final int isFirstHasInstall = SharedPrefsHelper.open(context, "sp_today_recommend_data").getInt("sp_key_recommend_is_first_has_install_app_get", -1);
        // is_act becomes 1 only after the statistics preferences record a successful app start;
        // when the entry is absent it defaults to false and 0 is sent.
        SharedPrefsHelper statisticsPrefs = SharedPrefsHelper.open(context, "sp_statistics_info");
        boolean isAct = statisticsPrefs.getBoolean("sp_kye_statistics_start_app_success", false);
        final JSONArray pkgNames = GSUtil.getNonMarketAppList(context);
        RepositoryExecutor repositoryExecutor = new RepositoryExecutor(context);
        JSONObject requestParams = VipUtil.getApiInfo(context);
        // A JSONException stops at the failing put; fields added before it are kept and the
        // request is still sent.
        try {
            requestParams.put("branch", SharedPrefsHelper.open(context, "global_config").getInt("defDisplayStyle", -1));
            requestParams.put("hislist", loadHistoryPackages(context));
            requestParams.put("pkgname", pkgNames);
            requestParams.put("hasrecom", getLastRecommendParams(context));
            requestParams.put("is_first", isFirst);
            // Example: no saved flag (-1) and three non-market apps gives 1; a saved 0 is sent as
            // 0.
            int isFirstFlag = computeFirstFlag(isFirstHasInstall, pkgNames);
            requestParams.put("is_first_jaccard", isFirstFlag);
            requestParams.put("controlapi", 1);
            requestParams.put("isShow", 1);
            requestParams.put("is_act", isAct ? 1 : 0);
            // When the flag check fails the field is left out entirely rather than sent as 0.
            if (AppConfig.isFlagT(context)) {
                requestParams.put("isFromDomestic", 1);
            }

            JSONArray nativeapps = GSUtil.getNativeAppList(context);
            requestParams.put("user_native_list", nativeapps);
            LogUtil2.d("TodayRecommend", "getTodayRecommendList requestParams:" + requestParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return repositoryExecutor.execute(requestParams.toString(), "https://api.gamebox.example/goneload/homerecommend", new ResponseParser<TodayRecommend>() {
            @Override
            public ResponseData<TodayRecommend> parse(String response) {
                LogUtil2.d("TodayRecommend", "getTodayRecommendList response:" + response);
                ResponseData<TodayRecommend> data = parseData(response);
                // A null result means the reply did not parse. Only a parsed reply with a non-zero
                // code is stored, and the first-install flag is settled before the reply and
                // history are saved.
                if (data != null && data.code != 0) {//没有获取数据的话，默认返回上次的结果；
                    clearFirstInstallFlag(isFirstHasInstall, pkgNames, context);
                    saveLastRecommend(context, response);
                    if (data.data != null && data.data.list != null) {
                        saveHistoryList(context, data.data.list);
                    }
                    return data;
                }
                // The stored reply is parsed and returned without checking its code, so callers
                // receive the last stored data, or null if it does not parse.
                String lastRecommenApps = SharedPrefsHelper.open(context, "sp_today_recommend_data").
                        getString("sp_key_recommend_last_recommend_app_list",  "");
                //上次的结果放在本地-没有就是空字符串
                return parseData(lastRecommenApps);
            }
        });
    }

    /**
     * Keeps recommended package names as keys of one JSON object, so it acts as a set. Once the
     * stored object holds 12 or more names, it is replaced by an empty one before this batch is
     * added. For example, 12 stored plus 5 new leaves only the 5 new, while 10 stored plus 5 new
     * keeps all 15 until the next save.
     */
    private void saveHistoryList(Context context, List<AppInfo> data) {
        String s = SharedPrefsHelper.open(context, "sp_today_recommend_data").getString("sp_key_his_recommend_list", "");
        try {
            JSONObject tobj;
            if (s == null || s.equals("")) {
                tobj = new JSONObject();
            } else {
                tobj = new JSONObject(s);
            }
            if (tobj.length() >= 12) {
                tobj = new JSONObject();
            }
            for (AppInfo appInfo : data) {
                if (!tobj.has(appInfo.packageName)) {
                    tobj.put(appInfo.packageName, appInfo.packageName);
                }
            }
            SharedPrefsHelper.open(context, "sp_today_recommend_data").putString3("sp_key_his_recommend_list", tobj.toString());
        } catch (JSONException e) {
            LogUtil2.d("TodayRecommend", "updateHisRecommendList/ex:" + e.getMessage());
        }
    }

    /**
     * Returns the history set's keys as an array, in the object's key order. Stored text that
     * fails to parse as a JSON object is caught and yields an empty array.
     */
    private JSONArray loadHistoryPackages(Context context) {
        String s = SharedPrefsHelper.open(context, "sp_today_recommend_data").getString("sp_key_his_recommend_list", "");
        try {
            JSONArray hisrecom = new JSONArray();
            JSONObject tobj = new JSONObject(s);
            Iterator<String> keys = tobj.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                hisrecom.put(next);
            }
            return hisrecom;
        } catch (JSONException e) {
            LogUtil2.d("TodayRecommend", "updateHisRecommendList/ex:" + e.getMessage());
            return new JSONArray();
        }
    }

    /**
     * Clears yesterday's first-get key and any reply saved under today's bare date key, marks
     * today as fetched with 0, then stores the raw reply for the fallback and hasrecom paths.
     */
    private void saveLastRecommend(Context context, String response) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        String yesterday = TimeUtil.formatDate(calendar.getTimeInMillis());
        SharedPrefsHelper.open(context, "sp_today_recommend_data").remove("sp_key_recommend_is_today_first_get" + yesterday);
        String today = TimeUtil.formatDate(System.currentTimeMillis());
        SharedPrefsHelper.open(context, "sp_today_recommend_data").remove(today);
        SharedPrefsHelper.open(context, "sp_today_recommend_data").putInt2("sp_key_recommend_is_today_first_get" + today, 0);
        SharedPrefsHelper.open(context, "sp_today_recommend_data").putString3("sp_key_recommend_last_recommend_app_list", response);
    }

    /**
     * Prefers the last stored reply; only when that is empty does it read a reply stored under
     * today's date as the key. Either way the result is the package names from the reply's list,
     * or an empty array.
     */
    public static JSONArray getLastRecommendParams(Context context) {
        JSONArray hasrecomArr = new JSONArray();
        //先取上一次的结果
        String recom = SharedPrefsHelper.open(context, "sp_today_recommend_data").
                getString("sp_key_recommend_last_recommend_app_list", "");
        if (!TextUtils.isEmpty(recom)) {
            LogUtil2.d("TodayRecommend", "getLastRecommendParams/lastData: " + recom);
            ResponseData<TodayRecommend> data = parseData(recom);
            hasrecomArr = toPackageArray(data);
        } else {
            String content = SharedPrefsHelper.open(context, "sp_today_recommend_data").getString(TimeUtil.formatDate(System.currentTimeMillis()), "");
            if (!TextUtils.isEmpty(content)) {
                ResponseData<TodayRecommend> data = parseData(content);
                hasrecomArr = toPackageArray(data);
            }
        }
        return hasrecomArr;
    }

    /**
     * Any exception from Gson is logged and null is returned, so callers must treat null as
     * unparseable.
     */
    public static ResponseData<TodayRecommend> parseData(String response) {
        ResponseData<TodayRecommend> data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(response,
                    new TypeToken<ResponseData<TodayRecommend>>() {
                    }.getType());
        } catch (Exception ex) {
            LogUtil2.d("TodayRecommend", "parseData/ex:" + ex.getMessage());
        }

        LogUtil2.d("TodayRecommend", "parseData/Data: " + data);
        return data;
    }

    /**
     * A null reply, null data or null list each give an empty array; otherwise the names follow
     * the list order.
     */
    public static JSONArray toPackageArray(ResponseData<TodayRecommend> data) {
        JSONArray recommArr = new JSONArray();
        if (data != null && data.data != null) {
            TodayRecommend recommend = data.data;
            if (recommend.list != null) {
                for (AppInfo item : recommend.list) {
                    recommArr.put(item.packageName);
                }
            }
        }
        LogUtil2.d("TodayRecommend", "recommendToarry/recommArr: " + recommArr);
        return recommArr;
    }

    /**
     * 首次请求标志: 未记录(-1)时, 有安装应用为 1, 否则为 0
     *
     * @param isFisrtHasInstall 已保存的标志
     * @param nonMarket - 应用列表
     */
    public int computeFirstFlag(int isFisrtHasInstall, JSONArray nonMarket) {
        // A saved value other than -1 is returned unchanged whatever the list holds, so once
        // clearFirstInstallFlag writes 0, every later request sends 0.
        int actFlag = isFisrtHasInstall;
        if (nonMarket.length() == 0) {
            if (isFisrtHasInstall == -1) {
                actFlag = 0;
            }
        } else {
            if (isFisrtHasInstall == -1) {
                actFlag = 1;
            }
        }
        return actFlag;
    }

    /**
     * Writes 0 only for the request that sent 1 (no saved flag and a non-empty list), and it is
     * called only when a reply is stored. With an empty list nothing is saved, so the flag is
     * computed again next time.
     */
    public void clearFirstInstallFlag(int isFisrtHasInstall, JSONArray nonMarket, Context context) {
        if (isFisrtHasInstall == -1 && nonMarket.length() > 0) {
            SharedPrefsHelper.open(context, "sp_today_recommend_data").putInt2("sp_key_recommend_is_first_has_install_app_get", 0);
        }
    }
}
