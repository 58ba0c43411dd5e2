/*
 * Builds a URL-encoded Base64 string of JSON describing installed apps for a version check.
 * getShowedApps filters the repository's apps down to those meant to be shown, and
 * getVersionAppInfos keeps only the installed ones. For each it records the package, the version
 * code and an ABI value of 32 or 64, then serializes the list with Gson.
 */
package com.galtenor.kxqp.gs.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ViewSwitcher;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.info.TransformationData;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CheckVersionAppInfo {
    @SerializedName("pkg")
    public String pkg;
    @SerializedName("ver")
    public int ver;
    @SerializedName("abi")
    public int abi;

    /**
     * 获取已安装软件包列表（含 abi 字段），转为 json 后 base64 编码并 url 编码
     */
    public static String getVersionAppInfos(@NonNull Context context) {
        List<CheckVersionAppInfo> checkVersionAppInfoList = new ArrayList<>();

        // Only apps that pass the display filters are reported, and uninstalled ones are skipped
        // below, so an empty or fully uninstalled list yields the JSON "[]".
        List<GaltenorAppInfo> shouldShowApp = getShowedApps(context);
        AppRepository instance = AppRepository.getInstance(context);
        for (GaltenorAppInfo galtenorAppInfo : shouldShowApp) {
            if (!galtenorAppInfo.isInstalled()) {
                continue;
            }
            CheckVersionAppInfo info = new CheckVersionAppInfo();
            info.pkg = galtenorAppInfo.appPackageName;
            info.ver = galtenorAppInfo.getVersionCode();
            AppExtraBean appExtra = instance.getAppExtra(galtenorAppInfo.appPackageName);

            // Only an exact flag value of 262144 counts as 64-bit. A missing extra record, or any
            // other value including one with more bits set, reports 32.
            if (appExtra != null && appExtra.getPositionFlag() == 262144) {// 64位软件
                info.abi = 64;
            } else {
                info.abi = 32;
            }
            checkVersionAppInfoList.add(info);
        }
        String data = "";
        String encode;
        // If Gson throws, data is still empty and the fallback encodes empty bytes. If only the
        // UTF-8 lookup fails, the fallback encodes the JSON in the platform default charset.
        // Base64.DEFAULT output contains line breaks, which stay in the string passed to
        // urlEncode.
        try {
            data = new Gson().toJson(checkVersionAppInfoList);
            encode = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            encode = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
        }
        Log.d("CheckVersionAppInfo", String.format("CheckVersionAppInfo/getVersionAppInfos:thread(%s)  base64:%s", Thread.currentThread(), encode));
        return TransformationData.urlEncode(encode);
    }

    /**
     * 获取需要展示的软件包列表
     */
    @NonNull
    private static List<GaltenorAppInfo> getShowedApps(@NonNull Context context) {
        AppRepository instance = AppRepository.getInstance(context);
        List<GaltenorAppInfo> result = new ArrayList<>();
        ViewSwitcher instance1 = ViewSwitcher.getInstance(context);
        // Without either singleton nothing can be filtered, so an empty list is returned and no
        // apps are reported.
        if (instance == null || instance1 == null) {
            return result;
        }
        List<GaltenorAppInfo> apps = instance.getAllApps();
        // An app is dropped if it is a GMS package, a defaultGame download while the switcher is
        // on, or marked hidden. An exception mid-loop is logged, and the apps collected so far are
        // still returned.
        try {
            for (GaltenorAppInfo galtenorAppInfo : apps) {
                //do not show gms packages
                if (PluginUtil.doNotShowGMS(galtenorAppInfo.getAppPackageName())) {
                    continue;
                }
                if (instance1.getSwitcherEnabled() && TextUtils.equals(galtenorAppInfo.downloadSource, "defaultGame")) {
                    continue;
                }
                if (PluginUtil.isHide(galtenorAppInfo.getAppPackageName())) {
                    continue;
                }
                result.add(galtenorAppInfo);
            }
        } catch (Exception e) {
            Log.e("CheckVersionAppInfo", String.format("CheckVersionAppInfo/getShowedApps:thread(%s)  add in result error", Thread.currentThread()), e);
        }
        return result;
    }
}
