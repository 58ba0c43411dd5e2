/*
 * Builds the JSON parameter object sent with API requests, starting from device and app fields
 * gathered once when the class loads and adding per-call values. The static initializer fills
 * BASE_PARAMS, and each factory method seeds a new object from it, runs addAbInfo, addUserInfo and
 * addCustomization, hands the object to GameUtil.fillCommonParams, and finally writes ids,
 * versions and network details. create keeps the ids as returned and turns chid, subchid, vc and
 * api into strings. createFull, reached through build, createDefault and createWithoutAid, sends
 * uid, rid, mainver and compver as numbers and adds nuser_id.
 */
package com.galtenor.kxqp.api;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.gmp.NUserHelper;
import com.mibelor.ab_builder.manager.DefaultABManager;
import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.util.IpInfoUtil;
import com.zero.support.core.AppContext;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 *   General request parameter generation class
 *
 */
public class RequestParams extends JSONObject{

    /**
     * Shared by every instance and written only by initBaseParams; each factory method seeds a new
     * object from it, so later puts land in that object and not in this map.
     */
    private static Map<String, Object> BASE_PARAMS = new HashMap<>();

    static {
        // Runs once when the class is first used, so these fields reflect the Application context
        // at that moment.
        initBaseParams();
    }

    /**
     * Private so instances come only from the static factory methods; the map's entries become the
     * starting keys.
     */
    private RequestParams(Map<String, Object> params) {
        super(params);
    }

    /**
     * Collects the per-device fields into a local map, then copies that map into BASE_PARAMS. If
     * any call throws, the exception is only logged and the keys put before it are still copied.
     * For example, a failure in getApkVersionName leaves vn and every later key absent.
     */
    private static void initBaseParams() {
        Application application = AppContext.getApplication();
        GameUtil gameUtil = GameUtil.getIntance();
        gameUtil.initContext(application);

        Map<String, Object> params = new HashMap<>();
        String packageName = gameUtil.getLauncherPackageName2(application);
        try {
            params.put("os", "Android");
            // Text from Build goes through urlEncode, while abi and release are stored as they
            // are.
            params.put("brand", urlEncode(android.os.Build.BRAND));
            params.put("manufacturer", urlEncode(android.os.Build.MANUFACTURER));
            params.put("model", urlEncode(android.os.Build.MODEL));
            params.put("product", urlEncode(android.os.Build.PRODUCT));
            // Stored as 1 or 0 rather than as a boolean.
            params.put("isHOS", GSUtil.isHarmonyOs() ? 1 : 0);
            params.put("abi", android.os.Build.CPU_ABI);
            params.put("productId", 6000);
            params.put("release", android.os.Build.VERSION.RELEASE);
            params.put("apiPublicFlag", 66);
            params.put("packageName", packageName);
            params.put("pkg", packageName);
            params.put("vn", GameUtil.getApkVersionName(application));
            params.put("mainver", gameUtil.getCurrentMainVersion());
            params.put("api", android.os.Build.VERSION.SDK_INT);
            params.put("chid", gameUtil.getMainChannelIdOrDefault());
            params.put("subchid", gameUtil.getSubChannelIdOrDefault());
            params.put("vc", GameUtil.getApkVersionCode(application));

            // aid and oaid are kept only when non-empty; the factory methods fetch them later with
            // the caller's context when they are missing.
            String aid = gameUtil.getChannelInfo(application);
            String oaid = RouterServices.oaidRouter.getOaid(application);
            if (!TextUtils.isEmpty(aid)) {
                params.put("aid", aid);
            }
            if (!TextUtils.isEmpty(oaid)) {
                params.put("oaid", oaid);
            }
        } catch (Exception e) {
            Log.d("RequestParams", "failed in initBaseParams : " + e.getMessage());
        }

        BASE_PARAMS.putAll(params);
        LogUtil2.d("RequestParams", "initBaseParams : " + BASE_PARAMS);
    }


    /**
     * Any exception in the try block stops the remaining steps and is only printed, so the caller
     * still gets a partly filled object.
     */
    public static RequestParams create(Context context) {
        RequestParams params = new RequestParams(BASE_PARAMS);

        GameUtil gameUtil = GameUtil.getIntance();
        VersionManager versionManager = VersionManager.getInstance();
        // Both singletons get the caller's context before they are read below.
        gameUtil.initContext(context);
        versionManager.setContext(context);

        try {
            addAbInfo(context, params);
            addUserInfo(context, params);
            addCustomization(context, params);

            // Runs after the three add helpers, so any key it writes replaces theirs. It runs
            // before the puts below, which in turn replace any of its keys with the same names.
            gameUtil.fillCommonParams(context, params);

            // Appending an empty string turns numbers into text, so an api of 30 becomes "30". If
            // chid is absent, get throws JSONException and the rest of the block is skipped.
            params.put("chid", params.get("chid") + "");
            params.put("subchid", params.get("subchid") + "");
            params.put("vc", params.get("vc") + "");
            params.put("api", params.get("api") + "");

            params.put("uid", versionManager.getUid());
            // Only fetched here when the base map holds no non-empty aid.
            if(!params.has("aid")) {
                params.put("aid", gameUtil.getChannelInfo(context));
            }
            if(!params.has("oaid")) {
                params.put("oaid", RouterServices.oaidRouter.getOaid(context));
            }
            params.put("compver", versionManager.getCompVersion());
            params.put("rid", UserInfoHelper.getInstance().getUserId(context));
            params.put("ipv4", IpInfoUtil.getIpv4Info(context));

            // Reads the saved dns_ip_info value from the sp_config preferences, with an empty
            // string as the default.
            params.put("operatorIp", SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").getString("dns_ip_info", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     *   The default request for full parameters
     *
     * @param context context, can be an application or activity.
     * @return RequestParams
     */
    public static RequestParams build(Context context) {
        // Same result as createDefault and createFull.
        return createDefault(context);
    }

    public static RequestParams createDefault(Context context) {
        return createFull(context);
    }

    /**
     *   Make a request without aid
     * @param context context, can be an application or activity.
     * @return RequestParams
     */
    public static RequestParams createWithoutAid(Context context) {
        // Builds the full set, then overwrites aid with an empty string, replacing any value set
        // earlier.
        RequestParams params =  createFull(context);
        try {
            params.put("aid", "");
        } catch (Exception ignored) {}
        return params;
    }

    /**
     *   create full request params
     * @param context context, can be an application or activity.
     * @return RequestParams
     */
    private static RequestParams createFull(Context context) {
        RequestParams params = new RequestParams(BASE_PARAMS);
        VersionManager versionManager = VersionManager.getInstance();
        GameUtil gameUtil = GameUtil.getIntance();
        gameUtil.initContext(context);
        versionManager.setContext(context);

        try {
            addAbInfo(context, params);
            addUserInfo(context, params);
            addCustomization(context, params);

            gameUtil.fillCommonParams(context, params);
            // The four ids are read as strings and then stored as numbers through JsonUtil.optInt,
            // with 0 as the default argument. getString throws if mainver is missing, which skips
            // every later step.
            String uid = versionManager.getUid();
            String compVersion = versionManager.getCompVersion();
            String mainVersion = params.getString("mainver");
            String rid = UserInfoHelper.getInstance().getUserId(context);
            // nuser_id comes from a static field on NUserHelper and is sent only by this path, not
            // by create.
            params.put("nuser_id", NUserHelper.nuserId);
            params.put("uid", JsonUtil.optInt(uid, 0));
            params.put("rid", JsonUtil.optInt(rid, 0));
            params.put("mainver", JsonUtil.optInt(mainVersion, 0));
            params.put("compver", JsonUtil.optInt(compVersion, 0));

            if(!params.has("aid")) {
                params.put("aid", gameUtil.getChannelInfo(context));
            }
            if(!params.has("oaid")) {
                params.put("oaid", RouterServices.oaidRouter.getOaid(context));
            }
            params.put("ipv4", IpInfoUtil.getIpv4Info(context));
            params.put("operatorIp", SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").getString("dns_ip_info", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Percent-encodes a value as UTF-8 and swaps the encoder's + for %20, so "Pixel 7" becomes
     * "Pixel%207". A null value makes encode throw; the exception is caught and an empty string is
     * returned.
     */
    private static String urlEncode(String value) {
        String result = "";

        try {
            result = URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
        }

        return result;
    }

    private static void addCustomization(Context context, RequestParams params) {
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_customization");
        try {
            // Each flag defaults to true when it was never saved and is sent as 1 or 0.
            params.put("customizationAd", helper.getBoolean("ad", true) ? 1 : 0);
            params.put("customizationGame", helper.getBoolean("game", true) ? 1 : 0);
            params.put("customizationPush", helper.getBoolean("push", true) ? 1 : 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Errors are ignored so that one failing source does not block the request; keys put before
     * the failure stay in params.
     */
    private static void addAbInfo(Context context, RequestParams params) {
        try {
            params.put("ab_info", DefaultABManager.getInstance().getAbsForReportJson());
            params.put("ssid", BiManager.getSSID());
            params.put("deviceId", BiManager.getDevicesId());
        } catch (Exception ignored) {
        }
    }

    /**
     * Same pattern: a failure drops only the remaining user fields and is not reported.
     */
    private static void addUserInfo(Context context, RequestParams params) {
        try {
            params.put("userArea", SwitchConfig.getUserArea(context));
            params.put("userId", GameUtil.getIntance().getUUID());
        } catch (Exception ignored) {
        }
    }
}
