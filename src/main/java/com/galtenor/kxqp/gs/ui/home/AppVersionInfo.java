/*
 * Builds a report of the installed apps shown in the app list, giving each one's package name,
 * version code and a 32- or 64-bit flag, and returns it as JSON that has been Base64-encoded and
 * then passed through StringCodec. getShowedApps filters the repository's full app list.
 * getVersionAppInfos keeps only the installed entries of that list and turns each into an
 * AppVersionInfo, whose fields Gson writes under the keys "pkg", "ver" and "abi".
 */
package com.galtenor.kxqp.gs.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.app.util.codec.StringCodec;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本信息
 */
public class AppVersionInfo {
    @SerializedName("pkg")
    public String packageName;
    @SerializedName("ver")
    public int versionCode;
    /**
     * Set to 64 only when the app's extra record has position flag 262144; any other flag, or no
     * extra record, gives 32.
     */
    @SerializedName("abi")
    public int abiBits;//32/64 位

    /**
     * 获取已安装应用的版本信息（base64 后再编码）
     */
    public static String getVersionAppInfos(Context c) {
        List<AppVersionInfo> checkAppInfos = new ArrayList<>();
        List<GaltenorAppInfo> showedApps = getShowedApps(c);
        AppRepository appRepository = AppRepository.getInstance(c);
        //封装检测的应用信息
        for (GaltenorAppInfo item : showedApps) {
            // Apps that are shown but not installed are left out, so the report can be shorter
            // than the shown list.
            if (!item.isInstalled()) continue;
            AppVersionInfo checkInfo = new AppVersionInfo();
            checkInfo.packageName = item.appPackageName;
            checkInfo.versionCode = item.getVersionCode();
            AppExtraBean appExtraBean = appRepository.getAppExtra(item.appPackageName);
            if (appExtraBean != null && appExtraBean.getPositionFlag() == 262144) {
                checkInfo.abiBits = 64;
            } else {
                checkInfo.abiBits = 32;
            }
            checkAppInfos.add(checkInfo);
        }
        //base64
        String json = "";
        // If a step throws, json keeps the last value it reached before the fallback encodes it
        // with the platform charset: the empty string if Gson failed, or the plain JSON text if
        // the UTF-8 conversion failed.
        try {
            json = new Gson().toJson(checkAppInfos);
            json = Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            json = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        }
        Log.d("CheckVersionAppInfo", String.format("CheckVersionAppInfo/getVersionAppInfos:" +
                "thread(%s)  base64:%s", Thread.currentThread(), json));
        // The returned value carries two encodings over the JSON, StringCodec applied on top of
        // Base64.
        return StringCodec.encode(json);
    }

    /**
     * 获取展示的应用
     */
    private static List<GaltenorAppInfo> getShowedApps(Context c) {
        AppRepository appRepository = AppRepository.getInstance(c);
        List<GaltenorAppInfo> appInfos = new ArrayList<>();
        SwitchConfig cfg = SwitchConfig.getInstance(c);
        // If either the repository or the config is null, no filtering happens and the empty list
        // is returned.
        if (appRepository != null && cfg != null) {
            List<GaltenorAppInfo> allAppInfos = appRepository.getAllApps();
            // The try covers the whole loop, so an exception on one item ends filtering and
            // returns only the apps accepted before it.
            try {
                for (GaltenorAppInfo item : allAppInfos) {
                    if (PluginUtil.isAssistedPackage(item.getAppPackageName())) continue;//不检测插件应用
                    if (PluginUtil.isPreinstalledPackage(item.getAppPackageName())) {
                        continue; //不检测预置应用
                    }

                    // Entries whose download source is "defaultGame" are dropped only while the
                    // switcher is enabled; otherwise they are kept like any other app.
                    if (cfg.isSwitcherEnabled() && TextUtils.equals(item.downloadSource, "defaultGame")) {
                        continue;
                    }
                    appInfos.add(item);

                }
            } catch (Exception e) {
                Log.e("CheckVersionAppInfo", String.format("CheckVersionAppInfo/getShowedApps:" +
                        "thread(%s)  add in result error", Thread.currentThread()), e);
            }

        }
        return appInfos;
    }
}
