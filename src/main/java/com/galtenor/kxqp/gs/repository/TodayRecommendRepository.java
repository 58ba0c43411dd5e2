/*
 * Fetches the home recommendation list from a fixed endpoint and keeps, in the
 * "sp_today_recommend_data" preferences, the local state that its request depends on.
 * getTodayRecommendList gathers installed package names, the history of past recommendations, the
 * last stored response and several per-day and first-time flags into one JSON request, then hands
 * it to RepositoryExecutor with a parser. A good response is stored, marks the day as fetched and
 * extends the history; a null or code-0 response is replaced by the stored one. parseData and
 * recommendToarry turn a stored response back into the package-name array that the next request
 * sends.
 */
package com.galtenor.kxqp.gs.repository;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.bean.AppLocalInfo;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.bean.TodayRecommend;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.ABTestUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayRecommendRepository {
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance;
     * only the first call constructs it.
     */
    private static volatile TodayRecommendRepository sInstance;

    private TodayRecommendRepository(){}

    public static TodayRecommendRepository getInstance(){
        if (sInstance == null){
            synchronized (TodayRecommendRepository.class){
                if (sInstance == null){
                    sInstance = new TodayRecommendRepository();
                }
            }
        }
        return sInstance;
    }

    public ResponseData<TodayRecommend> getTodayRecommendList(final Context context){
        // Starts as -1, meaning not yet recorded, and becomes 0 once setHasInstallType runs after
        // a successful request with installed packages.
        int hasInstallType = 0;
        // The first-get flag is keyed by the day string and defaults to 1; cache sets today's key
        // to 0 after a good response, so is_first is 1 only until the day's first success.
        final int isTodayFirstGet = SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").getInt("sp_key_recommend_is_today_first_get" + TimeUtil.getTimeToDay(System.currentTimeMillis()), 1);
        hasInstallType = SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").getInt("sp_key_recommend_is_first_has_install_app_get", -1);
        // The stored start-success boolean is sent as is_act 1 or 0.
        int isAct = SharedPrefsHelper.getInstance(context, "sp_statistics_info").getBoolean("sp_kye_statistics_start_app_success", false) ? 1 : 0;
        JSONArray nativeArray = getLocalInstallAppList(context);

        RepositoryExecutor executor = new RepositoryExecutor(context);
        JSONObject requestParams = RequestParams.create(context);
        // A JSONException leaves in place the fields put so far, and the request is still sent
        // with them.
        try {
            requestParams.put("branch", SharedPrefsHelper.getInstance(context, "global_config").getInt("defDisplayStyle", -1));
            requestParams.put("hislist", getHisRecommendList(context));
            requestParams.put("pkgname", nativeArray);
            requestParams.put("hasrecom", getLastRecommendParams(context));
            requestParams.put("is_first", isTodayFirstGet);
            // Example: with no stored value (-1) and three installed packages this sends 1; once
            // setHasInstallType has stored 0, later requests send 0.
            requestParams.put("is_first_jaccard", getHasInstallType(hasInstallType, nativeArray));
            requestParams.put("controlapi", 1);
            requestParams.put("isShow", 1);
            requestParams.put("is_act", isAct);
            // The A/B checks only add fields: isFromDomestic for the CK1 group and the full local
            // package list for the DJ1 group.
            if (ABTestUtil.isCK1Version(context)){
                requestParams.put("isFromDomestic", 1);
            }
            if (ABTestUtil.isDJ1Version(context)){
                requestParams.put("user_native_list", getNativeAppList(context));
            }
            LogUtil.d("TodayRecommend","getTodayRecommendList requestParams:" + requestParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copied to a final local so the anonymous parser can read it; nativeArray is captured by
        // the parser in the same way.
        final int finalHasInstallType = hasInstallType;
        return executor.execute(requestParams.toString(), "https://api.app.example/goneload/homerecommend", new ResponseParser<TodayRecommend>() {
            @Override
            public ResponseData<TodayRecommend> parse(String response) {
                LogUtil.d("TodayRecommend","getTodayRecommendList response:" + response);
                ResponseData<TodayRecommend> data = parseData(response);
                // A missing or code-0 response is replaced by the last stored response, and none
                // of the state below is updated, so the day's first-get flag still reads as not
                // yet fetched.
                if (data == null || data.code == 0){
                    //走缓存
                    response = SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").getString("sp_key_recommend_last_recommend_app_list", "");
                    data = parseData(response);
                }
                else {
                    // Runs in this order: the install type is recorded from values read before the
                    // request, then the raw response is stored, then the history is extended.
                    setHasInstallType(finalHasInstallType,nativeArray,context);
                    //缓存
                    cache(context, response);

                    //更新历史推荐列表
                    if (data.data != null && data.data.list != null) {
                        updateHisRecommendList(context, data.data.list);
                    }
                }
                return data;
            }
        });
    }

    //更新历史推荐列表
    private void updateHisRecommendList(Context context, List<AppInfo> list) {
        String history = SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").getString("sp_key_his_recommend_list", "");
        try {
            JSONObject detailJson = null;
            if (history == null || history.equals("")){
                detailJson = new JSONObject();
            }
            else {
                detailJson = new JSONObject(history);
            }

            // The reset at 12 or more entries happens before adding, so the history can exceed 12:
            // 10 stored plus 5 new gives 15, and the next update starts over from empty.
            int count = detailJson.length();
            if (count>=12){
                detailJson = new JSONObject();
            }
            for (AppInfo appInfo : list){
                // Keys and values are both the package name, so a package already in the history
                // is not added twice.
                if (!detailJson.has(appInfo.packageName)){
                    detailJson.put(appInfo.packageName, appInfo.packageName);
                }
            }
            String saveString = detailJson.toString();
            SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").putString("sp_key_his_recommend_list", saveString);

        } catch (JSONException e) {
            LogUtil.d("TodayRecommend", "updateHisRecommendList/ex:"+e.getMessage());
        }
    }

    /**
     * Returns the history's keys, which are package names; an absent or unreadable history falls
     * into the catch and yields an empty array.
     */
    private JSONArray getHisRecommendList(Context context){
        String history = SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").getString("sp_key_his_recommend_list", "");
        try {
            JSONArray array = new JSONArray();
            JSONObject detailJson = new JSONObject(history);
            Iterator<String> iterator = detailJson.keys();
            while (iterator.hasNext()) {
                array.put(iterator.next());
            }
            return array;

        } catch (JSONException e) {
            LogUtil.d("TodayRecommend", "updateHisRecommendList/ex:"+e.getMessage());
            return new JSONArray();
        }
    }

    private void cache(Context context, String response) {
        //清除昨日缓存
        Calendar instance = Calendar.getInstance();
        // Removing yesterday's first-get key keeps only the current day's flag in preferences.
        instance.add(Calendar.DATE, -1);
        String yesterdayKey = TimeUtil.getTimeToDay(instance.getTimeInMillis());
        SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").remove("sp_key_recommend_is_today_first_get" + yesterdayKey);
        String todayKey = TimeUtil.getTimeToDay(System.currentTimeMillis());
        // Also clears the response stored under today's bare date key, which
        // getLastRecommendParams reads only when no last list exists.
        SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").remove(todayKey);
        // Marking today as fetched makes later requests on the same day send is_first 0.
        SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").putInt("sp_key_recommend_is_today_first_get" + todayKey, 0);
        SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").putString("sp_key_recommend_last_recommend_app_list", response);
    }

    private JSONArray getLocalInstallAppList(Context context) {
        JSONArray arr = new JSONArray();
        // Keeps a package only if PluginUtil.doNotShowGMS is false, PluginUtil.getIndexOfPkg
        // returns -1, it is not a native VPN package and market_install_local is not 1.
        List<GaltenorAppInfo> allGameList = AppRepository.getInstance(context).getAllApps();
        if (allGameList != null && allGameList.size() > 0) {
            for (GaltenorAppInfo info : allGameList) {
                boolean isNormalVpn = NativeVpnHelper.isNativeVpnPackage(info.getAppPackageName());
                if (!PluginUtil.doNotShowGMS(info.getAppPackageName()))
                    if ((PluginUtil.getIndexOfPkg(info.getAppPackageName()) == -1) && !isNormalVpn && info.market_install_local != 1) {
                        arr.put(info.getAppPackageName());
                    }
            }
        }
        return arr;
    }

    /**
     * Prefers the stored last response; only when that is empty does it read a response stored
     * under today's bare date key, and when both are empty it returns an empty array.
     */
    public static JSONArray getLastRecommendParams(Context context) {
        JSONArray recommArr = new JSONArray();
        String lastData = SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").getString("sp_key_recommend_last_recommend_app_list", "");
        if (!TextUtils.isEmpty(lastData)) {
            LogUtil.d("TodayRecommend","getLastRecommendParams/lastData: " + lastData);
            ResponseData<TodayRecommend> lastRecommendData = parseData(lastData);
            recommArr = recommendToarry(lastRecommendData);
        } else {
            String todayJson = SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").getString(TimeUtil.getTimeToDay(System.currentTimeMillis()), "");
            if (!TextUtils.isEmpty(todayJson)) {
                ResponseData<TodayRecommend> todayRecommendData = parseData(todayJson);
                recommArr = recommendToarry(todayRecommendData);
            }
        }
        return recommArr;
    }


    /**
     * 解析后台给推荐的参数
     */
    public static ResponseData<TodayRecommend> parseData(String json) {
        // Any exception from Gson is logged and null is returned, so every caller has to handle a
        // null result.
        ResponseData<TodayRecommend> Data = null;
        try {
            Data = new Gson().fromJson(json, new TypeToken<ResponseData<TodayRecommend>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.d("TodayRecommend","parseData/ex:" + e.getMessage());
        }

        LogUtil.d("TodayRecommend","parseData/Data: " + Data);
        return Data;
    }

    /**
     * 将推荐应用转成参数提交给后台
     */
    public static JSONArray recommendToarry(ResponseData<TodayRecommend> data) {
        // Null data or a null list gives an empty array; otherwise the array holds the package
        // names in list order.
        JSONArray recomjsonArr = new JSONArray();
        if (data != null && data.data != null) {
            TodayRecommend todayRecommend = data.data;
            List<AppInfo> TodayRecommendList = todayRecommend.list;
            if (TodayRecommendList != null)
                for (AppInfo json : TodayRecommendList) {
                    recomjsonArr.put(json.packageName);
                }
        }
        LogUtil.d("TodayRecommend","recommendToarry/recommArr: " + recomjsonArr);
        return recomjsonArr;
    }

    /**
     * 未记录时按是否有已安装应用决定首次标记
     */
    public int getHasInstallType(int hasInstallType, JSONArray nativeArray) {
        // Only the unset value -1 is mapped, to 0 with no installed packages or to 1 with some;
        // any stored value such as 0 passes through unchanged.
        if (nativeArray.length() == 0) {
            if (hasInstallType == -1) {
                hasInstallType = 0;
            }
        } else {
            if (hasInstallType == -1) {  //从来没请求过
                hasInstallType = 1;
            }
        }
        return hasInstallType;
    }

    public void setHasInstallType(int hasInstallType, JSONArray nativeArray, Context context) {
        // Only an unset value with at least one installed package is stored as 0; with no packages
        // nothing is written, so the next request maps -1 through getHasInstallType again.
        if (hasInstallType == -1) {
            if (nativeArray.length() > 0) {   //有安装应用
                SharedPrefsHelper.getInstance(context, "sp_today_recommend_data").putInt("sp_key_recommend_is_first_has_install_app_get", 0);
            }
        }
    }

    public JSONArray getNativeAppList(Context context) {
        // Sends the package names from AppRepository.getLocalApps; a null list gives an empty
        // array.
        List<AppLocalInfo> localAppList = AppRepository.getInstance(context).getLocalApps();
        JSONArray nativeArray = new JSONArray();
        if(localAppList!=null){
            for (AppLocalInfo localInfo : localAppList) {
                nativeArray.put(localInfo.packageName);
            }
        }
        LogUtil.d("TodayRecommend","getNativeAppList/nativeArray: " + nativeArray);
        return nativeArray;
    }
}
