/*
 * Collects device, channel and account identifiers into a JSON object and posts it encrypted until
 * a response is accepted. Success is marked in shared preferences so that later calls skip the
 * upload. uploadActiveApp is the entry point. It checks pushEnabled and the
 * sp_tou_tiao_action_is_upload flag, builds the data with buildParams on the calling thread, and
 * sends it on the IO pool. The volatile uploading flag blocks a second send while one is in
 * flight. The device id and MAC are cached in sp_device_info_cache through the shared static sp,
 * so later builds reuse the first values found.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.ads.BaiduVidHelper;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.info.ApkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日头条上报
 */
public class ToutiaoUploader {
    private static final String TAG = "ToutiaoUploadUtil";
    private static final String HTTP_URL = "https://report.example/project/controller/tou/ReportDo.php";
    /**
     * Opened lazily by buildParams or getMacAddress2, whichever runs first, and then shared by
     * both.
     */
    private static SharedPreferences sp;
    private static ToutiaoUploader instance;

    /**
     * Never reassigned in this class, so checkNeedPush always returns true.
     */
    private static boolean pushEnabled = true;

    /**
     * Set before the IO task starts and cleared when it ends. Because uploadActiveApp is
     * synchronized, the check and the set cannot interleave, so only one request is in flight at a
     * time.
     */
    private static volatile boolean uploading = false;
    /**
     * Never set to true here, so each debug Log call in this class is skipped.
     */
    private static boolean debugLogEnabled = false;

    private ToutiaoUploader() {
    }

    /**
     * Lazy singleton. The instance has no fields of its own; all state is static.
     */
    public static ToutiaoUploader getInstance() {
        if (instance == null) {
            synchronized (ToutiaoUploader.class) {
                if (instance == null) {
                    instance = new ToutiaoUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it can be called without the singleton. Each identifier has its own try block, so
     * a failure leaves only that key out. The method never returns null; after an unexpected
     * exception it returns whatever was already put.
     */
    public static JSONObject buildParams(Context context) {
        JSONObject data = new JSONObject();
        try {
            String uqid = GameUtil.getStatisticsUqidOf(context);
            data.put("uqid", uqid);
            String androidId = ApkInfo.getAndroidId(context);
            data.put("androidId", androidId);
            try {
                ApkInfo.getDeviceId(context);
                // MODE_MULTI_PROCESS is used from API 11 on so that other processes see the cache;
                // below 11 it falls back to MODE_PRIVATE.
                if (sp == null) {
                    sp = context.getSharedPreferences(
                            "sp_device_info_cache",
                            android.os.Build.VERSION.SDK_INT < 11 ?
                                    Context.MODE_PRIVATE :
                                    Context.MODE_MULTI_PROCESS);
                }
                // The first device id read is stored, with null stored as an empty string. Later
                // calls return that value without asking ApkInfo again, and commit writes
                // synchronously.
                String realIMEI = sp.getString("sp_info_device_id", null);
                if (realIMEI == null) {
                    realIMEI = ApkInfo.getDeviceId(context);
                    if (realIMEI == null) {
                        realIMEI = "";
                    }
                    sp.edit().putString(
                            "sp_info_device_id", realIMEI).commit();
                }
                data.put("imei", realIMEI);
            } catch (Exception e) {
                if (debugLogEnabled)
                    Log.d(TAG, "getParams: " + e.getMessage());
            }
            try {
                List<String> imeiList = getImeis(context);
                data.put("imeis", imeiList);
            } catch (Exception e) {
                if (debugLogEnabled)
                    Log.d(TAG, "getParams: " + e.getMessage());
            }

            try {
                String mac = getMacAddress2(context);
                data.put("mac", mac);
            } catch (Exception e) {
                if (debugLogEnabled)
                    Log.d(TAG, "getParams: " + e.getMessage());
            }

            data.put("os", "0");

            long timestamp = System.currentTimeMillis();
            // Milliseconds since the epoch at build time, not at send time.
            data.put("timestamp", timestamp);

            String ua = ToutiaoUploader.getUserAgent(context);
            data.put("ua", ua);

            String brand = ApkInfo.getBrand();
            data.put("brand", brand);

            String model = ApkInfo.getModel();
            data.put("model", model);

            int version = android.os.Build.VERSION.SDK_INT;
            data.put("apiLevel", version);

            String releaseVersion = android.os.Build.VERSION.RELEASE;
            data.put("release", releaseVersion);

            int mainChannelId = GameUtil.getMainChannelId(context);
            data.put("mainChId", mainChannelId);

            int subChannelId = GameUtil.getSubChannelId(context);
            data.put("subChId", subChannelId);

            String oaid = RouterServices.oaidRouter.getOaid(context);
            data.put("oaid", oaid);

            String baiduVid = BaiduVidHelper.getVid(context);
            // bd_vid, rid and uid are added only when non-empty, so an absent value leaves the key
            // out rather than empty.
            if (!TextUtils.isEmpty(baiduVid)) {
                data.put("bd_vid", baiduVid);
            }

            String rid = UserInfoHelper.getInstance().getUserId(context);
            if (!StringUtils.isEmpty(rid)) {
                data.put("rid", rid);
            }

            // uid comes from the userInfo preferences, separately from the user id that
            // UserInfoHelper returns as rid.
            SharedPreferences spUserInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String uid = spUserInfo.getString("uid", "");
            if (!StringUtils.isEmpty(uid)) {
                data.put("uid", uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }


    private boolean checkNeedPush(Context context) {
        if (debugLogEnabled)
            Log.d(TAG, "checkNeedPush enter");
        return pushEnabled;
    }

    /**
     * Returns true on every path, whether the upload is skipped or queued. The outcome shows only
     * in the sp_tou_tiao_action_is_upload flag.
     */
    public synchronized boolean uploadActiveApp(Context context) {
        if (debugLogEnabled)
            Log.d(TAG, "handleActiveApp : enter");
        if (!checkNeedPush(context))
            return true;
        if (!SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_tou_tiao_action_is_upload", false)) {
            final JSONObject data = buildParams(context);
            if (debugLogEnabled)
                Log.d(TAG, "handleActiveApp : data:" + data.toString());
            // Checked after buildParams, so a call that finds an upload in flight has already
            // built its data, which it then drops.
            if (uploading)
                return true;
            uploading = true;
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // A null result leaves the flag unset, so a later call posts again.
                    String result = NetUtils.postEncrypted(HTTP_URL, data.toString(), 10000, 10000);
                    if (debugLogEnabled)
                        Log.d(TAG, "handleActiveApp : result:" + result);
                    if (result != null) {
                        String decrypt = VipUtil.decryptInfo(result);
                        if (debugLogEnabled)
                            Log.d(TAG, "handleActiveApp : decrypt=" + decrypt);
                        if (!TextUtils.isEmpty(decrypt)) {
                            int code;
                            try {
                                JSONObject json = new JSONObject(decrypt);
                                code = json.optInt("code");
                                // Codes 0 and 1 both mark the upload done. optInt returns 0 for a
                                // missing key, so a decrypted "{}" also counts as done. Any other
                                // code, an empty decrypt or unparsable JSON leaves the flag false.
                                if (code == 1 || code == 0) {
                                    SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_tou_tiao_action_is_upload", true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached after any handled result, which lets the next uploadActiveApp send
                    // again.
                    uploading = false;

                }
            });

        }
        return true;
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }


    /**
     * Mac地址
     */
    public static String getMacAddress2(Context context) {
        // Cached under sp_wifi_info_mac. A lookup failure stores an empty string, and later calls
        // return that without asking WifiManager again.
        if (sp == null) {
            sp = context.getSharedPreferences(
                    "sp_device_info_cache",
                    android.os.Build.VERSION.SDK_INT < 11 ?
                            Context.MODE_PRIVATE :
                            Context.MODE_MULTI_PROCESS);
        }
        String mac = sp.getString("sp_wifi_info_mac", null);
        if (mac == null) {
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                mac = info.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
                sp.edit().putString("sp_wifi_info_mac", "").commit();
                return "";
            }

        }
        // 02:00:00:00:00:00 is the placeholder WifiInfo reports on recent Android versions.
        // Whether it was just read or cached, getNewMac's value replaces it and is stored.
        if (TextUtils.equals("02:00:00:00:00:00", mac)) {
            mac = getNewMac(context);
        }
        // Written on every call, even when the value came from the cache.
        sp.edit().putString("sp_wifi_info_mac",
                mac == null ? "" : mac).commit();
        if (mac == null) {
            mac = "";
        }
        return mac;
    }

    /**
     * Any exception from GameUtil.getWifiMacAddress yields an empty string.
     */
    private static String getNewMac(Context context) {
        try {
            return GameUtil.getWifiMacAddress(context);
        } catch (Exception e) {
            e.printStackTrace();
            if (debugLogEnabled)
                Log.d(TAG, "getNewMac fail e:" + e.getMessage());
        }
        return "";
    }

    /**
     * Calls TelephonyManager.getPhoneCount by reflection and caps the result at 4, so 6 becomes 4.
     * Any failure, such as the method being absent or the service being null, gives the default 2.
     */
    private static int getPhoneCount(Context context) {
        int count = 2;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> clz = Class.forName(telephonyManager.getClass().getName());
            Method getPhoneCount = clz.getMethod("getPhoneCount");
            count = Integer.parseInt(getPhoneCount.invoke(telephonyManager).toString());
            if (count > 4)
                count = 4;
        } catch (Exception e) {
            count = 2;
        }
        return count;
    }

    /**
     * The primary IMEI comes first, then each entry of getImeiList not already present after
     * trimming; empty values are skipped. For example, primary A and list [" A", B, ""] give [A,
     * B].
     */
    public static List<String> getImeis(Context context) {
        int count = getPhoneCount(context);
        List<String> imeiList = new ArrayList<>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei1 = DeviceInfoUtil.getImei(context);
        if (!TextUtils.isEmpty(imei1))
            imeiList.add(imei1);
        List<String> imeis = DeviceInfoUtil.getImeiList(context);
        if (imeis != null && imeis.size() > 0) {
            for (int i = 0; i < imeis.size(); i++) {
                String imei2 = imeis.get(i);
                if (!TextUtils.isEmpty(imei2))
                    imeiList = addUniqueImei(imei2, imeiList);
            }
        }
        return imeiList;
    }

    /**
     * Compares trimmed values but adds the untrimmed input. It changes the given list and returns
     * that same list.
     */
    private static List<String> addUniqueImei(String in, List<String> list) {
        if (!TextUtils.isEmpty(in)
        ) {
            boolean find = false;
            for (String item : list) {
                if (in.trim().equals(item.trim())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                list.add(in);
            }
        }
        return list;
    }

}
