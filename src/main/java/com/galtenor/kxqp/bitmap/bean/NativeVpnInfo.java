package com.galtenor.kxqp.bitmap.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 加速器（com.open.netacc）的服务端版本信息：接口返回的 data 保存在本地，安装和更新检查时读取
 */
public class NativeVpnInfo {
    private static final String PKG = "com.open.netacc";
    private static final String PREFS = "native_vpn_info";
    private static final String KEY_INFO = "info";

    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    public static boolean hasInstalled(Context context) {
        return getInstalledVersionCode(context) >= 0;
    }

    /**
     * 保存接口结果；code 为 1 且有 data 时才保存
     */
    public static boolean save(Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("code") != 1 || data == null) {
                return false;
            }
            return prefs(context).edit().putString(KEY_INFO, data.toString()).commit();
        } catch (Exception e) {
            return false;
        }
    }

    /** 没有保存过时返回 null */
    public static NativeVpnInfo getSavedInfo(Context context) {
        String saved = prefs(context).getString(KEY_INFO, null);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            NativeVpnInfo info = new NativeVpnInfo();
            info.versionCode = new JSONObject(saved).optInt("versionCode");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** 已安装的版本低于服务端保存的版本 */
    public static boolean isNeedUpdate(Context context) {
        NativeVpnInfo info = getSavedInfo(context);
        int installed = getInstalledVersionCode(context);
        return info != null && installed >= 0 && installed < info.versionCode;
    }

    private static int getInstalledVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PKG, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
