package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.api.HttpDnsResolver;
import com.galtenor.kxqp.api.OurPlayApi;
import com.galtenor.kxqp.gs.bean.GameInterceptedUrlsInfo;
import com.galtenor.kxqp.gs.bean.PrivateDomain;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.DateUtils;
import com.galtenor.user.account.api.AccountApi;
import com.galtenor.user.account.model.SwitchConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Static helpers that keep per-game state as JSON or sets in SharedPrefsHelper stores, mostly
 * "sp_config". Several of them wait on network replies.
 */
public class GSUtil {
    private static final String TAG = "GSUtil";

    public static void saveOrUpdateRegionBox(Context context, ReginBean.ReginBeanBox reginbox) {
        ////1.获取历史区域数据
        String history = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_refresh_ip_info", "");
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ReginBean.ReginBeanBox>>() {
        }.getType();
        HashMap<String, ReginBean.ReginBeanBox> map = gson.fromJson(history, type);
        // Gson returns null for an empty string, so a first run starts from an empty map.
        if (map == null) {
            map = new HashMap<>();
        }
        ////2.获取对应游戏pkg的数据
        ReginBean.ReginBeanBox reginBeanBox = map.get(reginbox.pkg);
        if (reginBeanBox == null) {
            reginbox.requestTime = 1;//从1开始
            reginbox.historyIpPort = reginbox.reginBean.ip + "_" + reginbox.reginBean.port;
            map.put(reginbox.pkg, reginbox);//这里是pkg
        } else {
            ////更新包名对应的存储数据
            String today = DateUtils.getToday();
            if (!StringUtils.isEmpty(reginBeanBox.todayString) && today.equals(reginBeanBox.todayString) && reginBeanBox.requestTime < 4) {
                reginBeanBox.requestTime++;
                reginBeanBox.historyIpPort = reginBeanBox.historyIpPort + "," + reginbox.reginBean.ip + "_" + reginbox.reginBean.port;
                reginBeanBox.reginBean = reginbox.reginBean;
                Log.d(TAG,"SWITCH_IP UPDATE_PKGsaveOrUpdateLocalSwitch:requestTime = "+reginBeanBox.requestTime +" history   "+ reginBeanBox.historyIpPort);
            } else {
                //移除
                map.remove(reginBeanBox.pkg);
                // This path restarts the count at 0, while a first-ever entry starts at 1, and the
                // history keeps only the new address. The new box replaces the stored one, so its
                // own todayString is what the next call compares against.
                reginbox.requestTime = 0;
                reginbox.historyIpPort = reginbox.reginBean.ip + "_" + reginbox.reginBean.port;
                Log.d(TAG,"SWITCH_IP REMOVE_PKG  saveOrUpdateLocalSwitch: history  "+reginBeanBox.historyIpPort);
                map.put(reginbox.pkg, reginbox);
            }
        }
        String json = gson.toJson(map);
        Log.d(TAG,"SWITCH_IP save saveOrUpdateLocalSwitch: size   "+ map.size()+ "  data  "+json);
        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_refresh_ip_info", json);
    }

    /**
     * 1.当此游戏未切换过IP,返回默认IP
     * 2.返回此游戏历史切换过的IP
     */
    public static JSONArray getUploadIpArray(Context context, String resetPkg){
        if(StringUtils.isEmpty(resetPkg)){
            resetPkg=ReginBean.ReginBeanBox.NOT_SELLECT_PACKAGE;
        }
        // The default here is the package name, not "". It is not a JSON map, so when nothing is
        // stored the parse throws and map stays the empty map created above.
        String his = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_refresh_ip_info", resetPkg);
        Log.d(TAG,"SWITCH_IP getUploadJSONArray/content  : "+ his);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ReginBean.ReginBeanBox>>() {}.getType();
        HashMap<String, ReginBean.ReginBeanBox> map = new HashMap<>();
        try {
            map = gson.fromJson(his, type);
            if (map == null) {
                map = new HashMap<>();
            }
        } catch (Exception e) {
            Log.e(TAG," Gson cast exception   ");
        }
        JSONArray jsonArray=new JSONArray();
        String ip_port=SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
        // The VPN store uses "ip:port" while the history uses "ip_port"; converting here gives
        // both sources the same item form.
        if(!StringUtils.isEmpty(ip_port) && ip_port.contains(":")){
            ip_port=ip_port.replace(":","_");
        }
        ReginBean.ReginBeanBox reginBeanBox = map.get(resetPkg);
        // With no history for this package, the array holds the current address alone. That is an
        // empty string when none is configured.
        if (reginBeanBox == null) {
            jsonArray.put(ip_port);
        } else {
            String[] split = reginBeanBox.historyIpPort.split(",");
            for (int i = 0; i < split.length; i++) {
                jsonArray.put(split[i]);
            }
        }
        return jsonArray;
    }

    /**
     * 返回用户的切换IP记录，可能为空，如没有成功过,可能返回空
     */
    public static ReginBean.ReginBeanBox getLastReginBox(Context context, String pkg) {
        ////1.获取历史区域数据
        String history = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_refresh_ip_info", "");
        Log.d(TAG,"SWITCH_IP getLastReginBox "+ history);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ReginBean.ReginBeanBox>>() {
        }.getType();
        try {
            HashMap<String, ReginBean.ReginBeanBox> map = gson.fromJson(history, type);
            if (map != null) {
                ReginBean.ReginBeanBox reginBeanBox = map.get(pkg);
                if(reginBeanBox != null){
                    Log.d(TAG,"SWITCH_IP  getLastReginBox  "+ reginBeanBox.toString());
                }
                return reginBeanBox;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(TAG,"SWITCH_IP  getLastReginBox  null");
        return null;
    }

    /**
     * 重置此游戏可切换IP的次数
     */
    public static void resetRefreshGameIp(Context context, String pkg) {
        ////1.获取历史区域数据
        String history = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_refresh_ip_info", "");
        Log.d(TAG,"SWITCH_IP resetRefreshGameIp  resetPackage "+pkg);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ReginBean.ReginBeanBox>>() {
        }.getType();
        try {
            HashMap<String, ReginBean.ReginBeanBox> map = gson.fromJson(history, type);
            if (map != null) {
                ReginBean.ReginBeanBox reginBeanBox = map.get(pkg);
                if(reginBeanBox != null){
                    ////更新包名对应的存储数据
                    reginBeanBox.requestTime =0;
                    reginBeanBox.historyIpPort ="";
                    reginBeanBox.todayString =DateUtils.getToday();
                    // After this, getLastReginBox can return a box whose reginBean is null.
                    reginBeanBox.reginBean=null;
                    String newContent = gson.toJson(map);
                    SharedPrefsHelper.open(context, "sp_config").putString("sp_key_refresh_ip_info", newContent);

                    Log.d(TAG,"SWITCH_IP resetRefreshGameIp "+pkg);
                    Log.d(TAG,"SWITCH_IP resetRefreshGameIp newContent =>  "+ newContent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 是否测试过以前缀定位到对应的区域
     */
    public static void setTestCrChangeForPrefix(Context context, String pkg,boolean isCrDone) {
        String spKey = "sp_key_test_cr_change_for_prefix_" + pkg;
        SharedPrefsHelper.open(context, "sp_config").putBoolean(spKey,isCrDone);
    }

    /**
     * 是否测试过以前缀定位到对应的区域
     */
    public static boolean isTestCrChangeForPrefix(Context context, String pkg) {
        String spKey = "sp_key_test_cr_change_for_prefix_" + pkg;
        // An unset package reads as true, so it counts as tested until false is stored for it.
        return SharedPrefsHelper.open(context, "sp_config").getBoolean(spKey,true);
    }

    /**
     *获取对应包名的区域的前缀
     */
    public static String getVpnRegionByPrefix(Context context, String pkg){
        // Falls back to the current region when pkg is empty or no prefix region is stored for it.
        if(StringUtils.isEmpty(pkg)) return getCurrentRegionId(context);
        String saveKey = "sp_key_config_vpn_pkg_area_prefix" + pkg;
        String region = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString(saveKey, "");
        if(StringUtils.isEmpty(region)){
            region=getCurrentRegionId(context);
        }
        return region;
    }

    ////查询那些游戏不能启动

    /**
     *返回本地缓存关闭服务的游戏
     */
    public static HashMap<Integer, ServerBroadcastInfo.BroadcastItem> getCloseServerMsgs(Context context){
        HashMap<Integer,ServerBroadcastInfo.BroadcastItem> list=new HashMap<>();
        String msgsStr = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_close_server_msg", "");
        try{
            if(!StringUtils.isEmpty(msgsStr)) {
                Gson gson = new Gson();
                list = gson.fromJson(msgsStr, new TypeToken<HashMap<Integer,ServerBroadcastInfo.BroadcastItem>>() {
                }.getType());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Returns an empty map when nothing is stored or parsing throws.
        return list;
    }

    /**
     *保存
     */
    public static void saveCloseServerMsgs(Context context,HashMap<Integer,ServerBroadcastInfo.BroadcastItem> list){
        Gson gson = new Gson();
        String msgsStr=gson.toJson(list);
        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_close_server_msg", msgsStr);
    }

    /**
     * The response is returned directly from execute(), so the caller waits for it. Keep it off
     * the main thread, as checkPrivateDomain does with ThreadPool.io.
     */
    public static Response<ServerBroadcastInfo> requestServerBroadcast(int gameId, String area) {
        return ApiManager2.create(OurPlayApi.class)
                .unsubscribeBroadcast(gameId, area)
                .execute()
                .getResponse();
    }

    /**
     * 暂时存储所有订阅过游戏
     */
    public static void saveSubscribeGames(Context context,List<ServerBroadcastInfo.BroadcastItem> list){
        List<ServerBroadcastInfo.BroadcastItem> storeList=null;
        try{

            String json = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_subscribe_games", "");
            Gson gson = new Gson();
            Type type = new TypeToken<List<ServerBroadcastInfo.BroadcastItem>>() {
            }.getType();
             storeList = gson.fromJson(json, type);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        //本地已存储的数据
        HashMap<String, ServerBroadcastInfo.BroadcastItem> map = new HashMap<>();
        if (storeList != null && storeList.size() > 0) {
            for (ServerBroadcastInfo.BroadcastItem item : storeList) {
                // Stored items sharing a mapKey collapse; the later one in the list wins.
                map.put(item.mapKey(), item);
            }
        }
        //存储本次挂载广播结果中是订阅信息的
        List<ServerBroadcastInfo.BroadcastItem> trueStoreList= new ArrayList<>();
        if(list!=null && list.size()>0){
            for(int i=0;i<list.size();i++){
                ServerBroadcastInfo.BroadcastItem mountItem = list.get(i);
                if(mountItem.isSubscribeMsg()) {
                    if (map.get(mountItem.mapKey()) == null) {
                        //不存在就存
                        trueStoreList.add(mountItem);
                    } else {
                        ServerBroadcastInfo.BroadcastItem storeItem = map.get(mountItem.mapKey());
                        // Only a change from not subscribed to subscribed gets a fresh endTime
                        // from DateUtils.getEndOfDayMillis(1). Every other known item keeps the
                        // stored endTime, and an item seen for the first time keeps the endTime it
                        // arrived with.
                        if(!storeItem.hadSubscribed() && mountItem.hadSubscribed()){
                            mountItem.endTime = DateUtils.getEndOfDayMillis(1);
                        }else{
                            mountItem.endTime = storeItem.endTime;
                        }
                        trueStoreList.add(mountItem);
                    }
                }
            }
        }
        Gson gson = new Gson();
        Log.d(TAG,"broadcast_wx saveSubscribeGame: save data is  "+ trueStoreList.size()+"   "+ trueStoreList);
        // The stored list is replaced by this call's subscribe items only. Stored items missing
        // from list are dropped, and a null or empty list stores "[]".
        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_subscribe_games", gson.toJson(trueStoreList));
    }

    /**
     * 记录首次进入游戏的时间
     */
    public static void recordFirstStartTime(Context context,String pkg){
        String time = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_time_first_start_game", "");
        HashMap<String, String> map = new HashMap<>();
        if(!StringUtils.isEmpty(time)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                 map = gson.fromJson(time, type);
                 // Only the first start per package is kept; later calls leave the stored millis
                 // unchanged. If the stored JSON fails to parse, nothing is written.
                 if(!map.containsKey(pkg)){
                     map.put(pkg,String.valueOf(System.currentTimeMillis()));
                     String json = gson.toJson(map);
                     SharedPrefsHelper.open(context, "sp_config").putString("sp_key_time_first_start_game", json);
                 }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            map.put(pkg,String.valueOf(System.currentTimeMillis()));
            Gson gson = new Gson();
            String json = gson.toJson(map);
            SharedPrefsHelper.open(context, "sp_config").putString("sp_key_time_first_start_game", json);
        }

    }

    public static void checkPrivateDomain(Context context, boolean forceCheck) {
        final Boolean finalForceCheck = forceCheck;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String date=DateUtils.getToday();
                // Unless forced, the request runs at most once per calendar day. The date is saved
                // only after a successful response with data, so a failure is retried on the next
                // call the same day.
                if(!finalForceCheck) {
                    String lastRequestDate = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_private_domain_request_date", "");
                    if (TextUtils.equals(lastRequestDate, date)) {
                        Log.d(TAG, "checkPrivateDomain same day");
                        return;
                    }
                }
                Response<PrivateDomain> response=ApiManager2.create(OurPlayApi.class)
                    .getWxRelationByDevice()
                    .execute()
                    .getResponse();
                Log.d(TAG, "checkPrivateDomain "+response);
                if(response!=null && response.isSuccess()){
                    PrivateDomain privateDomain=response.getData();
                    if(privateDomain!=null) {
                        // BiManager parameters are set on the main thread. The preference writes
                        // below stay on the io thread and may run before them.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (privateDomain != null) {
                                    if (!StringUtils.isEmpty(privateDomain.getUnionid())) {
                                        Log.d(TAG, "checkPrivateDomain run:setPublicPresetParam " + privateDomain.getUnionid());
                                        BiManager.setUserPresetParam("union_id", privateDomain.getUnionid());
                                    }
                                    if (!StringUtils.isEmpty(privateDomain.getLast_work_time())) {
                                        BiManager.setPublicPresetParam("last_domain_time", privateDomain.getLast_work_time());
                                    }
                                    if (!StringUtils.isEmpty(privateDomain.getUserid())) {
                                        BiManager.setPublicPresetParam("last_assistant_id", privateDomain.getUserid());
                                    }
                                }
                            }
                        });
                        String json="";
                        try {
                            Gson gson = new Gson();
                            json = gson.toJson(privateDomain);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // If serialization fails the info is stored as "", but the date is still
                        // recorded, so no unforced request follows today.
                        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_private_domain_info", json);
                        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_private_domain_request_date", date);
                    }
                }
            }
        });
    }

    public static void fetchSpecialUrlsToBrowser(Context context){
        try{
            LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:thread(%s)", Thread.currentThread().getName()));

            try {
                Response<GameInterceptedUrlsInfo> responseNew = ApiManager2.create(OurPlayApi.class)
                        .getInterceptedUrls()
                        .execute()
                        .getResponse();
                LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:responseNew(%s)",responseNew));

                Set<String> urlsInter = null;
                Set<String> urlsSystem = null;
                Set<String>  urlsNotAcc= null;
                // A failed request or empty data returns before any write, so the previously
                // stored URL sets stay in place.
                if(responseNew != null && responseNew.isSuccess()){
                    GameInterceptedUrlsInfo gameApkInfo=responseNew.getData();
                    if(gameApkInfo==null){
                        return;
                    }
                    urlsInter = gameApkInfo.getUrlsBrowserInternal();
                    urlsSystem=gameApkInfo.getUrlsBrowserSystem();
                    urlsNotAcc=gameApkInfo.getUrlsBrowserNotAccelerated();
                    LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:getUrlsBrowserInternal (%s), getUrlsBrowserSystem(%s), urlsNotAcc(%s)",
                            urlsInter, urlsSystem, urlsNotAcc));
                }else{
                    return;
                }

                if(urlsInter != null && urlsInter.size() > 0){
                    SharedPrefsHelper.open(context, "sp_config").putStringSet("sp_key_special_urls_to_new_browser",urlsInter );
                    LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:urlsInter (%s)", urlsInter));
                    for(String now : urlsInter){
                        LogUtil2.logDebug(TAG,now);
                    }
                } else {
                    // After a successful response each category is handled on its own: a missing
                    // or empty set removes its key instead of keeping the old one.
                    SharedPrefsHelper.open(context, "sp_config").remove("sp_key_special_urls_to_new_browser");
                }

                if(urlsSystem != null && urlsSystem.size() > 0){
                    SharedPrefsHelper.open(context, "sp_config").putStringSet("sp_key_special_urls_to_system_browser",urlsSystem );
                    LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:urlsSystem (%s)", urlsSystem));
                    for(String now : urlsSystem){
                        LogUtil2.logDebug(TAG,now);
                    }
                } else {
                    SharedPrefsHelper.open(context, "sp_config").remove("sp_key_special_urls_to_system_browser");
                }

                if(urlsNotAcc != null && urlsNotAcc.size() > 0){
                    SharedPrefsHelper.open(context, "sp_config").putStringSet("sp_key_special_urls_to_not_accelerated_browser",urlsNotAcc );
                    LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:urlsNotAcc (%s)", urlsNotAcc));
                    for(String now : urlsNotAcc){
                        LogUtil2.logDebug(TAG,now);
                    }
                } else {
                    SharedPrefsHelper.open(context, "sp_config").remove("sp_key_special_urls_to_not_accelerated_browser");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.d(TAG,"run:getSpecialUrlToInnerBrowser2:: "+e.toString());
        }
    }

    public static void fetchPluginConfig(Context context) {
        LogUtil2.logDebug(TAG, String.format("fetchPluginConfig:thread(%s)", Thread.currentThread().getName()));
        // Waits on the network reply. Only a non-empty body is stored, so a failed call keeps the
        // earlier value in "global_config".
        String response = NetUtils.postData(ServerUrls.pluginConfigUrl, VipUtil.getApiInfo(context).toString());
        LogUtil2.logDebug(TAG, "fetchPluginConfig/response: " + response);
        if (!TextUtils.isEmpty(response)) {
            SharedPrefsHelper.open(context, "global_config").putString("sp_key_plugin_page_features", response);
        }
    }

    public static void removeImportedWxPkg(Context context, String pkg) {
        try {
            String importPkg = SharedPrefsHelper.open(context, "sp_config").getString("sp_had_import_wx_pkg", "");
            // contains() is a substring test; the exact match is done on the split items below.
            // The result keeps a trailing comma: "a,b," without "a" becomes "b,". A null pkg
            // throws inside the try and changes nothing.
            if (!StringUtils.isEmpty(importPkg) && importPkg.contains(pkg)) {
                String[] pkgs = importPkg.split(",");
                if (pkgs.length == 0) return;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < pkgs.length; i++) {
                    if (!TextUtils.equals(pkgs[i], pkg)) {
                        builder.append(pkgs[i] + ",");
                    }
                }
                SharedPrefsHelper.open(context, "sp_config").putString("sp_had_import_wx_pkg", builder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUnInstallJumpUrl(Context context) {
        String url="";
        try {
            Response<SwitchConfig> response = ApiManager2.create(AccountApi.class)
                    .getConfigByKey("opUnstallLink").execute().getResponse();
            Log.i(TAG, "getUnInstallJumpUrl: response "+response);
            // Returns "" when the request fails, has no data or throws.
            if(response!=null && response.isSuccess() && response.getData()!=null){
                SwitchConfig switchConfig = response.getData();
                url = switchConfig.getUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private static String appName="";
    public static String getAppName(){
        if(StringUtils.isEmpty(appName)){
            // "OurPlay" survives only if the lookup throws; a successful lookup replaces it,
            // whatever it returns. Once the value is non-empty it is cached for the life of the
            // process.
            appName="OurPlay";
            try {
                appName = AppContext.getApplication().getApplicationInfo().name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appName;
    }

    public static void fetchServiceProviderIp() {
        try {
            Response<SwitchConfig> response = ApiManager2.create(AccountApi.class)
                    .getConfigByKey("operatorDetectDomain").execute().getResponse();
            if (response != null && response.isSuccess() && response.getData() != null) {
                SwitchConfig switchConfig = response.getData();
                String domain = switchConfig.getDomain();
                if (TextUtils.isEmpty(domain)) return;
                HttpDnsResolver httpDnsResolver=new HttpDnsResolver(2000L);
                List<InetAddress> addressList = httpDnsResolver.lookup(domain);
                if (addressList != null && addressList.size() > 0) {
                    StringBuilder ipBuilder = new StringBuilder();
                    for (InetAddress address : addressList) {
                        ipBuilder.append(address.getHostAddress() + ",");
                    }
                    if (ipBuilder.length() > 0) {
                        ipBuilder.deleteCharAt(ipBuilder.length() - 1);
                    }
                    SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                            .putString("dns_ip_info", ipBuilder.toString());
                    Log.i(TAG, "fetchServiceProviderIp: response "+response +" ip "+ipBuilder.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件中第一行含有key的内容里 key 之后 ">" 与 "<" 之间的文本
     */
    public static String getGameData(Context context, String packageName, String filePath, String key) {
        LogUtil2.logError(TAG, "getGameData packageName = " + packageName + ", filePath = " + filePath + ", key = " + key);
        if (TextUtils.isEmpty(filePath)) {
            LogUtil2.logError(TAG, "getGameData empty filePath");
            return null;
        }
        // Returns null for an empty path, a missing file, an empty key, no matching line or a read
        // error.
        File cfg = new File(filePath);
        if (!cfg.exists()) {
            LogUtil2.logError(TAG, "getGameData not exists filePath = " + filePath);
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            LogUtil2.logError(TAG, "getGameData file without key filePath = " + filePath);
            return null;
        }
        FileInputStream fis = null;
        String data = null;
        try {
            fis = new FileInputStream(cfg);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            final BufferedReader br = new BufferedReader(isr);
            String line;
            int index;
            int end;
            int start;
            // Only the first line containing key is used. A missing ">" or "<" after it ends the
            // search with null instead of trying later lines. For <string name="k">v</string> with
            // key name="k" the result is "v".
            while ((line = br.readLine()) != null) {
                index = line.indexOf(key);
                if (index < 0) {
                    continue;
                }
                end = line.indexOf(">", index);
                if (end <= 0) {
                    break;
                }
                start = line.indexOf("<", end);
                if (start <= 0) {
                    break;
                }
                data = line.substring(end + 1, start);
                LogUtil2.logError(TAG, "getGameData line= " + line + ", data = " + data);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the FileInputStream releases the file; the readers built on it hold no file
            // handle of their own.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
