/*
 * Stores server-sent ad settings as JSON strings in the "ad_config" shared preferences and reads
 * them back as parsed objects for the ad loading code. Each update method writes one key with
 * apply(), and the matching getter reads that key and parses it with org.json or Gson. When a key
 * is missing or parsing throws, the getter falls back to null, an empty list, a default object or
 * an empty map. The constant config and the daily show limits are also held in static fields, so
 * repeated reads skip the preferences. The schedule methods copy shake, skip-button and media
 * settings into a per-ad map under keys such as "show_shake", "shake_range", "show_jump" and
 * "media_url", and a static set records ad platforms marked as released.
 */
package com.galtenor.kxqp.avds.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.kxqp.avds.bean.AdShowDayBean;
import com.galtenor.kxqp.avds.bean.SaveAdMediaBean;
import com.galtenor.kxqp.avds.bean.TimeDTO;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.NewShakeBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    private static final String TAG = "AdConfig";
    private static final Object sConfigLock = new Object();
    /**
     * Cached copy of the constant config, set by updateConstantConfig or by the first non-empty
     * read in getConstantConfig.
     */
    private static String adConstantConfig = null;
    private static final int AD_IS_SUPPORT = 1;
    private static final int AD_NOT_SUPPORT = 0;
    /**
     * Holds platform numbers passed to setAdReleasedInSet; created lazily by checkAdReleasedInSet,
     * so it stays null until one of those two methods runs.
     */
    private static HashSet<Integer> releasedAdSet;

    //保存广告常量配置文件
    public static void updateConstantConfig(Context context, String config) {
        Log.d(TAG, "updateConstantConfig: " + config + ", context = " + context);
        if (context == null) {
            Log.e(TAG, "updateConstantConfig: context is null");
            return;
        }
        // apply() writes asynchronously, so the static cache is set right after it to let
        // getConstantConfig return the new value at once without waiting for the disk write.
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("new_ad_constant_config", config).apply();
        adConstantConfig = config;
    }

    //获取保存的广告常量配置文件
    public static String getConstantConfig(Context context) {
        // A null or empty cache counts as not loaded, so while no config has been saved, every
        // call reads the preferences again.
        if (!TextUtils.isEmpty(adConstantConfig)) {
            return adConstantConfig;
        }
        // The context must be non-null here once the cache is empty; an absent key yields "" and
        // that empty string is cached.
        adConstantConfig = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("new_ad_constant_config", "");
        return adConstantConfig;
    }

    //获取广告appid
    public static String getAppId(Context context, int plat) {
        // Looks up the "appId" object and reads the entry keyed by the platform number as text,
        // e.g. plat 17 reads key "17". optString gives "" for an absent key, so a missing platform
        // returns "", while null comes back when the config is empty, has no "appId" object or
        // fails to parse.
        String constantConfig = getConstantConfig(context);
        if (TextUtils.isEmpty(constantConfig)) {
            return null;
        }
        String appId = null;
        try {
            JSONObject jsonObject = new JSONObject(constantConfig);
            JSONObject appIdJsonObject = jsonObject.optJSONObject("appId");
            if (appIdJsonObject != null) {
                appId = appIdJsonObject.optString(plat + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getAppId: " + appId + ", " + plat);
        return appId;
    }

    //获取支持竞价的平台
    public static String getSupportBiddingPlat(Context context) {
        String result = null;
        // The platform numbers are fixed in code, so the result is the same array text on every
        // call, beginning "[17,36,86" in insertion order.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(17);
            jsonArray.put(36);
            jsonArray.put(86);
            jsonArray.put(70);
            jsonArray.put(72);
            jsonArray.put(89);
            jsonArray.put(90);
            jsonArray.put(88);
            jsonArray.put(60);
            jsonArray.put(1);
            jsonArray.put(100);
            jsonArray.put(101);
            jsonArray.put(31);
            jsonArray.put(85);
            jsonArray.put(71);
            jsonArray.put(93);
            jsonArray.put(81);
            jsonArray.put(82);
            jsonArray.put(83);
            jsonArray.put(48);
            jsonArray.put(76);

            if (jsonArray.length() > 0) {
                result = jsonArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Drops a null object so a failed getAdPlatStatus build does not add a null element to the
     * array.
     */
    private static void putToJsonArray(JSONArray array, JSONObject object) {
        if (object != null) {
            array.put(object);
        }
    }

    private static JSONObject getAdPlatStatus(int plat, int banner, int splash) {
        // The shorter overloads fill the missing flags with 0, e.g. getAdPlatStatus(5, 1, 0) gives
        // {"AdPlat":5,"banner":1,"splash":0,"reward":0,"insert":0}.
        return getAdPlatStatus(plat, banner, splash, 0);
    }

    private static JSONObject getAdPlatStatus(int plat, int banner, int splash, int reward) {
        return getAdPlatStatus(plat, banner, splash, reward, 0);
    }

    private static JSONObject getAdPlatStatus(int plat, int banner, int splash, int reward, int insert) {
        // Returns null if any put throws, which putToJsonArray then skips.
        try {
            JSONObject object = new JSONObject();
            object.put("AdPlat", plat);
            object.put("banner", banner);
            object.put("splash", splash);
            object.put("reward", reward);
            object.put("insert", insert);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新摇一摇配置
     */
    public static void updateAdShakeConfig(Context context, String config) {
        Log.d(TAG, "updateAdPubConfig: " + config + ", context = " + context);
        if (context == null) {
            Log.e(TAG, "updateAdPubConfig: context is null");
            return;
        }
        // An empty config is rejected, so the previously stored shake settings stay in place.
        if (TextUtils.isEmpty(config)) {
            Log.e(TAG, "updateAdPubConfig: config is null");
            return;
        }
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("ad_shake", config).apply();
    }

    /**
     * 获取摇一摇配置
     */
    public static Map<Integer, List<ShakeBean>> getShakeBeanMap(Context context) {
        // Inverts the stored list into a map from platform to shake settings: each entry's
        // getCon() platforms all map to that entry's getInfo() list. Later entries overwrite
        // earlier ones for the same platform, e.g. entries (con [1,2], info A) then (con [2], info
        // B) give {1:A, 2:B}. A missing key or a parse failure yields an empty map.
        String shakeConfigStr = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("ad_shake", "");
        Log.d(TAG, "getShakeBeanMap: " + shakeConfigStr);
        List<NewShakeBean> shakeBeanList = null;
        if (!TextUtils.isEmpty(shakeConfigStr)) {
            try {
                Gson gson = new Gson();
                shakeBeanList = gson.fromJson(shakeConfigStr, new TypeToken<List<NewShakeBean>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getShakeBeanMap: " + shakeBeanList);
        Map<Integer,List<ShakeBean>> shakeBeanMap = new HashMap<>();
        if (shakeBeanList != null) {
            for (NewShakeBean shakeInfo : shakeBeanList) {
                if (shakeInfo.getCon() != null) {
                    for (Integer plat : shakeInfo.getCon()) {
                        shakeBeanMap.put(plat, shakeInfo.getInfo());
                    }
                }
            }
        }
        return shakeBeanMap;
    }

    /**
     * 调度开屏模块
     * @param adSource      原始广告数据
     * @param viewType      广告显示位置
     * @param shakeBeanMap  摇一摇配置
     * @param adMap         待处理的广告数据
     */
    public static void scheduleSplashAdMapWithShakeBean(ParallelAdBean adSource, int viewType, Map<Integer, List<ShakeBean>> shakeBeanMap, Map<String, Object> adMap) {
        // Splash view type 4 is matched as position 8 in the shake lists, and the remapped value
        // is also what handleSimulateJump receives.
        if (viewType == 4) {
            viewType = 8;
        }
        if (shakeBeanMap != null && shakeBeanMap.containsKey(adSource.getAdPlat())) {
            List<ShakeBean> shakeBeanList = shakeBeanMap.get(adSource.getAdPlat());
            Log.d(TAG, "scheduleAdMapWithShakeBean: " + shakeBeanList);
            if (shakeBeanList != null) {
                // Only the first bean whose pos list contains the view type is used: the loop
                // breaks after it even when checkShakeId rejects the ad, so later beans for the
                // same position are never tried.
                for (ShakeBean shakeBean : shakeBeanList) {
                    if (shakeBean.getPos() != null && !shakeBean.getPos().isEmpty() && shakeBean.getPos().contains(viewType)) {
                        if (shakeBean.checkShakeId(adSource.getAdId())) {
                            // Shake type 1 sets only "show_shake"; any other type sets
                            // "shake_range" and "only_shake" instead; "hot" is set in both cases.
                            if (shakeBean.getShakeType() == 1) {
                                adMap.put("show_shake", shakeBean.getShowShake());
                            } else {
                                adMap.put("shake_range", shakeBean.getSk());
                                adMap.put("only_shake", shakeBean.getOnlyShake());
                            }
                            adMap.put("hot", shakeBean.getHot());
                        }
                        break;
                    }
                }
            }
            Log.d(TAG, "scheduleSplashAdMapWithShakeBean: " + adSource.getAdPlat() + ", " + adMap);
        }
        // Runs whether or not any shake config matched, so the skip-button rule is applied to
        // every splash ad.
        handleSimulateJump(adSource, viewType, adMap);
    }

    /**
     * 处理模拟跳过的处理
     * @param adSource 原始广告数据
     * @param viewType 广告显示位置
     * @param adMap    待处理的广告数据
     */
    private static void handleSimulateJump(ParallelAdBean adSource, int viewType, Map<String, Object> adMap) {
        // Reads the skip-button config from preferences on each call. Only platform 31 with a
        // global switch of 1 is affected: the first entry whose pos contains the view type, whose
        // button switch is 1 and whose splash position is 2 sets "show_jump" to false; otherwise
        // adMap is left unchanged.
        AdToNoAdBean adToNoAdBean = getAdToNoAdBean(DataInfo.getApplicationContext());
        Log.d(TAG, "handleSplashStatistic: adToNoAdBean=" + adToNoAdBean);
        if (adSource.getAdPlat() == 31 && adToNoAdBean != null && adToNoAdBean.getSwitch() == 1) {
            List<ToNoAdBtnBean> info = adToNoAdBean.getInfo();
            if (info != null && !info.isEmpty()) {
                for (ToNoAdBtnBean btnInfo : info) {
                    if (btnInfo.getPos() != null && !btnInfo.getPos().isEmpty() &&
                            btnInfo.getPos().contains(viewType) && btnInfo.getBtnSwitch() == 1 && btnInfo.getSplashPos() == 2) {
                        adMap.put("show_jump", false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 调度锁屏/插屏模块
     * @param adSource      原始广告数据
     * @param viewType      广告显示位置
     * @param shakeBeanMap  摇一摇配置
     * @param adMap         待处理的广告数据
     */
    public static void scheduleInsertAdMapWithShakeBean(ParallelAdBean adSource, int viewType, Map<Integer, List<ShakeBean>> shakeBeanMap, Map<String, Object> adMap) {
        // Unlike the splash path, the view type is converted with getServerInsertPosition before
        // matching, e.g. view type 1 is looked up as position 4. This path sets no "only_shake" or
        // "hot" and does not call handleSimulateJump.
        if (shakeBeanMap != null && shakeBeanMap.containsKey(adSource.getAdPlat())) {
            List<ShakeBean> shakeBeanList = shakeBeanMap.get(adSource.getAdPlat());
            if (shakeBeanList != null) {
                for (ShakeBean shakeBean : shakeBeanList) {
                    Log.d(TAG, "scheduleInsertAdMapWithShakeBean: " + shakeBean);
                    if (shakeBean.getPos() != null && !shakeBean.getPos().isEmpty() && shakeBean.getPos().contains(getServerInsertPosition(viewType))) {
                        if (shakeBean.checkShakeId(adSource.getAdId())) {
                            if (shakeBean.getShakeType() == 1) {
                                adMap.put("show_shake", shakeBean.getShowShake());
                            } else {
                                adMap.put("shake_range", shakeBean.getSk());
                            }
                        }
                        break;
                    }
                }
            }
            Log.d(TAG, "scheduleInsertAdMapWithShakeBean: " + adSource.getAdPlat() + ", " + adMap);
        }
    }

    /**
     * 更新广告跳过配置
     */
    public static void updateAdToNoAdConfig(Context context, String config) {
        Log.d(TAG, "updateAdToNoAdConfig: " + config + ", context = " + context);
        if (context == null) {
            Log.e(TAG, "updateAdToNoAdConfig: context is null");
            return;
        }
        // Stored as given with no empty check, so an empty string replaces the saved config and
        // getAdToNoAdBean then returns null.
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("sever_btn_ab_config", config).apply();
    }

    /**
     * 获取广告跳过配置
     */
    public static AdToNoAdBean getAdToNoAdBean(Context context) {
        // Returns null when the key is absent or Gson throws; callers such as getNoAdBtnBean and
        // handleSimulateJump check for null before use.
        String adToNoAdStr = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("sever_btn_ab_config", "");
        AdToNoAdBean adToNoAdBean = null;
        if (!TextUtils.isEmpty(adToNoAdStr)) {
            try {
                Gson gson = new Gson();
                adToNoAdBean = gson.fromJson(adToNoAdStr, new TypeToken<AdToNoAdBean>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adToNoAdBean;
    }

    //获取每个广告位每天广告显示的限制
    private static List<AdShowDayBean> adShowDayBeanList;

    /**
     * 更新每个广告位每天广告限制显示的数量
     */
    public static void updateAdShowDayConfig(Context context, String config) {
        Log.d(TAG, "updateAdShowDayConfig: " + config + ", context = " + context);
        if (context == null) {
            Log.e(TAG, "updateAdShowDayConfig: context is null");
            return;
        }
        if (TextUtils.isEmpty(config)) {
            Log.e(TAG, "updateAdShowDayConfig: config is null");
            return;
        }
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("ad_show_day", config).apply();
        // Re-parses straight after saving so the cached list matches the newly stored value.
        getAdShowDayBeanList(context, true);
    }

    /**
     * 获取每一个广告位限制显示的数量
     */
    public static List<AdShowDayBean> getAdShowDayBeanList(Context context, boolean refresh) {
        // Passing refresh=true forces a reload from preferences; otherwise the preferences are
        // read only on the first call and the cached list is returned afterwards.
        if (adShowDayBeanList == null || refresh) {
            adShowDayBeanList = getAdShowDayBeanListFromSp(context);
        }
        return adShowDayBeanList;
    }

    /**
     * 从本地获取广告位显示限制的参数
     */
    public static List<AdShowDayBean> getAdShowDayBeanListFromSp(Context context) {
        String configStr = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("ad_show_day", "");
        Log.d(TAG, "getAdShowDayConfig: " + configStr);
        List<AdShowDayBean> adShowDayListConfig = new ArrayList<>();
        if (!TextUtils.isEmpty(configStr)) {
            try {
                // If parsing throws, the empty list created above is returned instead.
                adShowDayListConfig = new Gson().fromJson(configStr, new TypeToken<List<AdShowDayBean>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getAdShowDayList: " + adShowDayListConfig);
        return adShowDayListConfig;
    }

    /**
     * 更新广告时间配置参数接口
     */
    public static void updateAdTimeConfig(Context context, String configStr) {
        Log.d(TAG, "updateAdShowDayConfig: " + configStr + ", context = " + context);
        // A null context or empty string is ignored without logging, keeping any earlier stored
        // time config.
        if (context == null || TextUtils.isEmpty(configStr)) {
            return;
        }
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("new_ad_time_config", configStr).apply();
    }

    /**
     * 获取广告时间配置参数
     */
    public static TimeDTO getAdTimeBean(Context context) {
        String timeConfigStr = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("new_ad_time_config", "");
        Log.d(TAG, "getAdTimeBean: " + timeConfigStr);
        // A default TimeDTO is returned when nothing is stored or parsing throws, so callers get
        // an object in those cases.
        TimeDTO timeBean = new TimeDTO();
        if (!TextUtils.isEmpty(timeConfigStr)) {
            try {
                timeBean = new Gson().fromJson(timeConfigStr, new TypeToken<TimeDTO>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getAdTimeBean: " + timeBean);
        return timeBean;
    }

    /**
     * 获取广告跳过的参数
     */
    public static ToNoAdBtnBean getNoAdBtnBean(int viewType) {
        // Unlike handleSimulateJump, there is no platform or splash-position check: the first
        // entry whose pos contains the view type and whose button switch is 1 is returned, and
        // null when the global switch is not 1 or nothing matches.
        AdToNoAdBean adToNoAdBean = getAdToNoAdBean(DataInfo.getApplicationContext());
        Log.d(TAG, "getNoAdBtnBean: adToNoAdBean=" + adToNoAdBean);
        if (adToNoAdBean != null && adToNoAdBean.getSwitch() == 1) {
            List<ToNoAdBtnBean> info = adToNoAdBean.getInfo();
            if (info != null && !info.isEmpty()) {
                for (ToNoAdBtnBean btnInfo : info) {
                    if (btnInfo.getPos() != null && !btnInfo.getPos().isEmpty() &&
                            btnInfo.getPos().contains(viewType) && btnInfo.getBtnSwitch() == 1) {
                        return btnInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 验证广告是否已释放
     */
    public static boolean checkAdReleasedInSet(int adPlat) {
        // Creating the set here also lets setAdReleasedInSet rely on the set existing once this
        // check has run.
        if (releasedAdSet == null) {
            releasedAdSet = new HashSet<>();
        }
        return releasedAdSet.contains(adPlat);
    }

    /**
     * 将广告记录到已释放的广告set集合
     */
    public static void setAdReleasedInSet(int adPlat) {
        // Besides skipping duplicates, this call guarantees releasedAdSet has been created before
        // add is used.
        if (checkAdReleasedInSet(adPlat)) {
            return;
        }
        releasedAdSet.add(adPlat);
    }

    /**
     * 获取保存广告媒体资源的广告平台和广告id
     */
    public static SaveAdMediaBean getSaveAdMediaBean(Context context) {
        // The stored value is a wrapped response; its data is returned only when the code is 1 and
        // data is present. Error is caught as well as Exception, so any Gson failure also ends in
        // null.
        String mediaConfigStr = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("save_media_config", "");
        Log.d(TAG, "getSaveAdMediaBean: result=" + mediaConfigStr);
        if (!TextUtils.isEmpty(mediaConfigStr)) {
            try {
                ResponseData<SaveAdMediaBean> saveAdMediaBeanResponseData = new Gson().fromJson(mediaConfigStr, new TypeToken<ResponseData<SaveAdMediaBean>>(){}.getType());
                if (saveAdMediaBeanResponseData != null && saveAdMediaBeanResponseData.code == 1 && saveAdMediaBeanResponseData.data != null) {
                    return saveAdMediaBeanResponseData.data;
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * 按配置把广告的视频或图片地址写入 media_url
     */
    public static void scheduleSaveApiAdMedia(Context context, int viewType, Map<String, Object> adMap, JSONObject jsonObject) {
        SaveAdMediaBean saveAdMediaBean = getSaveAdMediaBean(context);
        if (adMap != null && saveAdMediaBean != null && saveAdMediaBean.getSwitch() == 1) {
            // adPlat is converted through String.valueOf before parseInt, so an Integer 17 or a
            // string "17" in the map both become 17; adId is compared as text.
            int adPlat = Integer.parseInt(String.valueOf(adMap.get("adPlat")));
            String adId = String.valueOf(adMap.get("adId"));
            List<Integer> pos = saveAdMediaBean.getPos();
            List<Integer> plats = saveAdMediaBean.getPlats();
            List<String> ids = saveAdMediaBean.getIds();
            boolean checkPosValid = pos.contains(viewType);
            boolean checkPlatsValid = plats.contains(adPlat);
            LogUtil.d(TAG, "scheduleSaveSplashAdMedia: " + checkPosValid + ", " + checkPlatsValid + ", " + adPlat + ", " + adId + ", " + viewType);
            // The position must be listed, which means an empty pos list matches nothing, while an
            // empty plats or ids list accepts any platform or id. For example pos [1], plats []
            // and ids ["x"] accept view type 1 with adId "x" on any platform.
            if (checkPosValid && (plats.isEmpty() || checkPlatsValid) && (ids.isEmpty() || ids.contains(adId))) {
                String image = jsonObject.optString("image");
                String video = jsonObject.optString("video");
                // Video is preferred over image; optString yields "" for missing keys, so when
                // both are empty "media_url" is not set.
                if (!TextUtils.isEmpty(video)) {
                    adMap.put("media_url", video);
                } else if (!TextUtils.isEmpty(image)) {
                    adMap.put("media_url", image);
                }
            }
        }
    }
    
    /**
     * 获取服务端插屏层级pos
     */
    public static int getServerInsertPosition(int viewType) {
        // Maps client insert view types 1 to 4 to server positions 4, 5, 6 and 9; any other value
        // passes through unchanged, e.g. 7 stays 7.
        switch (viewType) {
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 6;
            case 4:
                return 9;
            default:
                return viewType;
        }
    }
}
