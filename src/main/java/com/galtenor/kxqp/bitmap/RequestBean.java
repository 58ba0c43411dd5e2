/*
 * Collects installed-app and device data, sends it to server helpers, and merges the replies with
 * locally stored "yalp" update records. requestUpdateData selects candidate apps, fetches their
 * update info, drops ignored versions, lets newer stored yalp entries take precedence, and
 * publishes the result through updateApkMap, whose every change posts a snapshot to
 * updateApkLiveData. requestUpdateDataObb, mergeYalpAndServer, addYalpAndServer, saveObbInfo and
 * deleteObbInfoYalp share one JSON string of the form {"pkgs":[...]}, kept under
 * "request_obb_update_data" in the "request_update_data" prefs, and each rebuilds or rewrites it.
 * checkAppFrom pulls per-app attributes from the server and writes changed apps to AppRepository.
 */
package com.galtenor.kxqp.bitmap;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.bean.NativeVpnInfo;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.bean.PermissionBean;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.download.info.ObbInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.community.helper.ReviseAppStatusHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.split.SplitApkHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：请求服务器数据
 */
public class RequestBean {

    /**
     * Shared, static table of the current update entries keyed by package name, kept in insertion
     * order. Because it is a NotifyingMap with notifyChanged overridden, each put, putAll, remove
     * or clear is followed by a LiveData post. Writers in requestUpdateData rebuild it with
     * clear() and then putAll(), so every rebuild posts twice. With postValue, observers may see
     * only the last of several posts made before the main thread runs.
     */
    public static NotifyingMap<String, JSONObject> updateApkMap = new NotifyingMap<String, JSONObject>(0) {
        @Override
        void notifyChanged() {
            Log.d("RequestBean", "mUpdateApkMap " + updateApkMap.toString());
            // The snapshot uses the base NotifyingMap, whose notifyChanged does nothing, so the
            // putAll below does not recurse into another post. Posting a copy means later edits to
            // updateApkMap cannot change a value that observers already hold. NotifyingMap extends
            // LinkedHashMap, which is a HashMap, so it fits the LiveData type.
            NotifyingMap<String, JSONObject> map = new NotifyingMap<>(0);
            map.putAll(updateApkMap);
            updateApkLiveData.postValue(map);
        }
    };

    /**
     * Holds the latest snapshot of updateApkMap. It is only fed through postValue, so it may be
     * written from any thread, and observers receive a map that no later mutation will touch.
     */
    public static MutableLiveData<HashMap<String, JSONObject>> updateApkLiveData = new MutableLiveData<>();

    /**
     * Builds the device description as one flat JSONObject: app version code and name, channel and
     * sub-channel, three customization flags, device identifiers, package name, SDK level and
     * release, and build fields. A JSONException stops the remaining puts, and the object is
     * returned with whatever fields were added before the failure.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject object = new JSONObject();
        GameUtil gameUtil = GameUtil.getIntance();
        try {
            object.put("vc", GameUtil.getVersionCode(context));
            object.put("vn", GameUtil.getVersionName(context));
            object.put("chid", GameUtil.getChannel(context));

            // The flags come from the "sp_customization" prefs and default to true, so a user who
            // never changed them reports 1 for each; false becomes 0.
            String sp_name = "sp_customization";
            SharedPrefsHelper sharedPrefsUtil = SharedPrefsHelper.open(context, sp_name);
            //用户定制
            object.put("customizationAd", sharedPrefsUtil.getBoolean("ad", true) ? 1:0);
            object.put("customizationGame", sharedPrefsUtil.getBoolean("game", true) ? 1:0);
            object.put("customizationPush", sharedPrefsUtil.getBoolean("push", true) ? 1:0);
            object.put("subchid", GameUtil.getSubChannel(context));
            // A null identifier is replaced with an empty string because org.json's put with a
            // null value removes the key instead of storing it. This way "imei" and "imsi" are
            // always present.
            String imei = gameUtil.getImei(context);
            if (imei == null) imei = "";
            object.put("imei", imei);// imei
            String imsi = gameUtil.getImsi(context);
            if (imsi == null) imsi = "";
            object.put("imsi", imsi);
            object.put("pkg", context.getPackageName());
            object.put("api", Build.VERSION.SDK_INT);
            object.put("release", Build.VERSION.RELEASE);
            // Brand, manufacturer and model pass through urlEncode, so spaces become %20. Product
            // and ABI are sent as they are.
            object.put("brand", urlEncode(Build.BRAND));
            object.put("manufacturer", urlEncode(Build.MANUFACTURER));
            //代表设备
            object.put("model", urlEncode(Build.MODEL));
            //工业名称
            object.put("product", Build.PRODUCT);

            String abi = Build.CPU_ABI;
            object.put("abi", abi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Sends a subscription request and returns the text to show the user. The body is the API info
     * object from VipUtil with phoneNumber, a fixed gameId of 0 and pkg added. It is posted as
     * plain JSON, and the reply's "message" field is returned, which is an empty string when the
     * field is absent.
     */
    public static String sendSubscription(Context context, String phoneNumber, String pkg) {
        String substituteDesc = "";
        String url = "https://sdk.app.example/assistantPoint.php";
        JSONObject object = VipUtil.getApiInfo(context);
        try {
            object.put("phoneNumber", phoneNumber);
            object.put("gameId", 0);
            object.put("pkg", pkg);
            LogUtil2.d("RequestBean","params.toString():"+object.toString());
            LogUtil2.d("RequestBean","url:"+url);
            String response = NetUtils.postPlain(url, object.toString());
            LogUtil2.d("RequestBean",response);
            JSONObject json = new JSONObject(response);
            substituteDesc = json.optString("message");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d("RequestBean", "sendSubscribe:" + e.getMessage());
            // Any failure in the request or in parsing the reply, including a non-JSON body, ends
            // here, and the localized "subscribe_failure" text is returned instead of a server
            // message.
            substituteDesc = ResourceUtil2.getString(context, "subscribe_failure");
        }
        return substituteDesc;
    }

    /**
     * 移除yalp里面本地不存在的包
     */
    public static void removeNotDownloaded(Map<String, YAppInfo> mapYalpDb, ArrayList<GaltenorAppInfo> listDb) {
        // Indexes the local list by package name so each yalp entry can be checked in constant
        // time. Duplicates in listDb only overwrite the same key, and only the keys are used. The
        // caller's mapYalpDb is edited in place. For example, yalp keys {a, b, c} with local
        // packages {a, c} leave {a, c}.
        Map<String, GaltenorAppInfo> mapDb = new HashMap<>();
        //将本地数据库包名做key存进map
        for (GaltenorAppInfo appDb : listDb) {
            mapDb.put(appDb.getAppPackageName(), appDb);
        }
        //如果yalp表中有本地没有 则删除
        Iterator<Map.Entry<String, YAppInfo>> iterator = mapYalpDb.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, YAppInfo> entry = iterator.next();

            String pkgYalp = entry.getKey();
            if (!mapDb.containsKey(pkgYalp)) {
                LogUtil2.d("RequestBean", "clearNoDownLoadedYapp: remove no contain pkg:" + pkgYalp);
                // Removing through the iterator keeps the ongoing entrySet traversal valid.
                // Calling mapYalpDb.remove inside this loop would instead throw
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    /**
     * Refreshes the stored native VPN info on the io pool and returns at once, so callers never
     * wait for the network. Nothing is fetched when the VPN app is not installed. A failed save is
     * only logged and is not reported back.
     */
    public static void updateNativeVpnData(final Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (!NativeVpnInfo.hasInstalled(context)) {
                    return;
                }
                Log.d("RequestBean", "run: 已安装加速器 ");
                String result = GSUtil.fetchNativeVpnInfo();
                Log.d("RequestBean", "requestUpdateNativeVpnData: response = " + result);
                boolean success = NativeVpnInfo.save(context, result);
                if (!success) {
                    Log.d("RequestBean", "run: 存储失败");
                }
            }
        });
    }

    /**
     * A null or empty package is ignored. Otherwise the remove goes through NotifyingMap, which
     * posts a new snapshot even when the key was not present.
     */
    public static void removeUpdateApk(String pkg) {
        if(!TextUtils.isEmpty(pkg)) {
            updateApkMap.remove(pkg);
        }
    }
    /**
     * Runs the full update check and returns a JSON array string of update items, or "[]" when
     * nothing qualifies. It starts the async VPN refresh and builds the request from the
     * InitialData app list. It merges the reply with ignore data and stored yalp entries,
     * republishes updateApkMap, and finally lets ReviseAppStatusHelper adjust app status. The
     * revise step runs even when no request was sent, in which case the raw response passed on is
     * null.
     */
    public static String requestUpdateData(Context context) {
        updateNativeVpnData(context);
        JSONArray jsonArrayResponse = new JSONArray();
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        GSUtil.removeMarketLocalApps(appInfos);
        String pkgs = null;
        String jsonStrResponse = null;
        // The buffer collects package names joined with "||", and count decides whether a
        // separator is needed. For example, after "pkgA" count is 1, so the next app appends
        // "||pkgB". appendVpnUpdateData receives and returns count, so its entries share the same
        // numbering.
        StringBuffer stringBuffer = new StringBuffer();
        JSONArray pkgInfos = new JSONArray();
        if (appInfos != null) {
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            GameAttributesHelper gameAttributesHelper = GameAttributesHelper.getInstance();
            gameAttributesHelper.init2(context);
            int count = 0;
            for (GaltenorAppInfo appInfo : appInfos) {
                boolean isVip = gameTypeHelper.isVipFlag128(appInfo.getAppPackageName(), context);
                boolean nativeVpnPkg = NativeVpnHelper.isNativeVpnPackage(appInfo.getAppPackageName());
                // Operator precedence makes the rule: (not a plugin AND (game type "1", "5" or
                // "7", OR loseObb(), OR a native VPN package)) OR isVip. A VIP app is therefore
                // chosen even when it is a plugin or has another game type.
                if (PluginUtil.getPluginIndex(appInfo.getAppPackageName()) == -1 && (TextUtils.equals(appInfo.getGameType(), "1")
                                || (TextUtils.equals(appInfo.getGameType(), "5"))
                                || (TextUtils.equals(appInfo.getGameType(), "7"))
                                || appInfo.loseObb()
                                || nativeVpnPkg
                        ) || isVip) {
                    Log.d("RequestBean", "requestUpdateData appInfo : " + appInfo);
                    // Non-VIP apps on the external install position are skipped unless the
                    // external config is enabled. VIP apps bypass this check.
                    if (!isVip) {
                        if (GamePluginUtils.isInstallPositionExternal(context, appInfo.getAppPackageName(), appInfo.getUid())) {
                            if (!GamePluginUtils.isConfigEnabled(context)) {
                                continue;
                            }
                        }
                    }
                    // A native VPN package is described by NativeVpnHelper instead of the common
                    // per-app JSON, so the loop continues before the generic entry is built. The
                    // external check below only applies to other apps: among them, an external app
                    // with the config enabled is still skipped when it has no installed APK.
                    if (nativeVpnPkg) {
                        count = NativeVpnHelper.appendVpnUpdateData(context, stringBuffer, count, pkgInfos);
                        continue;
                    } else if (GamePluginUtils.isInstallPositionExternal(context, appInfo.getAppPackageName(), appInfo.getUid()) && GamePluginUtils.isConfigEnabled(context)) {
                        if (!appInfo.haveApkInstalled()) {
                            continue;
                        }
                    }
                    // The lookup uses the package name against MainHelper.installedApps. A match
                    // skips the app before anything is added, so neither the buffer nor pkgInfos
                    // contain it.
                    if (MainHelper.installedApps.containsKey(appInfo.getAppPackageName())) {
                        //b64游戏 不付给服务器 更新
                        Log.d("RequestBean", "requestUpdateData b64 contain : " + appInfo);
                        continue;
                    }
                    stringBuffer.append((count > 0 ? "||" : "") + appInfo.getAppPackageName());
                    JSONObject pkgInfo = new JSONObject();
                    try {
                        pkgInfo.put("pkg", appInfo.getAppPackageName());
                        pkgInfo.put("ver", appInfo.getVersionCode());

                        AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, appInfo.getAppPackageName(), appInfo.getUid());
                        // A cpu value of -1 is sent as 0, so the server never receives -1. The md5
                        // and install position come from the same AppExtraBean.
                        int cpu = appExtraBean.getCpu();
                        if(cpu == -1) {
                            cpu = 0;
                        }
                        pkgInfo.put("cpu", cpu);
                        String md5 = appExtraBean.getBaseApkMd5(context);
                        pkgInfo.put("md5", md5);
                        pkgInfo.put("pos", appExtraBean.getInstallPosition());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The append and the count increment sit outside the try, so a JSONException
                    // still adds a partly filled pkgInfo. This keeps the "||" list and pkgInfos
                    // aligned one to one.
                    pkgInfos.put(pkgInfo);
                    count++;
                }
            }
            pkgs = stringBuffer.toString();
            if (!TextUtils.isEmpty(pkgs)) {
                LogUtil2.d("RequestBean", "requestUpdateData pkgs : " + pkgs);
                LogUtil2.d("RequestBean", "requestUpdateData pkgInfos : " + pkgInfos.toString());
                // Both endpoints receive the same package string and pkgInfos.
                // SplitApkHelper.isSplitEnabled only chooses which fetch is used.
                if (SplitApkHelper.isSplitEnabled) {
                    jsonStrResponse = GSUtil.fetchTouristPlayAppInfoUpdate(context, pkgs, pkgInfos, true);
                } else {
                    jsonStrResponse = GSUtil.fetchTouristPlayAppInfo(context, pkgs, pkgInfos, true);
                }
                try {
                    // The app list is read again for filtering and cleanup. Any exception from
                    // here to the catch below stops the merge, leaving updateApkMap and
                    // jsonArrayResponse as they were at that moment.
                    ArrayList<GaltenorAppInfo> exitApps = InitialData.getInstance(context).getAppInfos();
                    boolean yalpEnabled = AppConfig.isYalpEnabled(context);

                    Map<String, JSONObject> mapYalp = new HashMap<>();
                    // With yalp enabled, the stored update data is first rewritten to keep only
                    // entries whose packages are still installed. It is then read back and indexed
                    // by "pkg", and a later entry with the same package replaces an earlier one.
                    // When exitApps is null, clearExitYalpData returns "[]" and the stored list
                    // becomes empty.
                    if(yalpEnabled) {
                        //清理不存在的游戏
                        String result = clearExitYalpData(context, exitApps);
                        ResponseData.saveUpdateData(context, new JSONArray(result));
                        //yalp里面的非tourist更新数据
                        JSONArray jsonArrayYalp = ResponseData.getUpdateData(context);
                        if (jsonArrayYalp != null) {
                            for (int i = 0; i < jsonArrayYalp.length(); i++) {
                                JSONObject content = jsonArrayYalp.optJSONObject(i);
                                if (content != null) {
                                    String pkgName = content.optString("pkg");
                                    LogUtil2.d("RequestBean", "add exit map pkg:" + pkgName + " content:" + content.toString());
                                    mapYalp.put(pkgName, content);
                                }
                            }
                        }
                    }
                    JSONArray jsonArray = JsonUtil.filterUpdatedPkgs(jsonStrResponse, exitApps);
                    LogUtil2.d("RequestBean", "requestUpdateData jsonArray : " + jsonArray);

                    Map<String, JSONObject> mapApp = new LinkedHashMap<>();
                    if (jsonArray.length() > 0) {
                        // The published map is reset before this round, so only entries from the
                        // current reply remain. When the filtered reply is empty, the else branch
                        // clears it as well, and leftover yalp entries are not published in that
                        // case.
                        updateApkMap.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject content = jsonArray.optJSONObject(i);
                            LogUtil2.d("RequestBean", "requestUpdateData content : " + content);
                            if (content != null) {
                                String pkgName = content.optString("pkg");
                                String onLineVer = content.optString("ver");
                                int forceUpdate = content.optInt("forceUpdate");
                                LogUtil2.d("RequestBean", "requestUpdateData: pkg:" + pkgName);
                                // Ignore data is re-read for each item because an earlier
                                // iteration may have saved a changed copy. optInt gives 0 for a
                                // missing ignored "ver", which then compares as "0".
                                JSONObject updateIgnoreData = ResponseData.getUpdateIgnoreData(context);
                                JSONObject jsonObject = updateIgnoreData.optJSONObject(pkgName);
                                if (jsonObject != null) {
                                    int verIgnore = jsonObject.optInt("ver");
                                    // The comparison is done as strings. With an ignored ver of
                                    // 120 and an online "120", the item is dropped and its yalp
                                    // entry is discarded too, so the leftover loop cannot re-add
                                    // it. This drop happens only when yalp is enabled; otherwise
                                    // the item continues as usual. A different online version
                                    // removes the stale ignore entry (yalp enabled only), so the
                                    // update shows again.
                                    if (TextUtils.equals("" + verIgnore, onLineVer)) {
                                        if (yalpEnabled) {
                                            mapYalp.remove(pkgName);
                                            continue;
                                        }
                                    } else {
                                        if (yalpEnabled) {
                                            updateIgnoreData.remove(pkgName);
                                            ResponseData.saveUpdateIgnoreData(context, updateIgnoreData);
                                        }
                                    }
                                }
                                if (yalpEnabled) {
                                    if (mapYalp.containsKey(pkgName)) {
                                        // A stored yalp item can replace the server item only when
                                        // the update is not forced (forceUpdate is neither 1 nor
                                        // 2) and the yalp item has a non-zero appId.
                                        if (forceUpdate != 1 && forceUpdate != 2) {
                                            LogUtil2.d("RequestBean", "requestUpdateData: contain pkg:" + pkgName);
                                            JSONObject yalpItem = mapYalp.get(pkgName);
                                            int appId = yalpItem.optInt("appId");
                                            LogUtil2.d("RequestBean", "requestUpdateData: appID:" + appId);
                                            if (appId != 0) {
                                                LogUtil2.d("RequestBean", "1 requestUpdateData: appID:" + appId);
                                                String ver_exit = yalpItem.optString("ver");
                                                if (onLineVer != null && ver_exit != null) {
                                                    int ver_by_server = 0;
                                                    int ver_by_yalp = 0;
                                                    // Parsing the yalp version first matters: if
                                                    // ver_exit is "abc", parseInt throws before the
                                                    // server version is parsed, both stay 0, 0 < 0 is
                                                    // false, and the server item is used. With server
                                                    // "100" and yalp "105", 100 < 105, so the yalp item
                                                    // is published and removed from mapYalp.
                                                    try {
                                                        ver_by_yalp = Integer.parseInt(ver_exit);
                                                        ver_by_server = Integer.parseInt(onLineVer);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    LogUtil2.d("RequestBean", "requestUpdateData: ver_by_server:" + ver_by_server + " ver_exit:" + ver_by_yalp);
                                                    if (ver_by_server < ver_by_yalp) {
                                                        jsonArrayResponse.put(yalpItem);
                                                        mapApp.put(pkgName, yalpItem);
                                                        // updateApkMap is rebuilt from mapApp on every
                                                        // addition, so observers see the entries in reply
                                                        // order. Each rebuild posts twice, once for clear
                                                        // and once for putAll.
                                                        updateApkMap.clear();
                                                        updateApkMap.putAll(mapApp);
                                                        LogUtil2.d("RequestBean", "1 requestUpdateData: ver_by_server:" + ver_by_server + " ver_exit:" + ver_by_yalp + " jsonObject:" + yalpItem);
                                                        mapYalp.remove(pkgName);
                                                        continue;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Converts a server reply item into the returned format: "length"
                                // becomes "size", "url" becomes "addr", and "vn" is prefixed to
                                // make "desc". "area" is copied with opt, so any JSON type passes
                                // through, and a missing area leaves the key out because putting
                                // null removes it.
                                JSONObject updateItem = new JSONObject();
                                updateItem.put("pkg", pkgName);
                                updateItem.put("ver", content.optString("ver"));
                                updateItem.put("size", content.optString("length"));
                                updateItem.put("desc", "最新版本" + content.optString("vn"));
                                updateItem.put("addr", content.optString("url"));
                                updateItem.put("online", content.optInt("online"));
                                updateItem.put("forceUpdate", content.optInt("forceUpdate"));
                                updateItem.put("md5", content.optString("md5"));
                                updateItem.put("area", content.opt("area"));
                                // Removing the package from mapYalp here keeps the leftover loop
                                // below from adding a second item for a package the server already
                                // covered.
                                if (yalpEnabled) {
                                    mapYalp.remove(pkgName);
                                }
                                jsonArrayResponse.put(updateItem);
                                mapApp.put(pkgName, updateItem);
                                updateApkMap.clear();
                                updateApkMap.putAll(mapApp);
                            }
                        }
                        // Yalp entries that the server reply never mentioned are appended after
                        // the server items, but only those with a non-zero appId. Entries with
                        // appId 0 stay unpublished.
                        if (yalpEnabled) {
                            for (Map.Entry<String, JSONObject> entry : mapYalp.entrySet()) {
                                int appId = entry.getValue().optInt("appId");
                                if (appId != 0) {
                                    LogUtil2.d("RequestBean", "requestUpdateData: add other jsonObject:" + entry.getValue());
                                    jsonArrayResponse.put(entry.getValue());
                                    mapApp.put(entry.getKey(), entry.getValue());
                                    updateApkMap.clear();
                                    updateApkMap.putAll(mapApp);
                                }
                            }
                        }
                    } else {
                        updateApkMap.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        Log.d("RequestBean", "requestUpdateData result : " + jsonArrayResponse);
        try {
            // Exceptions from either revise call are only logged, so the already built result is
            // still returned.
            ReviseAppStatusHelper.reviseDownloadInfo(context, jsonStrResponse);
            ReviseAppStatusHelper.reviseOnRequestUpdate(context, appInfos, jsonArrayResponse);
        } catch (Exception e) {
            Log.d("RequestBean", "failed in requestUpdateData : " + e.getMessage());
        }

        return jsonArrayResponse.toString();
    }

    /**
     * Returns the stored yalp update list, as a JSON array string, reduced to entries whose
     * package is in exitApps. Entries with a non-zero appId are looked up in the download DB by
     * appId, and only packages found there go into mapYalpDb, which SmtServService.clearUpdateMap
     * may trim further. The second pass keeps a non-zero-appId entry only when it is still in
     * mapYalpDb and installed, and keeps an appId-0 entry only when it is installed.
     */
    private static String clearExitYalpData(Context context, ArrayList<GaltenorAppInfo> exitApps) {
        JSONArray jsonArrayYalp = ResponseData.getUpdateData(context);
        Map<String, YAppInfo> mapYalpDb = new HashMap<>();
        Map<String, JSONObject> mapYalpJson = new HashMap<>();
        JSONArray jsonArrayResult = new JSONArray();

        if (exitApps != null) {
            if (jsonArrayYalp != null && jsonArrayYalp.length() > 0) {
                for (int i = 0; i < jsonArrayYalp.length(); i++) {
                    JSONObject content = jsonArrayYalp.optJSONObject(i);
                    // A missing or non-numeric "appId" reads as 0 through optInt, so such entries
                    // follow the appId 0 path in both passes.
                    int appId = content.optInt("appId");
                    String pkgName = content.optString("pkg");
                    if(appId != 0) {//只取yalp中TouristPlay 的
                        YAppInfo yappLocal = DownloadDbQuery.getInstance().query(context, "appId", String.valueOf(appId));
                        if (yappLocal != null) {//本地yapp表中根据appid找到对应的app
                            mapYalpDb.put(pkgName, yappLocal);
                        } else {
                            mapYalpJson.put(pkgName, content);
                        }
                    }
                }
            }
            Map<String, GaltenorAppInfo> exitAppMap = new HashMap<>();
            for (GaltenorAppInfo app : exitApps) {
                exitAppMap.put(app.getAppPackageName(), app);
            }
            ///yalp更新应用表里有本地没有的包名，则移除yalp
            SmtServService.clearUpdateMap(context, mapYalpDb);

            if (jsonArrayYalp != null && jsonArrayYalp.length() > 0) {
                for (int i = 0; i < jsonArrayYalp.length(); i++) {
                    JSONObject content = jsonArrayYalp.optJSONObject(i);
                    int appId = content.optInt("appId");
                    String pkgName = content.optString("pkg");

                    // Example: stored entries a(appId 5, found in the DB, installed), b(appId 7,
                    // not found in the DB) and c(appId 0, installed) produce [a, c]. b falls to
                    // the else branch, where its non-zero appId excludes it.
                    if (mapYalpDb.containsKey(pkgName)
                            && appId != 0) {//只取yalp中TouristPlay 的
                        if (exitAppMap.containsKey(pkgName)){
                            jsonArrayResult.put(content);
                        }
                    } else {
                        if (exitAppMap.containsKey(pkgName) && appId == 0) {
                            jsonArrayResult.put(content);
                        }
                    }
                }
            }
        }
        LogUtil2.d("RequestBean", "clearExitYalpData: result:" + jsonArrayResult.toString());
        return jsonArrayResult.toString();
    }

    /**
     * 向服务器查询应用的来源等信息。
     */
    public static void checkAppFromServer(Context context, List<GaltenorAppInfo> appList) {
        // Same as checkAppFrom with isUpdateToDb true, so changed apps are compared against their
        // stored rows and written to the repository.
        checkAppFrom(context, appList, true);
    }

    /**
     * Returns early without a network connection, for an empty list, or when every app is a
     * plugin. Each request entry carries "pkgname" and "vc". The same map serves as the lookup for
     * matching reply items to the apps passed in. The whole reply is processed synchronously, and
     * any parse failure is caught and logged, leaving nothing written.
     */
    public static void checkAppFrom(Context context, List<GaltenorAppInfo> appList, boolean isUpdateToDb) {
        GameUtil.getIntance();
        if (!GameUtil.isNetworkConnected(context)) {
            Log.d("RequestBean", "checkCpuInfo: network connected error");
            return;
        }
        if (ListUtil.isEmpty(appList)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        Map<String, GaltenorAppInfo> apps = new HashMap<>();
        for (GaltenorAppInfo appinfo : appList) {
            if (PluginUtil.getPluginIndex(appinfo.getAppPackageName()) != -1) {
                continue;
            }
            JSONObject pkg = new JSONObject();
            try {
                pkg.put("pkgname", appinfo.getAppPackageName());
                pkg.put("vc", appinfo.getVersionCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(pkg);
            apps.put(appinfo.getAppPackageName(), appinfo);
        }
        if (jsonArray.length() <= 0) {
            return;
        }
        String response = GSUtil.checkAppWhiteList(context, jsonArray);

        try {
            LogUtil2.d("RequestBean", "checkAppFrom: " + response);
            JSONObject jsonObject = new JSONObject(response);

            JSONArray dataArray = jsonObject.optJSONArray("data");
            LogUtil2.d("RequestBean", "checkAppFrom: " + dataArray);
            if (dataArray != null && dataArray.length() > 0) {
                List<GaltenorAppInfo> infos = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject content = dataArray.optJSONObject(i);
                    LogUtil2.d("RequestBean", "checkAppFrom: " + content);
                    if (content != null) {
                        String pkg = content.optString("pkg");
                        int apkFrom = content.optInt("apkfrom");
                        // A missing "app_type" defaults to -1, while the other integer fields
                        // default to 0. buttonStatus and buttonText are not part of the change
                        // check; they are written only when another field differs.
                        int appType = content.optInt("app_type",-1);
                        int isWhite = content.optInt("is_white");
                        int isShowload = content.optInt("isshowload");
                        int button_status = content.optInt("buttonStatus");
                        String buttonText = content.optString("buttonText");
                        String datafinder_game_id = content.optString("datafinder_game_id");
                        String version_updatetime = content.optString("version_updatetime");
                        int apk_update_version = content.optInt("apk_update_version");
                        GaltenorAppInfo info = apps.get(pkg);
                        if(info != null) {
                            // First updates the caller's in-memory object. An empty datafinder id
                            // or update time never overwrites the existing value, and serverVc
                            // changes only for a positive apk_update_version. For example,
                            // apk_update_version 0 leaves serverVc alone even if it differs.
                            if (info.getAppOrGame() != appType
                                    || info.apkFrom != apkFrom
                                    || info.isWhite != isWhite
                                    || info.downloadButtonVisible != isShowload
                                    || !TextUtils.isEmpty(datafinder_game_id) && !datafinder_game_id.equals(info.datafinder_game_id)
                                    || !TextUtils.isEmpty(version_updatetime) && !version_updatetime.equals(info.appUpdateTime)
                                    || ((apk_update_version > 0) && (info.serverVc != apk_update_version))
                                    ) {
                                info.apkFrom = apkFrom;
                                info.setAppOrGame(appType);
                                info.isWhite = isWhite;
                                info.downloadButtonVisible = isShowload;
                                info.buttonStatus = button_status;
                                info.buttonText = buttonText;
                                if (!TextUtils.isEmpty(datafinder_game_id) && !datafinder_game_id.equals(info.datafinder_game_id)) {
                                    info.datafinder_game_id = datafinder_game_id;
                                }
                                if ((apk_update_version > 0) && (info.serverVc != apk_update_version)) {
                                    info.serverVc = apk_update_version;
                                }
                                if (!TextUtils.isEmpty(version_updatetime) && !version_updatetime.equals(info.appUpdateTime)) {
                                    info.appUpdateTime = version_updatetime;
                                }
                            }
                        }
                        // With isUpdateToDb, the object is swapped for the repository copy, and
                        // the same comparison decides whether it joins the batch. Otherwise the
                        // in-memory object just updated is checked again.
                        if(isUpdateToDb) {
                            info = AppRepository.getInstance(context).getAppByPackage(pkg);
                        }
                        if (info != null) {
                            if (info.getAppOrGame() != appType
                                    || info.apkFrom != apkFrom
                                    || info.isWhite != isWhite
                                    || info.downloadButtonVisible != isShowload
                                    || !TextUtils.isEmpty(datafinder_game_id) && !datafinder_game_id.equals(info.datafinder_game_id)
                                    || !TextUtils.isEmpty(version_updatetime) && !version_updatetime.equals(info.appUpdateTime)
                                    || ((apk_update_version > 0) && (info.serverVc != apk_update_version))
                                    ) {
                                info.apkFrom = apkFrom;
                                info.setAppOrGame(appType);
                                info.isWhite = isWhite;
                                info.downloadButtonVisible = isShowload;
                                info.buttonStatus = button_status;
                                info.buttonText = buttonText;
                                if (!TextUtils.isEmpty(datafinder_game_id) && !datafinder_game_id.equals(info.datafinder_game_id)) {
                                    info.datafinder_game_id = datafinder_game_id;
                                }
                                if ((apk_update_version > 0) && (info.serverVc != apk_update_version)) {
                                    info.serverVc = apk_update_version;
                                }
                                if (!TextUtils.isEmpty(version_updatetime) && !version_updatetime.equals(info.appUpdateTime)) {
                                    info.appUpdateTime = version_updatetime;
                                }

                                infos.add(info);
                            }
                        }
                    }
                }
                // Every changed app is written in one insertApps call, and nothing is written when
                // no field changed.
                if (infos.size() > 0) {//更新需要数据库和桌面展示同步的字段
                    AppRepository.getInstance(context).insertApps(infos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides, for one package in appList, whether the CPU check applies. It uses the first entry
     * with that package. The answer is false when the package is absent, is a plugin, or has a
     * game type other than "1", "5" or "7" without loseObb(). Otherwise it is true unless the app
     * sits on the external position while the config is disabled. This is the requestUpdateData
     * selection without the VIP and VPN cases.
     */
    public static boolean isNeedCheckCpu(Context context, String pkgName, List<GaltenorAppInfo> appList) {
        if (ListUtil.isEmpty(appList)) {
            return false;
        }
        GaltenorAppInfo targetAppInfo = null;
        for (GaltenorAppInfo appinfo : appList) {
            if (TextUtils.equals(pkgName, appinfo.getAppPackageName())) {
                targetAppInfo = appinfo;
                break;
            }
        }
        if (targetAppInfo == null) return false;
        if (PluginUtil.getPluginIndex(targetAppInfo.getAppPackageName()) != -1) {
            return false;
        }
        if ((TextUtils.equals(targetAppInfo.getGameType(), "1")
                || (TextUtils.equals(targetAppInfo.getGameType(), "5"))
                || (TextUtils.equals(targetAppInfo.getGameType(), "7"))
                || targetAppInfo.loseObb()
        )) {
            Log.d("RequestBean", "isNeedCheckCpu: " + targetAppInfo);
            return !GamePluginUtils.isInstallPositionExternal(context, targetAppInfo.getAppPackageName(), targetAppInfo.getUid())
                    || GamePluginUtils.isConfigEnabled(context);
        } else {
            return false;
        }
    }

    /**
     * jsonarray转PermissionBean集合
     */
    public static List<PermissionBean> parsePermissions(JSONArray permissionArr) {
        // Maps each array object's "tag" to key and "name" to name, using "" for missing fields.
        // Non-object elements are skipped, and a null or empty array yields an empty list, never
        // null.
        List<PermissionBean> permissionList = new ArrayList<>();
        if (permissionArr != null && permissionArr.length() > 0) {
            for (int i = 0; i < permissionArr.length(); i++) {
                JSONObject permissionItemObj = permissionArr.optJSONObject(i);
                if (permissionItemObj != null) {
                    PermissionBean permission = new PermissionBean();
                    permission.key = permissionItemObj.optString("tag");
                    permission.name = permissionItemObj.optString("name");
                    permissionList.add(permission);
                }
            }
        }
        return permissionList;
    }

    /**
     * URLEncoder applies form encoding, which turns spaces into "+". These are rewritten to %20,
     * so "ab c" becomes "ab%20c". A literal "+" in the input is already "%2B" after encoding, so
     * the rewrite leaves it alone.
     */
    public static String urlEncode(String str) {
        String result = null;
        try {
            result = URLEncoder.encode(str, "UTF-8");
            result = result.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Builds the OBB update map keyed by package, in reply order. The request lists
     * "pkg-versionCode" pairs joined by "||", for example "a.b-12||c.d-7". With yalp enabled, the
     * server reply is merged with the previously saved OBB list before it is saved as the new base
     * and filtered into updates.
     */
    public static Map<String, JSONObject> requestUpdateDataObb(Context context) {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        int count = 0;
        StringBuffer stringBuffer = new StringBuffer();
        if (appInfos != null) {
            for (GaltenorAppInfo appInfo : appInfos) {
                if (GSUtil.getVersionCode(context, appInfo.getPath()) == 0) {
                    continue;
                }
                // An app is skipped if its APK version code reads 0. Otherwise it is kept if its
                // game type is "5", or if its type is "1" and it is not a plugin. So a type "5"
                // plugin is kept, but a type "1" plugin is not.
                if ((PluginUtil.getPluginIndex(appInfo.getAppPackageName()) != -1 || !TextUtils.equals(appInfo.getGameType(), "1")) && !TextUtils.equals(appInfo.getGameType(), "5")) {
                    continue;
                }
                Log.d("RequestBean", "requestUpdateDataObb: " + appInfo);
                stringBuffer.append((count > 0 ? "||" : "") + appInfo.getAppPackageName() + "-" + appInfo.getVersionCode());
                count++;
            }
            String pkgs = stringBuffer.toString();
            if (!TextUtils.isEmpty(pkgs)) {
                LogUtil2.d("RequestBean", "requestUpdateDataObb: " + pkgs);
                String obbInfoListStr = GSUtil.getObbInfo(context, pkgs);
                SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "request_update_data");
                boolean yalpEnabled = AppConfig.isYalpEnabled(context);

                if(yalpEnabled) {
                    // Both sides are turned into package-keyed maps. When the merge returns null,
                    // for example when nothing was saved before, the server string is used
                    // unchanged.
                    String obbInfoListStrSave = sharedPrefsHelper.getString("request_obb_update_data", "");
                    Map<String, JSONObject> mapYalpNoCompareObb = new HashMap<>();
                    if(!StringUtils.isEmpty(obbInfoListStrSave)) {
                        mapYalpNoCompareObb = JsonUtil.parseNoCompareObbs(obbInfoListStrSave, context);
                    }

                    //yalp与服务器数据合并
                    Map<String, JSONObject> mapServerResult = new HashMap<>();
                    if(!StringUtils.isEmpty(obbInfoListStr)) {
                        mapServerResult = JsonUtil.parseObbInfoMap(obbInfoListStr, context);
                    }
                    String yalpServerObbInfo = mergeYalpAndServer(mapYalpNoCompareObb, mapServerResult);

                    if(!StringUtils.isEmpty(yalpServerObbInfo)) {
                        LogUtil2.d("RequestBean", "requestUpdateDataObb: obbInfoListStr" + yalpServerObbInfo);
                        obbInfoListStr = yalpServerObbInfo;
                    }
                }

                //最终服务器版本+yalp版本下载url保存
                sharedPrefsHelper.putString("request_obb_update_data", obbInfoListStr);
                try {
                    LogUtil2.d("RequestBean", "requestUpdateDataObb: " + obbInfoListStr);
                    JSONArray jsonArray = JsonUtil.filterObbUpdates(obbInfoListStr, context);
                    LogUtil2.d("RequestBean", "requestUpdateDataObb: " + jsonArray);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject content = jsonArray.optJSONObject(i);
                            LogUtil2.d("RequestBean", "requestUpdateDataObb: " + content);
                            if (content != null) {
                                String pkgName = content.optString("pkg");
                                map.put(pkgName, content);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Chooses how to combine the two maps. It returns null when there is no yalp data, whether or
     * not the server has any, which tells the caller to keep the server string. It wraps the yalp
     * map alone when the server map is empty, and otherwise merges both with addYalpAndServer.
     */
    public static String mergeYalpAndServer(Map<String, JSONObject> mapYalp, Map<String, JSONObject> mapServer) {
        String result = null;
        if(mapYalp.size() == 0 && mapServer.size() == 0) {
            LogUtil2.d("RequestBean", "mergeYalpAndServer: 0");
            return null;
        } else if(mapYalp.size() == 0 && mapServer.size() > 0) {
            LogUtil2.d("RequestBean", "mergeYalpAndServer: 1");
            return null;
        } else if(mapYalp.size() > 0 && mapServer.size() == 0) {
            result = mapToObbInfo(mapYalp);
            LogUtil2.d("RequestBean", "mergeYalpAndServer: 2 result:"+result);
            return result;
        } else if(mapYalp.size() > 0 && mapServer.size() > 0) {
             result = addYalpAndServer(mapYalp, mapServer);
            LogUtil2.d("RequestBean", "mergeYalpAndServer: 3 result:"+result);
            return result;
        }
        return result;
    }

    /**
     * Starts from all yalp entries and then adds or replaces them with server entries. A package
     * only on the server is added. When both have it, a higher yalp "ver" keeps yalp. Equal
     * non-zero versions fall back to comparing OBB versions. Any other case, such as a higher
     * server version or both being 0, takes the server entry. A non-numeric ver or obbver makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public static String addYalpAndServer(Map<String, JSONObject> mapYalp, Map<String, JSONObject> mapServer) {
        Map<String, JSONObject> map = new HashMap<>();
        //yalp添加
        for(Map.Entry<String, JSONObject> entry : mapYalp.entrySet()) {
            LogUtil2.d("RequestBean", "addYalpAndServer: add yalp key:"+entry.getKey()+" value:"+entry.getValue().toString());
            map.put(entry.getKey(), entry.getValue());
        }
        //对服务器数据添加或者更新
        for(Map.Entry<String, JSONObject> entry : mapServer.entrySet()) {
            if(map.containsKey(entry.getKey())) {
                LogUtil2.d("RequestBean", "addYalpAndServer: add yalp continue key:"+entry.getKey()+" value:"+entry.getValue().toString());
                JSONObject yalp = map.get(entry.getKey());
                JSONObject server = entry.getValue();
                //obb
                JSONObject yalpMainObb = yalp.optJSONObject("main");
                JSONObject yalpPathObb = yalp.optJSONObject("patch");
                String yalpVer = yalp.optString("ver");
                JSONObject serverMainObb = server.optJSONObject("main");
                JSONObject serverPathObb = server.optJSONObject("patch");
                String serverVer = server.optString("ver");
                int ver_yalp = 0;
                if(!StringUtils.isEmpty(yalpVer)) {
                    ver_yalp = Integer.parseInt(yalpVer);
                }
                int ver_server = 0;
                if(!StringUtils.isEmpty(serverVer)) {
                    ver_server = Integer.parseInt(serverVer);
                }
                if(ver_yalp > ver_server) {
                    LogUtil2.d("RequestBean", "0 addYalpAndServer: add server key:"+entry.getKey()+" server value:"+entry.getValue().toString()+" yalp value:"+yalp);
                    // 不变，依然用yalp的数据
                } else {
                    // Example: both at version 10, yalp main obbver 3 and server main 2 means
                    // isObbOutdated is true, so yalp stays. If all OBB versions match, the server
                    // entry replaces it.
                    if(ver_yalp != 0 && ver_server != 0 && ver_yalp == ver_server) {
                        //判断obb的版本号
                        int mainObbYalp = 0;
                        if(yalpMainObb != null) {
                            String mainObbYalpVer = yalpMainObb.optString("obbver");
                            if(!StringUtils.isEmpty(mainObbYalpVer)) {
                                mainObbYalp = Integer.parseInt(mainObbYalpVer);
                            }
                        }
                        int patchObbYalp = 0;
                        if(yalpPathObb != null) {
                            String patchObbYalpVer = yalpPathObb.optString("obbver");
                            if(!StringUtils.isEmpty(patchObbYalpVer)) {
                                patchObbYalp = Integer.parseInt(patchObbYalpVer);
                            }
                        }
                        int mainObbServer = 0;
                        if(serverMainObb != null) {
                            String mainObbServerVer = serverMainObb.optString("obbver");
                            if(!StringUtils.isEmpty(mainObbServerVer)) {
                                mainObbServer = Integer.parseInt(mainObbServerVer);
                            }
                        }
                        int patchObbServer = 0;
                        if(serverPathObb != null) {
                            String patchObbServerVer = serverPathObb.optString("obbver");
                            if(!StringUtils.isEmpty(patchObbServerVer)) {
                                patchObbServer = Integer.parseInt(patchObbServerVer);
                            }
                        }

                        if(isObbOutdated(mainObbYalp, patchObbYalp, mainObbServer, patchObbServer)) {
                            LogUtil2.d("RequestBean", "1 addYalpAndServer: add server key:"+entry.getKey()+" server value:"+entry.getValue().toString()+" yalp value:"+yalp);
                            //不变，依然用yalp的数据
                        } else {//server数据最新
                            LogUtil2.d("RequestBean", "2 addYalpAndServer: add server key:"+entry.getKey()+" server value:"+entry.getValue().toString()+" yalp value:"+yalp);
                            // The result is a HashMap, so remove followed by put does not set a
                            // position. The "pkgs" array built below follows HashMap iteration
                            // order, not the order of either input.
                            map.remove(entry.getKey());
                            map.put(entry.getKey(), entry.getValue());
                        }
                    } else {
                        if(ver_server > ver_yalp) {//server数据最新
                            LogUtil2.d("RequestBean", "3 addYalpAndServer: add server key:"+entry.getKey()+" server value:"+entry.getValue().toString()+" yalp value:"+yalp);
                            map.remove(entry.getKey());
                            map.put(entry.getKey(), entry.getValue());
                        } else {//都为0，应该不存在这种情况
                            LogUtil2.d("RequestBean", "4 addYalpAndServer: add server key:"+entry.getKey()+" server value:"+entry.getValue().toString()+" yalp value:"+yalp);
                            map.remove(entry.getKey());
                            map.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            } else {
                LogUtil2.d("RequestBean", "5 addYalpAndServer: add server key:"+entry.getKey()+" value:"+entry.getValue().toString());
                map.put(entry.getKey(), entry.getValue());
            }
        }
        // An empty merge map or a JSONException leaves result null. Otherwise the output is
        // {"pkgs":[...]} with one element per package.
        JSONObject jsonObject = new JSONObject();
        String result = null;
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        for(Map.Entry<String, JSONObject> entry : map.entrySet()) {
            try {
                jsonArray.put(i, entry.getValue());
                LogUtil2.d("RequestBean", "addYalpAndServer: add content:"+entry.getValue().toString());
                i++;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil2.d("RequestBean", "addYalpAndServer: json fail:"+e);
            }
        }
        try {
            if(jsonArray.length() > 0) {
                jsonObject.put("pkgs", jsonArray);
                result = jsonObject.toString();
                LogUtil2.d("RequestBean", "addYalpAndServer: result:"+result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil2.d("RequestBean", "addYalpAndServer: add json fail:"+e);
        }
        return result;
    }

    /**
     * Wraps the map's values into {"pkgs":[...]} in the map's iteration order. An empty map yields
     * an object with an empty array, and a JSONException yields null.
     */
    public static String mapToObbInfo(Map<String, JSONObject> mapObb) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            int i = 0;
            for(Map.Entry<String, JSONObject> entry : mapObb.entrySet()) {
                jsonArray.put(i, entry.getValue());
                i++;
            }
            jsonObject.put("pkgs", jsonArray);
            result = jsonObject.toString();
            LogUtil2.d("RequestBean", "mapToObbInfo: result:"+result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Adds the OBB data of one downloaded app, found by appId, to the saved OBB list. This happens
     * only when an installed app passes the same filter as requestUpdateDataObb, has the same
     * package, and appId is non-zero. The returned map holds every entry of the saved list, not
     * just this app. It is empty when the record is missing, appId is 0, or nothing was saved.
     */
    public static Map<String, JSONObject> addUpdateDataObbByYalp(Context context, int appId) {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        YAppInfo yappLocal = DownloadDbQuery.getInstance().query(context, "appId", String.valueOf(appId));

        //根据yalp都appId 去本地查找对应包名都游戏
        boolean isExitApp = false;
        if (appInfos != null && yappLocal != null) {
            for (GaltenorAppInfo appInfo : appInfos) {
                if (GSUtil.getVersionCode(context, appInfo.getPath()) == 0) {
                    continue;
                }
                if ((PluginUtil.getPluginIndex(appInfo.getAppPackageName()) != -1 || !TextUtils.equals(appInfo.getGameType(), "1")) && !TextUtils.equals(appInfo.getGameType(), "5")) {
                    continue;
                }
                LogUtil2.d("RequestBean", "addUpdateDataObbByYalp: " + appInfo);
                String pkg = appInfo.getAppPackageName();
                if (pkg.equals(yappLocal.pkgName)) {
                    if (appId != 0) {
                        LogUtil2.d("RequestBean", "addUpdateDataObbByYalp: exit yalp appinfo:" + appInfo);
                        isExitApp = true;
                        break;
                    }
                }
            }
        }

        // Saving is attempted only when hasMainObbUrl() or hasPatchObbUrl() is false, matching the
        // sections createObbItemJson will fill.
        if (yappLocal != null && (!yappLocal.hasMainObbUrl() || !yappLocal.hasPatchObbUrl())) {

            if (isExitApp) {//本地有相同包名的游戏
                ProxyDelayService.logLong("RequestBean", "addUpdateDataObbByYalp: yapp:" + yappLocal);
                String obbInfo = saveObbInfo(context, yappLocal);
                if (!StringUtils.isEmpty(obbInfo)) {
                    LogUtil2.d("RequestBean", "addUpdateDataObbByYalp obbInfo: " + obbInfo);
                    try {
                        LogUtil2.d("RequestBean", "addUpdateDataObbByYalp: " + obbInfo);
                        JSONObject jsonObject = new JSONObject(obbInfo);
                        JSONArray jsonArray = jsonObject.optJSONArray("pkgs");
                        if (jsonArray != null) {
                            LogUtil2.d("RequestBean", "addUpdateDataObbByYalp: " + jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonItem = jsonArray.optJSONObject(i);
                                LogUtil2.d("RequestBean", "addUpdateDataObbByYalp: " + jsonItem);
                                if (jsonItem != null) {
                                    String pkgName = jsonItem.optString("pkg");
                                    map.put(pkgName, jsonItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }
        return map;
    }

    /**
     * Removes the package's entries from the saved OBB list and returns the remaining entries
     * keyed by package. It returns an empty map when nothing was stored, no "pkgs" array exists,
     * or parsing fails.
     */
    public static Map<String, JSONObject> deleteUpdateDataObbByYalp(Context context, String pkg) {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        String obbInfo = deleteObbInfoYalp(context, pkg);
        if (!StringUtils.isEmpty(obbInfo)) {
            LogUtil2.d("RequestBean", "deleteUpdateDataObbByYalp obbInfo: " + obbInfo);
            try {
                LogUtil2.d("RequestBean", "deleteUpdateDataObbByYalp: " + obbInfo);
                JSONObject jsonObject = new JSONObject(obbInfo);
                JSONArray jsonArray = jsonObject.optJSONArray("pkgs");
                LogUtil2.d("RequestBean", "deleteUpdateDataObbByYalp: " + jsonArray);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.optJSONObject(i);
                        LogUtil2.d("RequestBean", "deleteUpdateDataObbByYalp: " + jsonItem);
                        if (jsonItem != null) {
                            String pkgName = jsonItem.optString("pkg");
                            map.put(pkgName, jsonItem);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Rewrites the saved OBB list without entries that match pkg and carry a non-zero appId.
     * Entries for the same package with appId 0 are kept. The rebuild goes through a HashMap, so
     * entries sharing a package collapse to the last one and the order becomes unspecified. Other
     * top-level keys survive because only "pkgs" is replaced on a fresh parse of the stored
     * string. Nothing is written when no "pkgs" array exists.
     */
    public static String deleteObbInfoYalp(Context context, String pkg) {
        Map<String, JSONObject> map = new HashMap<>();
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "request_update_data");
        String objInfo = sharedPrefsHelper.getString("request_obb_update_data", "");
        String result = null;
        if (!StringUtils.isEmpty(objInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(objInfo);
                JSONArray jsonArray = jsonObject.optJSONArray("pkgs");
                JSONObject jsonObjectTmp = new JSONObject(objInfo);

                JSONArray jsonArrayResult = new JSONArray();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        if (jsonItem != null) {
                            String pkgName = jsonItem.optString("pkg");
                            if (pkg.equals(pkgName) && hasAppId(jsonItem)) {
                                LogUtil2.d("RequestBean", "deleteObbInfoYalp: ylap continue info obb jsonObject_item:" + jsonItem.toString());
                            } else {
                                LogUtil2.d("RequestBean", "deleteObbInfoYalp: ylap add info obb jsonObject_item:" + jsonItem.toString());
                                map.put(pkgName, jsonItem);
                            }

                        }
                    }

                    if (map.size() > 0) {
                        int j = 0;
                        for (Map.Entry<String, JSONObject> entry : map.entrySet()) {
                            JSONObject jsonObjectMap = entry.getValue();
                            jsonArrayResult.put(j, jsonObjectMap);
                            LogUtil2.d("RequestBean", "deleteObbInfoYalp: ylap info new obb jsonObject_item:" + jsonObjectMap.toString());
                            j++;
                        }
                    }

                    jsonObjectTmp.put("pkgs", jsonArrayResult);
                    result = jsonObjectTmp.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil2.d("RequestBean", "deleteObbInfoYalp: json fial e:" + e);
            }
        }
        // When no entry remains, the stored list is saved with an empty "pkgs" array.
        if (result != null) {
            sharedPrefsHelper.putString("request_obb_update_data", result);
        }
        LogUtil2.d("RequestBean", "deleteObbInfoYalp:  ylap info save result:" + result);
        return result;
    }

    /**
     * A missing or non-numeric "appId" reads as 0 through optInt, so such an entry counts as
     * having none.
     */
    private static boolean hasAppId(JSONObject object) {
        int appId = object.optInt("appId");
        return appId != 0;
    }
    /**
     * Inserts or replaces the OBB entry for info's package in the saved list, writes it back, and
     * returns the new string, or null if nothing was written. mapYalpDb marks whether the package
     * still needs placing: a matching element is replaced in its original slot and unmarks it. For
     * example, stored [a, b] with info b gives [a, b'], and with info c gives [a, b, c].
     */
    private static String saveObbInfo(Context context, YAppInfo info) {
        String result = null;

        Map<String, YAppInfo> mapYalpDb = new HashMap<String, YAppInfo>();
        mapYalpDb.put(info.pkgName, info);


        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "request_update_data");
        String objInfo = sharedPrefsHelper.getString("request_obb_update_data", "");
        if (!StringUtils.isEmpty(objInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(objInfo);
                JSONArray jsonArray = jsonObject.optJSONArray("pkgs");
                JSONObject jsonObjectTmp = new JSONObject(objInfo);

                JSONArray jsonArrayResult = new JSONArray();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws for a non-object element. The catch then skips the
                        // whole rewrite, so result stays null and the stored string is left
                        // unchanged.
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        JSONObject obbItem = new JSONObject();
                        JSONObject jsonObjectMain = new JSONObject();
                        JSONObject jsonObjectPath = new JSONObject();
                        if (jsonItem != null) {
                            String pkg = jsonItem.optString("pkg");

                            if(info != null && info.pkgName.equals(pkg)
                                    && (!info.hasMainObbUrl() || !info.hasPatchObbUrl())) {
                                createObbItemJson(info, obbItem, jsonObjectMain, jsonObjectPath);
                                mapYalpDb.remove(pkg);
                                jsonArrayResult.put(i, obbItem);//replace old info
                                LogUtil2.d("RequestBean", "saveObbInfo: ylap info obb jsonObject_item:"+obbItem.toString());
                            } else {
                                jsonArrayResult.put(i, jsonItem);
                            }
                        }
                    }

                    // Every index from 0 to length minus 1 was filled above, so using the original
                    // length appends the new entry right after them.
                    int index = jsonArray.length();
                    if (mapYalpDb.size() > 0) {
                        JSONObject obbItem = new JSONObject();
                        JSONObject jsonObjectMain = new JSONObject();
                        JSONObject jsonObjectPath = new JSONObject();

                        createObbItemJson(info, obbItem, jsonObjectMain, jsonObjectPath);
                        //放入 json 数组中
                        jsonArrayResult.put(index, obbItem);
                        LogUtil2.d("RequestBean", "saveObbInfo: ylap info other obb jsonObject_item:"+obbItem.toString());
                    }

                    // A stored string without a "pkgs" array never reaches here, so result stays
                    // null and nothing is written.
                    if (jsonArrayResult.length() > 0) {
                        jsonObjectTmp.put("pkgs", jsonArrayResult);
                        result = jsonObjectTmp.toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil2.d("RequestBean", "saveObbInfo: json fial e:"+e);
            }
        } else {
            // With nothing stored yet, the list starts as {"pkgs":[item]} holding just this app.
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray pkgsArray = new JSONArray();
                JSONObject obbItem = new JSONObject();
                JSONObject jsonObjectMain = new JSONObject();
                JSONObject jsonObjectPath = new JSONObject();

                createObbItemJson(info, obbItem, jsonObjectMain, jsonObjectPath);
                //放入 json 数组中
                pkgsArray.put(obbItem);
                LogUtil2.d("RequestBean", "saveObbInfo:  ylap info save is null obb jsonObject_item:"+pkgsArray.toString());
                jsonObject.put("pkgs",pkgsArray);
                result = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil2.d("RequestBean", "saveObbInfo: json fial 1 e:"+e);
            }
        }
        if(result != null) {
            sharedPrefsHelper.putString("request_obb_update_data", result);
        }
        LogUtil2.d("RequestBean", "saveObbInfo:  ylap info save result:"+result);
        return result;
    }

    /**
     * Fills the caller-supplied objects in place. A "main" section is added when hasMainObbUrl()
     * is false, and a "patch" section when hasPatchObbUrl() is false. Each section carries an
     * empty md5 and the OBB version as "obbver". size_desc is the sum of the included sizes: main
     * 100 and patch 50 give 150. The package, ver and appId are set only if at least one section
     * was added, so otherwise jsonObject stays untouched.
     */
    public static void createObbItemJson(YAppInfo yappLocal, JSONObject jsonObject,
                                         JSONObject jsonObjectMain, JSONObject jsonObjectPath) {
        try {
            long size = 0;
            if(!yappLocal.hasMainObbUrl()) {
                ObbInfo mainObbInfo = yappLocal.mainObbInfo;
                jsonObjectMain.put("ishas", 1);
                jsonObjectMain.put("length", mainObbInfo.size);
                jsonObjectMain.put("md5", "");
                jsonObjectMain.put("url", mainObbInfo.url);
                jsonObjectMain.put("obbver", mainObbInfo.versionCode);
                size += mainObbInfo.size;
                jsonObject.put("main", jsonObjectMain);
            }
            if(!yappLocal.hasPatchObbUrl()) {
                ObbInfo patchObbInfo = yappLocal.patchObbInfo;
                jsonObjectPath.put("ishas", 1);
                jsonObjectPath.put("length", patchObbInfo.size);
                jsonObjectPath.put("md5", "");
                jsonObjectPath.put("url", patchObbInfo.url);
                jsonObjectPath.put("obbver", patchObbInfo.versionCode);
                size += patchObbInfo.size;
                jsonObject.put("patch", jsonObjectPath);
            }
            if(!yappLocal.hasMainObbUrl() || !yappLocal.hasPatchObbUrl()) {
                jsonObject.put("pkg", yappLocal.pkgName);
                jsonObject.put("ver", yappLocal.versionCode);
                jsonObject.put("size_desc", size);
                jsonObject.put("appId", yappLocal.appId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil2.d("RequestBean", "crearteObbItemJson: json fial e:"+e);
        }
    }

    /**
     * Merges each item into the stored object keyed by "pkg", stamping all items with the same
     * "lastTime". "online" is normalized to an int (0 if missing). An "area" that is not an array
     * becomes null, which removes the key. getJSONObject returns the element itself, so the
     * caller's array objects gain these fields too. The store is saved after every successful
     * item, while a non-object element is skipped.
     */
    public static void saveDownLoadGP(Context context, JSONArray jsonArray) {
        if(jsonArray != null) {
            JSONObject jsonObjectRoot = ResponseData.getDownLoadGPData(context);
            if(jsonObjectRoot == null) {
                jsonObjectRoot = new JSONObject();
            }
            LogUtil2.d("RequestBean", "saveDownLoadGP 0 jsonObject_root:  "+jsonObjectRoot.toString());
            long time = System.currentTimeMillis();
            for(int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String pkg = jsonObject.optString("pkg");
                    int online = jsonObject.optInt("online");
                    JSONArray area = jsonObject.optJSONArray("area");
                    if(pkg != null) {
                        jsonObject.put("online", online);
                        jsonObject.put("area", area);
                        jsonObject.put("lastTime", time);
                        LogUtil2.d("RequestBean", "saveDownLoadGP jsonObject:  "+jsonObject.toString());
                        jsonObjectRoot.put(pkg, jsonObject);
                    }
                    LogUtil2.d("RequestBean", "saveDownLoadGP jsonObject_root:  "+jsonObjectRoot.toString());
                    ResponseData.saveDownLoadGPData(context, jsonObjectRoot);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil2.d("RequestBean", "saveDownLoadGP fail:  "+e);
                }
            }
        }
    }

    /**
     * Returns true when either of yalp's main or patch OBB versions is higher than the server's.
     * For example, (3, 0, 2, 5) is true because 3 > 2, even though the patch is lower.
     */
    public static boolean isObbOutdated(int yalpMain, int yalpPath, int serverMain, int serverPath) {
        return yalpMain > serverMain || yalpPath > serverPath;
    }


    /**
     * A LinkedHashMap that calls notifyChanged after put, putAll, remove and clear. Only these
     * four methods are overridden, so other ways of changing the map do not trigger it.
     */
    public static class NotifyingMap<K, V> extends LinkedHashMap<K, V> {
        public NotifyingMap(int initialCapacity) {
            super(initialCapacity);
        }

        @Override
        public V put(K key, V value) {
            // The hook runs after the super call, so a listener already sees the new contents. It
            // also fires when the value did not change.
            V result = super.put(key, value);
            notifyChanged();
            return result;
        }

        @Override
        public void putAll(Map<? extends K, ? extends V> map) {
            super.putAll(map);
            notifyChanged();
        }

        @Override
        public V remove(Object key) {
            V result = super.remove(key);
            notifyChanged();
            return result;
        }

        @Override
        public void clear() {
            super.clear();
            notifyChanged();
        }

        /**
         * A package-private no-op hook, so only subclasses in this package, such as the anonymous
         * class behind updateApkMap, can react to changes.
         */
        void notifyChanged() {

        }
    }
}
