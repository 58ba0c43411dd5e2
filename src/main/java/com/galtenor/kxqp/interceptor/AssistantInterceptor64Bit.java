/*
 * Runs the install step on 64-bit devices, routing by the APK's arch type. APKs read as 32-bit
 * (arch type 1, except com.android.vending) or with server control value 1 go to the assistant
 * when the config is enabled and it is available, adding flag 0x40000; with the assistant
 * unavailable the result is -4; with the config disabled the APK is only recorded and 1 is
 * returned without continuing the chain. Other APKs may pull data back from the assistant, then
 * proceed locally. Success updates the record's path, md5, cpu, position flag and upgrade path,
 * and syncLatestAppExtraInfo stores them.
 */
package com.galtenor.kxqp.interceptor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.io.IOException;

/**
 * 64位设备上走的安装流程，如有变动，需要同时修改 {@link AssistantInterceptor}
 */
public class AssistantInterceptor64Bit implements Interceptor2 {

    private static final String TAG = "AssistantInterceptor64Bit";

    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Response2 result = new Response2(request);
        Log.d(TAG, "AssistantInterceptor64Bit/accept() called with: "
                + "thread = 【" + Thread.currentThread() + "】, "
                + "request = 【" + request + "】");
        Context context = request.getContext();
        String apkPath = request.getApkPath();
        String packageName = request.getPackageName();
        // 是否是32位的包
        int apkArchType = PlatSdkHelper.getApkArchType(context, apkPath);
        // Arch type 1 counts as 32-bit; apkArchType is later stored as the record's cpu on the
        // success paths and in the record-only branch.
        boolean is32BitPkg = apkArchType == 1;
        // gms商店比较特殊，需要进行另一个判断。
        if ("com.android.vending".equals(packageName)) {
            Log.d(TAG, String.format("AssistantInterceptor64Bit/accept:thread(%s) think com.android.vending is not only 32 bit",
                    Thread.currentThread().getName()));
            if (is32BitPkg) {
                is32BitPkg = false;
            }
        }
        // 是否强制安装到32位（后台控制开关）
        boolean forceInstallTo32Bit;
        // A package with no stored record gets a fresh AppExtraBean and is never forced to 32-bit;
        // that fresh bean is still passed to the sync calls below.
        AppExtraBean appExtraInfo = AppRepository.getInstance(context).getAppExtra(packageName);
        if (appExtraInfo != null) {
            forceInstallTo32Bit = appExtraInfo.getServerControlInstallPosition() == 1;
        } else {
            appExtraInfo = new AppExtraBean(packageName);
            forceInstallTo32Bit = false;
        }

        // Non-standby requests count as imports of apps already on the device; their APK is used
        // in place instead of being copied to the assistant.
        boolean isImportFromDeviceApp = !request.isStandby();

        Log.d(TAG, String.format("AssistantInterceptor64Bit/accept:thread(%s) path(%s) is32Bit(%s) forceInstallTo32Bit(%s) isImportFromDeviceApp(%s)",
                Thread.currentThread().getName(),
                apkPath,
                is32BitPkg,
                forceInstallTo32Bit,
                isImportFromDeviceApp));

        if (is32BitPkg || forceInstallTo32Bit) {
            if (GamePluginUtils.isConfigEnabled(context)) {
                if (PlatSdkHelper.isAssistantAvailable(context)) {
                    // Runs before the APK copy; checkNeedCopyDataToAssistant decides whether it
                    // does anything.
                    checkNeedCopyDataToAssistant(context, appExtraInfo, packageName);

                    ResponseData copyApkResult = new ResponseData<>();
                    if (isImportFromDeviceApp) {
                        copyApkResult.code = 1;
                        copyApkResult.data = apkPath;
                    } else {
                        copyApkResult = PlatSdkHelper.copyPackageToAssistant(context, 0, request.getPackageName(), new File(apkPath));
                    }
                    // data is cast to String on both paths, so the copy result's data has to be a
                    // path or null.
                    apkPath = (String) copyApkResult.data;
                    if (copyApkResult.code == 1) {
                        request.setApkPath(apkPath);
                        // Bit 0x40000 is OR-ed into the existing flags, so the other flag bits are
                        // kept.
                        request.setFlag(request.getFlag() | 0x40000);
                        result = chain.proceed(request);
                    } else {
                        result.resultCode = copyApkResult.code;
                        result.apkPath = apkPath;
                    }
                    // Only the assistant branch removes the updateApkMap entry; the record-only
                    // and 64-bit branches leave it.
                    if (RequestBean.updateApkMap != null) {
                        RequestBean.updateApkMap.remove(request.getPackageName());
                    }

                    int resultCode = result.resultCode;
                    if (resultCode == 1) {
                        appExtraInfo.setInstallState(true);
                        if (!TextUtils.equals(apkPath, appExtraInfo.getInstallPath())) {
                            appExtraInfo.setInstallPath(apkPath);
                        }
                        // Assistant installs record position flag 0 and local installs record
                        // 262144; the two checkNeedCopyData methods decide by these same values.
                        appExtraInfo.setPositionFlag(0);
                        appExtraInfo.setBaseApkMd5(null);
                        appExtraInfo.getBaseApkMd5(context);
                        appExtraInfo.setCpu(apkArchType);
                        final String upgradePath;
                        // This branch finds the app through InitialData and forces the repository
                        // write (true); the local branch reads AppRepository and writes only when
                        // the path changes.
                        GaltenorAppInfo appInfo = InitialData.getInstance(context)
                                .findAppInfo(-1, request.getUid(), request.getPackageName());
                        upgradePath = updateAndCheckUpgradedPath(context, appInfo, appExtraInfo, true);
                        if (upgradePath != null) {
                            appExtraInfo.setLastInstallPath(upgradePath);
                        }
                    }
                } else {
                    // Ends with -4 without calling the chain; flag 262144 is still saved through
                    // the sync below.
                    result.resultCode = -4;
                    appExtraInfo.setPositionFlag(262144);
                }
                // Runs whatever the result code, so after a failure the unchanged fields of
                // appExtraInfo are written back as well.
                syncLatestAppExtraInfo(context, appExtraInfo);
            } else {
                // Assistant config disabled: the chain is not continued. The APK is only recorded
                // with install state false and flag 262144, and the result is 1 with the request
                // path, or -11 if the standby copy fails.
                if (request.isStandby()) {
                    try {
                        request.setApkPath(ApkUtil.checkApkIsCopy(request.getContext(), request.getApkPath(), request.getPackageName()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "ShortcutInterceptor/accept:" + e.toString());
                        result.resultCode = -11;
                        result.apkPath = request.getApkPath();
                        return result;
                    }
                }
                storeWithoutInstall(request, context, appExtraInfo, request.getApkPath());

                // The record is marked not installed, with flag 262144 and cpu from the original
                // APK's arch type.
                appExtraInfo.setInstallState(false);
                appExtraInfo.setCpu(apkArchType);
                appExtraInfo.setPositionFlag(262144);
                syncLatestAppExtraInfo(context, appExtraInfo);
                result.resultCode = 1;
                result.apkPath = request.getApkPath();
            }
            return result;
        }

        // 64bit app
        if (GamePluginUtils.isConfigEnabled(context) && PlatSdkHelper.isAssistantAvailable(context)) {
            long s = System.currentTimeMillis();
            Log.d(TAG, "AssistantInterceptor64Bit" + ",copy data files from assistant =====> begin");
            checkNeedCopyDataFromAssistant(context, appExtraInfo, packageName);
            Log.d(TAG, "AssistantInterceptor64Bit" + ",copy data files from assistant =====> end,cost time=【"
                    + (System.currentTimeMillis() - s)
                    + "】");
        }
        try {
            // For standby requests checkApkIsCopy may supply a new path, used both for the chain
            // and for the record's install path; an IOException gives -11 without calling the
            // chain.
            if (request.isStandby()) {
                String strNewApkPath = ApkUtil.checkApkIsCopy(request.getContext(), request.getApkPath(), request.getPackageName());
                request.setApkPath(strNewApkPath);
                apkPath = strNewApkPath;
            }
            result = chain.proceed(request);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "AssistantInterceptor64Bit/accept:" + e.toString());
            result.resultCode = -11;
            result.apkPath = request.getApkPath();
        }

        // In this branch only success touches the record; failures neither sync nor report a
        // stall.
        if (result.resultCode == 1) {
            appExtraInfo.setInstallState(true);

            if (!TextUtils.equals(apkPath, appExtraInfo.getInstallPath())) {
                appExtraInfo.setInstallPath(apkPath);
            }
            appExtraInfo.setPositionFlag(262144);
            appExtraInfo.setBaseApkMd5(null);
            appExtraInfo.getBaseApkMd5(context);
            appExtraInfo.setCpu(apkArchType);

            final String upgradePath;
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(request.getPackageName());
            // With false, the repository row is written only when the install path differs from
            // the recorded one, is marked installed and exists.
            upgradePath = updateAndCheckUpgradedPath(context, appInfo, appExtraInfo, false);

            if (upgradePath != null) {
                appExtraInfo.setLastInstallPath(upgradePath);
            }
            syncLatestAppExtraInfo(context, appExtraInfo);
        }

        return result;
    }

    /**
     * Copies data to the assistant only for packages PluginUtil does not know whose record has
     * position flag 262144; otherwise nothing happens.
     */
    private void checkNeedCopyDataToAssistant(Context context, AppExtraBean appExtraInfo, String packageName) {
        Log.d(TAG, String.format("AssistantInterceptor64Bit/checkNeedCopyDataToAssistantApp:thread(%s) appExtraInfo(%s)",
                Thread.currentThread().getName(),
                appExtraInfo));
        if (!PluginUtil.isKnownPackage(packageName)) {
            if (appExtraInfo.getPositionFlag() == 262144) {
                PlatSdkHelper.copyDataToAssistant(context, 0, packageName);
            }
        }
    }

    /**
     * Data comes back from the assistant's package only for unknown packages whose record has
     * position flag 0.
     */
    private void checkNeedCopyDataFromAssistant(Context context, AppExtraBean appExtraInfo, String packageName) {
        Log.d(TAG, String.format("AssistantInterceptor64Bit/checkNeedCopyDataFromAssistantApp:thread(%s) appExtraInfo(%s)",
                Thread.currentThread().getName(),
                appExtraInfo));
        if (!PluginUtil.isKnownPackage(packageName)) {
            if (appExtraInfo.getPositionFlag() == 0) {
                PlatSdkHelper.copyDataFromAssistant(context, 0,
                        packageName, PlatSdkHelper.getAssistantPackage(context));
            }
        }
    }

    /**
     * Sets cpu from the given path's arch type only if InitialData already holds the app for this
     * uid; no other field changes.
     */
    private void storeWithoutInstall(Request2 request, Context context, AppExtraBean appExtraInfo, String path) {
        Log.d(TAG, String.format("AssistantInterceptor64Bit/storeWithoutInstall:thread(%s)",
                Thread.currentThread().getName()));
        // 如果是装过的游戏，需要记录path的arch类型
        GaltenorAppInfo appInfo = InitialData.getInstance(context).findAppInfo(-1, request.getUid(), request.getPackageName());
        if (appInfo != null) {
            appExtraInfo.setCpu(PlatSdkHelper.getApkArchType(context, path));
        }
    }

    /**
     * Re-reads the stored record for the package and uid and copies only the six install fields
     * onto it before saving, so other stored fields keep their values.
     */
    private void syncLatestAppExtraInfo(Context context, AppExtraBean appExtraInfo) {
        AppExtraBean latestExtraBean = GamePluginUtils.getAppExtraBean(context, appExtraInfo.getPackageName(), appExtraInfo.getUid());
        latestExtraBean.setPositionFlag(appExtraInfo.getPositionFlag());
        latestExtraBean.setInstallPath(appExtraInfo.getInstallPath());
        latestExtraBean.setInstallState(appExtraInfo.isInstallState());
        latestExtraBean.setBaseApkMd5(appExtraInfo.getBaseApkMd5());
        latestExtraBean.setCpu(appExtraInfo.getCpu());
        latestExtraBean.setLastInstallPath(appExtraInfo.getLastInstallPath());
        GamePluginUtils.saveAppExtraBean(context, latestExtraBean);
        Log.d(TAG, "AssistantInterceptor64Bit/updateLatestAppExtraInfoToDb: latestBean: " + latestExtraBean);
    }

    /**
     * 更新 install path , 并判断是否发生过升级
     * @param appInfo appInfo 从数据库中获得,但是没有install path的信息
     * @param forceUpdate 为true时无论path是否变化都写回数据库
     * @return 升级后的版本路径
     */
    private String updateAndCheckUpgradedPath(Context mContext, GaltenorAppInfo appInfo,
                                              AppExtraBean appExtraBean, boolean forceUpdate) {
        if (appInfo == null) {
            return null;
        }

        // The old path and its version code are captured before any path change, to compare
        // against the version at the final path.
        String oldPath = appInfo.getPath();
        final long oldVersionCode = GSUtil.getVersionBean(mContext, oldPath).getVersioncode();
        boolean saved = forceUpdate;
        String installPath = appExtraBean.getInstallPath();
        // The path moves only if it differs, the record is marked installed and the file exists;
        // forceUpdate writes the row even when it does not move.
        if (!TextUtils.equals(oldPath, installPath)
                && appExtraBean.isInstallState() && new File(installPath).exists()) {
            appInfo.setPath(installPath);
            saved = true;
        }

        if (saved) {
            AppRepository.getInstance(mContext).updateApp(appInfo);
        }
        final long newVersionCode = GSUtil.getVersionBean(mContext, appInfo.getPath()).getVersioncode();
        // Example: old version 5 and new 7 returns oldPath; equal versions, or an old version of
        // 0, return null.
        boolean upgraded = newVersionCode > oldVersionCode && oldVersionCode != 0;
        return upgraded ? oldPath : null;
    }
}
