/*
 * Decides, before the library install, whether a game should be installed outside the library; if
 * so, it does that itself and returns 1 without calling proceed. Shortcut type 8 and packages
 * passing the isMain8 checks return early. Other packages go through a check result and five
 * flags. Only when the check says native and any flag is set does it copy the APK if needed, fix
 * file permissions and record install details in the app's extra data and database row. Every
 * other case passes the request on unchanged.
 */
package com.galtenor.kxqp.interceptor;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.ShortCutCheckInstallResult;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.gs.bean.NativeAppInfo;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.install.InstallHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.io.IOException;

/**
 * 创建使用快捷安装的游戏的快捷方式
 */
public class ShortcutInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        // Returns 1 without reading or changing any other state.
        if (request.getShortcutType() == 8) {
            return new Response2(1, request);
        }
        NativeAppInfo nativeAppInfo = NativeAppRepository.getInstance(request.getContext()).getNativeAppInfo(request.getPackageName());
        Log.d("ShortcutInterceptor", "ShortcutInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】" + ",nativeAppInfo = 【" + nativeAppInfo + "】");
        // Either a verified info record with a matching game type or the package-name check below
        // is enough to send the package to local install.
        boolean isMainlandNativeAppInfo = (nativeAppInfo != null && nativeAppInfo.isVerify()
                && GameTypeHelper.getInstance().isMain8Value(nativeAppInfo.getGameType()));

        isMainlandNativeAppInfo |= GameTypeHelper.getInstance().isMain8(request.getPackageName());
        Log.d("ShortcutInterceptor", String.format("ShortcutInterceptor/accept:thread(%s) isMainlandNative(%s)", Thread.currentThread().getName(), isMainlandNativeAppInfo));
        if (isMainlandNativeAppInfo) {
            InstallHelper.installToLocal2(request.getContext(), request.getPackageName(), request.getApkPath());
            // No result from installToLocal2 is read, so this path always reports 1.
            return new Response2(1, request);
        } else {
            boolean installNative = false;
            ShortCutCheckInstallResult shortCutCheckInstallResult = ShortCutCheckInstallResult.checkShortCutCheckInstallResult(request.getContext(),
                    request.getPackageName(), request.getApkPath(), request.getFlag(), request.isStandby());
            Log.d("ShortcutInterceptor", String.format("ShortcutInterceptor/accept:thread(%s) isInstallNative(%s)", Thread.currentThread().getName(), shortCutCheckInstallResult.isInstallNative));
            if (shortCutCheckInstallResult.isInstallNative) {
                GameTypeHelper helper = GameTypeHelper.getInstance();
                boolean openNative = helper.isVipFlag128(request.getPackageName(), request.getContext());
                boolean unable = helper.isMainType7(request.getPackageName(), request.getContext());
                boolean marketType = helper.isFlag8192( request.getPackageName());
                boolean marketNoShortcut = helper.isFlag16384(request.getPackageName());
                boolean needRecommend = helper.isFlag262144( request.getPackageName());
                // Any single flag is enough; for example, needRecommend true with the other four
                // false still gives installNative true.
                installNative = openNative || unable || marketType || marketNoShortcut || needRecommend;
                LogUtil2.d("ShortcutInterceptor", String.format("ShortcutInterceptor/accept:request.packageName(%s) openNavie(%s)," +
                                " unable(%s),marketType(%s),marketNoShortcut(%s),needRecommend(%s),isInstallNative(%s)",
                        request.getPackageName(), openNative, unable, marketType, marketNoShortcut , needRecommend,installNative));
                if (installNative) {
                    Log.e("ShortcutInterceptor", "ShortcutInterceptor/accept: install natvie and ignore op install packageName = " + request.getPackageName());
                    // Only standby requests go through the copy check. The returned path replaces
                    // apkPath on the shared request, so both the shortcut step and the response
                    // use it.
                    if (request.isStandby()) {
                        try {
                            String checkApkPath = ApkUtil.checkApkIsCopy(request.getContext(), request.getApkPath(), request.getPackageName());
                            request.setApkPath(checkApkPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("ShortcutInterceptor", "ShortcutInterceptor/accept:" + e.toString());
                            // A failed copy stops with -11 before any shortcut state is written.
                            return new Response2(-11, request);
                        }
                    }
                    installShortcut2(request.getContext(), request.getApkPath(), request.getUid(), request.getPackageName(), request.getFlag(), request.isStandby(), shortCutCheckInstallResult);
                    return new Response2(1, request);
                }
            }

            // Reached when the check result is not native or none of the five flags is set.
            return chain.proceed(request);
        }
    }

    private void installShortcut2(Context context, String apkPath, int uid, String gameLib,int flag,
                                  boolean standby,final ShortCutCheckInstallResult shortCutCheckInstallResult) {
        LogUtil2.i("ShortcutInterceptor", "ShortcutInterceptor/installShortcut() called with: thread = 【" + Thread.currentThread() + "】, context = 【" + context + "】, apkPath = 【" + apkPath + "】, uid = 【" + uid + "】, gameLib = 【" + gameLib + "】, flag = 【" + flag + "】, shortCutCheckInstallResult = 【" + shortCutCheckInstallResult + "】");
        // Standby requests use the given path; for the others, GameUtil supplies the library's
        // stored APK path.
        String localApkPath = standby ? apkPath : GameUtil.getIntance().getApkPath(context, gameLib);
        File localLibFile = new File(localApkPath);
        if(localLibFile.exists()){
            // A plain file is only made readable. A directory is also made executable for
            // everyone, and each direct child is made readable for everyone; deeper levels are
            // left unchanged.
            if(localLibFile.isFile()){
                PlatSdkHelper.setCanReadOfFile(localLibFile);
            } else if(localLibFile.isDirectory()){
                PlatSdkHelper.setCanReadOfFile(localLibFile);
                localLibFile.setExecutable(true, false);
                File[] files = localLibFile.listFiles();
                if(files != null){
                    for(File f : files){
                        //姑且设置为所有人都能读
                        f.setReadable(true, false);
                    }
                }
            }
        }
        if (RequestBean.updateApkMap != null) {
            RequestBean.updateApkMap.remove(gameLib);
        }
        // The extra record is changed in memory step by step and saved once at the end, after
        // updateLocalPath may have added the last install path.
        AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, gameLib, uid);
        // Because this is set before updateLocalPath runs, that method's install-state check
        // always sees true on this path.
        appExtraBean.setInstallState(true);
        Log.e("ShortcutInterceptor", "installShortcut: file sync error appInfoUtils!!! " + appExtraBean.getInstallPath());
        // Stores apkPath as given rather than localApkPath. For non-standby installs this can
        // differ from the file whose permissions were changed above.
        appExtraBean.setInstallPath(apkPath);
        Log.e("ShortcutInterceptor", "0 installShortcut: file sync error appInfoUtils!!! " + appExtraBean.getInstallPath());
        appExtraBean.getBaseApkMd5(context);
        appExtraBean.setCpu(PlatSdkHelper.getApkArchType(context, apkPath));
        Log.e("ShortcutInterceptor", "installShortcut: file sync error appInfoUtils!!! " + appExtraBean);
        //游戏商城安装的时候，如果发现本地安装的更新版本，更新本地路径
        String lastInstallPath = updateLocalPath(context, uid, gameLib, appExtraBean, shortCutCheckInstallResult);
        // null means no newer local version was found, so the previous last install path is left
        // as it was.
        if (lastInstallPath != null) {
            appExtraBean.setLastInstallPath(lastInstallPath);
        }
        GamePluginUtils.saveAppExtraBean(context, appExtraBean);
    }

    /**
     * 应用商店安装的时候，如果发现本地安装更新版本，更新本地路径
     * 并返回上一个安装版本信息
     */
    private String updateLocalPath(final Context context, final int uid, final String gameLib, AppExtraBean appExtraBean,
                                   final ShortCutCheckInstallResult shortCutCheckInstallResult) {
        // Only apps already in the repository are updated; for any other package nothing is
        // written and null is returned.
        GaltenorAppInfo localInfo = AppRepository.getInstance(context).getAppByPackage(gameLib);
        if (localInfo != null) {
            final GaltenorAppInfo appInfo = localInfo;
            final String oldPath = appInfo.getPath();
            // The version is read from the path stored before any change, so it can be compared
            // with the path afterwards.
            long localPreVersion = GSUtil.getVersionBean(context, oldPath).getVersioncode();
            // The new install path is adopted only if that file exists. Otherwise appInfo keeps
            // its old path, both version reads below use the same path, and the method returns
            // null.
            if (appExtraBean.isInstallState() && new File(appExtraBean.getInstallPath()).exists()) {
                //原来是安装状态，将最新的安装路径更新给外部使用
                appInfo.setPath(appExtraBean.getInstallPath());
            }
            // Inside the transaction the row is read again, and only path, shortcut type and the
            // market-install field are written from this install; the row's other columns keep the
            // values just read.
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo dbLocal = AppRepository.getInstance(context).getAppByPackage(gameLib);
                    dbLocal.path = appInfo.path;
                    dbLocal.shortcut_type = shortCutCheckInstallResult.type;
                    dbLocal.market_install_local = shortCutCheckInstallResult.no_shortcut_type;
                    AppRepository.getInstance(context).updateApp(dbLocal);
                }
            });

            long localCurVersion = GSUtil.getVersionBean(context, appInfo.getPath()).getVersioncode();
            // Returns the old path only when the version went up: previous 10 and current 12 gives
            // oldPath, while equal versions or a previous version of 0 give null.
            if (localPreVersion != 0 && localPreVersion < localCurVersion) {
                return oldPath;
            }
        }
        return null;
    }
}
