/*
 * Fetches a game's resource-pack metadata from a server and unpacks a downloaded pack into the
 * game's plugin directory. fetchResourcesInfo posts the package name and the version code stored
 * in AppRepository. installResources unzips the pack, writes progress back into the same
 * repository, and uses a per-package flag in the sp_total_info preferences so that overlapping
 * unzips of one package are refused. buildCacheKey derives a key string tied to both version code
 * and package name.
 */
package com.galtenor.kxqp.gs.resources;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.util.ZipUtils;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.ResourcesDownloadInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import java.io.File;

import okhttp3.FormBody;

/**
 * 资源包信息的获取，解压安装
 */
public class GameResources {


    /**
     * 用于向服务端请求对应包名的资源包安装信息
     *
     * @param context 上下文
     * @return 资源安装信息, 其中ResponseData的data为ResourcesDownloadInfo
     */
    public static ResponseData<ResourcesDownloadInfo> fetchResourcesInfo(Context context, String packageName) {
        ResponseCallExecutor<ResourcesDownloadInfo> executor = new ResponseCallExecutor<>(context);
        AppRepository appRepository = AppRepository.getInstance(context);
        GaltenorAppInfo galtenorAppInfo = appRepository.getAppByPackage(packageName);
        // Stays 0 when the package is not in the repository, so the request then sends ver=0.
        int versionCode = 0;
        if (galtenorAppInfo != null) {
            versionCode = galtenorAppInfo.getVersionCode();
        }
        LogUtil2.d("GameResourcesRepository", "getAppResourcesInfo pkg: " + packageName + ",vc:" + versionCode);
        ResponseData<ResourcesDownloadInfo> responseData = null;
        try {
            FormBody requestBody = new FormBody.Builder()
                    .add("pkgname", packageName + "")
                    .add("ver", String.valueOf(versionCode))
                    .build();
            // Uses a custom API built with two 15000 ms values; any exception while building or
            // executing the call is printed, and the method then returns null.
            executor.setCall(ApiManager.getInstance()
                    .createCustomApi(context, 15000L, 15000L, "https://api.gamehub.example/")
                    .getResourcesInfo(requestBody));
            responseData = executor.execute2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d("GameResourcesRepository", "getAppResourcesInfo responseData:" + responseData);
        return responseData;
    }

    /**
     * Example: version code 12 and package a.b give "resources:12:a.b"; a null app gives null.
     */
    public static String buildCacheKey(GaltenorAppInfo appIfno) {
        if (appIfno != null) {
            return "resources:" + appIfno.getVersionCode() + ":" + appIfno.getAppPackageName();
        } else {
            return null;
        }
    }

    /**
     * 安装资源包，安装资源包后需要删除资源包安装文件信息
     *
     * @param context          上下文
     * @param destFilePath     资源包文件路径
     * @param galtenorAppInfo 其中的pkg，vc,resourcesDownload需要使用到
     * @return 参数无效或已在解压中时返回false，否则返回true
     */
    public static boolean installResources(Context context, String destFilePath, GaltenorAppInfo galtenorAppInfo) {
        LogUtil2.d("GameResourcesRepository", "installAppResources resourcesPath = " + destFilePath);
        if (context == null || TextUtils.isEmpty(destFilePath) || galtenorAppInfo == null) {
            return false;
        }
        // When GamePluginUtils reports an external install position, nothing is unzipped and true
        // is returned.
        boolean isInAssistance = GamePluginUtils.isInstallPositionExternal(context, galtenorAppInfo.getAppPackageName(), 0);
        LogUtil2.d("GameResourcesRepository", "installAppResources isInAssistance = " + isInAssistance);
        if (isInAssistance) {
            //当安装在小助手中，此处无需解压安装
            LogUtil2.d("GameResourcesRepository", "installAppResources isInAssistance");
            return true;
        }
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
        // The key includes the package name, so different packages can unzip at once, while a
        // second call for the same package returns false until the first clears the flag.
        String resUnzipStateKey = String.format("sp_key_res_unzip_state_%s", galtenorAppInfo.appPackageName);
        boolean unzipInAction= sharedPrefsHelper.getBoolean(resUnzipStateKey, false);
        if (unzipInAction) {
            LogUtil2.i("GameResourcesRepository", "installAppResources already started");
            return false;
        }
        ResourcesDownloadInfo downloadInfo = JsonUtil.parseResourcesDownloadInfo(galtenorAppInfo.resourcesDownload);
        String filePath = null;
        // pathType 2, read from the app's stored resourcesDownload JSON, picks the plugin path; a
        // missing value or any other value picks the external plugin path.
        if (downloadInfo != null && downloadInfo.pathType == 2) {
            filePath = GamePluginUtils.getPluginPath(context, 0, galtenorAppInfo.getAppPackageName());
        } else {
            filePath = GamePluginUtils.getExternalPluginPath(context, 0, galtenorAppInfo.getAppPackageName());
        }
        long startTime = SystemClock.elapsedRealtime();
        LogUtil2.i("GameResourcesRepository", "installAppResources to unzip destFilePath = " + filePath);
        // Set just before unzipping and removed in the finally block, so the flag is cleared even
        // when unzipping throws.
        sharedPrefsHelper.putBoolean2(resUnzipStateKey, true);
        try {
            ZipUtils.unzipMultiThread(destFilePath, filePath, new ZipUtils.ProgressCallback() {
                int lastProgress = 0;

                @Override
                public void onProgress(int current, int total) {
                    // Integer percent, e.g. current 37 of total 200 gives 3700 / 200 = 18; the app
                    // is written to the repository with download status 11 only when this whole
                    // percent changes.
                    int progress = current * 100 / total;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        galtenorAppInfo.setDownloadStatus(11);
                        galtenorAppInfo.setProcessProgress(progress);
                        AppRepository.getInstance(context).updateApp(galtenorAppInfo);
                        Log.d("GameResourcesRepository", "installAppResources progress: " + progress + ",total:" + total + ",current:" + current);
                    }
                }
            });
            long takeTime = (SystemClock.elapsedRealtime() - startTime);
            Log.d("GameResourcesRepository", "unzipUseMultiThread: takeTime=" + takeTime);
            LogUtil2.i("GameResourcesRepository", "installAppResources finish unzip ");
            // Reached only after a successful unzip; File.delete returns false rather than
            // throwing when it cannot delete, and a directory is removed only when it is empty.
            galtenorAppInfo.resourcesDownload = null;
            galtenorAppInfo.setProcessProgress(0);
            //删除掉原有的数据
            new File(destFilePath).delete();
            new File(destFilePath).getParentFile().delete();
        } catch (Exception e) {
            // An unzip failure is only logged; the method still returns true.
            e.printStackTrace();
            LogUtil2.e("GameResourcesRepository", "installAppResources unzip exception:" + e.getMessage() + " filePath:" + destFilePath);
        } finally {
            SharedPrefsHelper.open(context, "sp_total_info").remove(resUnzipStateKey);
        }

        return true;
    }
}
