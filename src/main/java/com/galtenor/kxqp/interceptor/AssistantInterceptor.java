/*
 * Runs the install step on devices that are not 64-bit, then records the outcome in the app's
 * extra-info record. Packages whose position is managed in the master, when GMS is not in the
 * external position, go straight down the chain after flag 262144 is cleared. Plugin packages with
 * an available assistant end with -4. Otherwise copyApkToAssistant supplies the path and flags for
 * the rest of the chain, or its non-1 code becomes the result. Success marks the app installed and
 * refreshes md5, cpu and the repository path; failure reports a stall or, for -4, may turn into
 * success; syncLatestAppExtraInfo then stores the fields.
 */
package com.galtenor.kxqp.interceptor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.install.CopyApkResult;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.io.IOException;

/**
 * 非64位设备上走的安装流程，如有变动，需要同时修改 {@link AssistantInterceptor64Bit}
 */
public class AssistantInterceptor implements Interceptor2 {

    private static final String TAG = "AssistantInterceptor";

    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Response2 result = new Response2(request);
        Log.d(TAG, "AssistantInterceptor/accept() called with: "
                + "thread = 【" + Thread.currentThread() + "】, "
                + "request = 【" + request + "】");
        Context context = request.getContext();
        String apkPath = request.getApkPath();
        // understandPlugin only matters for the -4 check below.
        final boolean understandPlugin = PluginUtil.isPluginPackage(request.getPackageName());

        boolean inAssistanceOfGms = GamePluginUtils.isInstallPositionExternal(context,
                "com.google.android.gms", 0);
        // gsmTogetherInMaster is false whenever GMS is in the external position; only otherwise
        // does isPositionManagedPkg decide.
        boolean gsmTogetherInMaster = !inAssistanceOfGms ?
                PlatSdkHelper.isPositionManagedPkg(request.getPackageName()) : false;
        Log.e(TAG, "AssistantInterceptor/accept:gsmTogetherInMaster = " + gsmTogetherInMaster
                + ", inAssistanceOfGms = " + inAssistanceOfGms);

        // This branch returns the chain's own response and skips the copy, the updateApkMap
        // cleanup and the final record sync below.
        if (gsmTogetherInMaster) {
            result.resultCode = 1;
            AppExtraBean appExtraInfo = GamePluginUtils.getAppExtraBean(context,
                    request.getPackageName(), request.getUid());
            Log.e(TAG, "AssistantInterceptor/accept:gsmTogetherInMaster = " + gsmTogetherInMaster
                    + ", appExtraInfo = " + appExtraInfo);
            // A record still carrying flag 262144 is reset to 0 and saved before proceeding; a cpu
            // value of 2 is also replaced by the arch type read from the request's APK.
            if(appExtraInfo.getPositionFlag() == 262144){
                appExtraInfo.setPositionFlag(0);
                if (appExtraInfo.getCpu() == 2) {
                    appExtraInfo.setCpu(PlatSdkHelper.getApkArchType(context, request.getApkPath()));
                }
                GamePluginUtils.saveAppExtraBean(context, appExtraInfo);
            }
            return chain.proceed(request);
        }

        if (PlatSdkHelper.isAssistantAvailable(context) && understandPlugin) {
            result.resultCode = -4;
            return result;
        }

        // The copy's code picks the branch below: 1 continues the chain with the returned path and
        // flags, and any other code becomes the result without calling the rest of the chain.
        CopyApkResult apkCopyResult = PlatSdkHelper.copyApkToAssistant(context, request.getUid(), request.getPackageName(), request.getApkPath(),
                request.isStandby(), request.getFlag(), request.getPosition());
        AppExtraBean appExtraInfo = GamePluginUtils.getAppExtraBean(context, request.getPackageName(), request.getUid());
        // install position 可能变化
        appExtraInfo.setPositionFlag(apkCopyResult.getPositionFlag());
        appExtraInfo.setInstallPath(apkCopyResult.getFilePath());
        int installPathCheckResult = apkCopyResult.getCode();
        if (installPathCheckResult == 1) {
            if (request.isStandby()) {
                try {
                    // For standby requests checkApkIsCopy may replace the path; an IOException
                    // ends with -11 before the chain continues, and the record is then not synced.
                    apkCopyResult.setFilePath(ApkUtil.checkApkIsCopy(context, apkCopyResult.getFilePath(), request.getPackageName()));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "AssistantInterceptor/accept:" + e.toString());
                    result.resultCode = -11;
                    return result;
                }
            }

            String installPath = apkCopyResult.getFilePath();

            if (!TextUtils.isEmpty(installPath)) {
                File installFile = new File(installPath);
                // checkApk runs only when a path is present; the log after it shows whether the
                // file really exists.
                ApkUtil.checkApk(context, installFile);
                Log.d(TAG, String.format("AssistantInterceptor/accept:thread(%s) installFile(%s) exist(%s)",
                        Thread.currentThread().getName(),
                        installFile.getAbsolutePath(), installFile.exists()));
            }

            Log.d(TAG, String.format("AssistantInterceptor/accept:thread(%s) installPathCheckResult(%s) installPath(%s) installFlags(%x)",
                    Thread.currentThread().getName(),
                    installPathCheckResult,
                    installPath, apkCopyResult.getFlag()));
            // Later interceptors see the copied path and the copy's install flags, not the values
            // the request arrived with.
            request.setApkPath(installPath);
            request.setFlag(apkCopyResult.getFlag());
            result = chain.proceed(request);
        } else {
            // On copy failure both the request and the response carry the copy's path.
            request.setApkPath(apkCopyResult.getFilePath());
            result.apkPath = apkCopyResult.getFilePath();
            result.resultCode = installPathCheckResult;
        }

        // The updateApkMap entry is removed whatever the outcome, except on the earlier returns.
        if (RequestBean.updateApkMap != null) {
            RequestBean.updateApkMap.remove(request.getPackageName());
        }


        int resultCode = result.resultCode;
        Log.d(TAG, String.format("AssistantInterceptor/accept:thread(%s) resultCode(%s)",
                Thread.currentThread().getName(),
                resultCode));
        // On success the md5 is cleared and then recomputed through getBaseApkMd5(context), and
        // cpu is read from the copied APK.
        if (resultCode == 1) {
            appExtraInfo.setInstallState(true);
            if (!TextUtils.equals(apkCopyResult.getFilePath(), appExtraInfo.getInstallPath())) {
                appExtraInfo.setInstallPath(apkCopyResult.getFilePath());
            }
            appExtraInfo.setBaseApkMd5(null);
            appExtraInfo.getBaseApkMd5(context);
            appExtraInfo.setCpu(PlatSdkHelper.getApkArchType(context, apkCopyResult.getFilePath()));
            final String upgradePath;
            GaltenorAppInfo appInfo = AppRepository.getInstance(context)
                    .getAppByPackage(request.getPackageName());
            // A non-null upgrade path is the path recorded before install for an app whose version
            // code rose; it is kept as lastInstallPath.
            upgradePath = updateAndCheckUpgradedPath(context, appInfo, appExtraInfo);
            if (upgradePath != null) {
                appExtraInfo.setLastInstallPath(upgradePath);
            }
        } else {
            boolean isAssistantAvaliable = GamePluginUtils.isConfigEnabled(context);
            LogUtil2.d(TAG, String.format("AssistantInterceptor/accept:thread(%s) existAssistant(%s)",
                    Thread.currentThread().getName(),
                    isAssistantAvaliable));
            // -4 with the assistant config disabled is turned into success when the app already
            // recorded in the repository is a 64-bit APK. The result path then becomes that
            // recorded path. The cpu value is taken from the recorded path.
            if (resultCode == -4) {
                if (!isAssistantAvaliable) {
                    GaltenorAppInfo info = AppRepository.getInstance(context)
                            .getAppByPackage(request.getPackageName());
                    Log.d(TAG, String.format("AssistantInterceptor/accept:thread(%s) ASSISTANT_APP_NOT_AVALIABLE galtenorAppInfo(%s)",
                            Thread.currentThread().getName(),
                            info));
                    if (info != null) {
                        boolean is64BitPackage = PlatSdkHelper.is64Bit(context, info.getPath());
                        if (is64BitPackage) {
                            result.resultCode = 1;
                            result.apkPath = info.getPath();
                            appExtraInfo.setCpu(PlatSdkHelper.getApkArchType(context, info.getPath()));
                            appExtraInfo.setInstallPath(info.getPath());//更新installpath
                        }
                    }
                }
            } else {
                // Any failure other than -4 is reported as an install stall with the result code
                // and apkPath, which was captured before any path rewrite.
                GSUtil.reportAppInstallStuck(context, request.getPackageName(),
                        apkPath, resultCode, null, 13);
            }
            // Install state is set false here even when a -4 was turned into 1 just above.
            appExtraInfo.setInstallState(false);
        }

        syncLatestAppExtraInfo(context, appExtraInfo);

        return result;
    }

    /**
     * Re-reads the stored record for the same package and uid and copies only the six install
     * fields onto it before saving, so other fields changed since appExtraInfo was read keep their
     * stored values.
     */
    private void syncLatestAppExtraInfo(Context context, AppExtraBean appExtraInfo) {
        AppExtraBean latestExtraBean = GamePluginUtils.getAppExtraBean(context, appExtraInfo.getPackageName(), appExtraInfo.getUid());
        LogUtil2.d(TAG, "updateLatestAppExtraInfoToDb: latestBean: " + latestExtraBean);
        latestExtraBean.setPositionFlag(appExtraInfo.getPositionFlag());
        latestExtraBean.setInstallPath(appExtraInfo.getInstallPath());
        latestExtraBean.setInstallState(appExtraInfo.isInstallState());
        latestExtraBean.setBaseApkMd5(appExtraInfo.getBaseApkMd5());
        latestExtraBean.setCpu(appExtraInfo.getCpu());
        latestExtraBean.setLastInstallPath(appExtraInfo.getLastInstallPath());
        GamePluginUtils.saveAppExtraBean(context, latestExtraBean);
    }

    /**
     * 更新 install path , 并判断是否发生过升级
     *
     * @param appInfo        appInfo 从数据库中获得,但是没有install path的信息
     * @return 升级后的版本路径
     */
    private String updateAndCheckUpgradedPath(Context context, GaltenorAppInfo appInfo,
                                              AppExtraBean appExtraBean) {
        // With no app in the repository there is no path update and no upgrade path.
        if (appInfo != null) {
            String oldPath = appInfo.getPath();
            // 安装前游戏版本号
            final long oldVersionCode = GSUtil.getVersionBean(context, oldPath).getVersioncode();
            // install path 是否错误
            if (appExtraBean.isInstallState() &&
                    new File(appExtraBean.getInstallPath()).exists()) {
                appInfo.setPath(appExtraBean.getInstallPath());
            }

            // The row is re-fetched inside a transaction and only its path is written, so its
            // other columns keep their current values.
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo dbInfo = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                    LogUtil2.d(TAG, String.format("AssistantInterceptor/updateAppInfoToDb run:thread(%s) dbInfo(%s)", Thread.currentThread().getName(), dbInfo));
                    if (dbInfo != null) {
                        dbInfo.setPath(appInfo.getPath());//修改为新path
                        AppRepository.getInstance(context).updateApp(dbInfo);
                    }
                }
            });
            // 走安装后游戏版本号
            final long newVersionCode = GSUtil.getVersionBean(context, appInfo.getPath()).getVersioncode();
            // Example: old version 100 and new 120 returns the old path; new not greater, or an
            // old version code of 0, returns null.
            return (oldVersionCode != 0 && (oldVersionCode < newVersionCode)) ? oldPath : null;
        }
        return null;
    }



}
