/*
 * Decides whether split-APK parts come from the app's own server, and hands finished split
 * downloads on to the obb check and install steps. The static block sets the three flags once when
 * the class loads, and `SplitDownloader` and `needsSplitDownload` read `fromServer`.
 * `checkSplitApkByServer` matches a download against the stored record by md5, starts
 * `CustomIntentService` with a split-check action, and broadcasts the new state through
 * `notifyStateChange`. `startObbCheck` and `installSplitApk` both read the version of the base APK
 * on disk and start `CustomIntentService` with an obb-check action. They then trigger the install:
 * the first through `DownManager.sendInstall`, the second through `sendInstall`, which broadcasts
 * state and then either mocks the install or starts `SmtServService`, depending on the game type.
 */
package com.galtenor.kxqp.util.split;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoChildBean;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.InstallMarkHelper;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DiffDownBean;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌拆包下载的公共条件
 */
public class SplitApkHelper {
    /**
     * After the static block this is true only on API 21 (Lollipop) or higher, and it is the only
     * input to `fromServer`.
     */
    public static boolean isSdkSupported;
    /**
     * Set to true when the class loads and never changed in this class.
     */
    public static boolean isSplitEnabled;
    /**
     * Copy of the final `isSdkSupported`. When true, `SplitDownloader.checkSplitDownload` takes
     * the server route for appId 0, and `needsSplitDownload` can return false.
     */
    public static boolean fromServer;

    static {
        isSdkSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean isServerSupported = true;
        isSplitEnabled = true;
        // `isServerSupported` is the constant true, so this if/else leaves `isSdkSupported` as the
        // SDK test set it: API 19 gives false, API 21 gives true.
        if (isSdkSupported && isServerSupported) {
            isSdkSupported = true;
        } else {
            isSdkSupported = false;
        }
        // Assigned after the if/else so that it sees the final value of `isSdkSupported`.
        fromServer = isSdkSupported;
    }

    /**
     * 检查拆分apk，从我们自己的服务器
     *
     * @return true:存在拆包, 且已从我们的服务器下载了 false:无拆包,or 需要从google下载
     */
    public static boolean checkSplitApkByServer(Context context, DownBean appDownLoadInfoBean) {
        boolean hasSplitApkByServer = false;
        // The stored record is looked up by package name. If no record exists, the method returns
        // false without broadcasting anything.
        AppDownLoadInfoBean infoBean = AppDownLoadInfoDbUtil.getInstance().queryItem(context, appDownLoadInfoBean.packageName);
        if (infoBean != null) {
            boolean isSplitEmpty;
            // Only records that carry split URLs go on to the md5 match.
            isSplitEmpty = infoBean.splitInfoIsEmptyUrl();
            if (!isSplitEmpty) {
                AppDownLoadInfoChildBean childBean = infoBean.mBase;
                LogUtil2.d("SplitApkHelper", "checkSplitApkByServer 0 split downloadBean: " + appDownLoadInfoBean + " versionCode: " + appDownLoadInfoBean.versionCode);
                // `&&` binds tighter than `||`, so either test is enough. The first is a plain md5
                // match of the base part. The second applies only to a `DiffDownBean`, whose md5
                // is compared with the base's diff md5. For example, a `DiffDownBean` whose md5
                // equals `mBase.diff`'s md5 but not `mBase.md5` still matches through the second
                // branch.
                if (childBean != null && childBean.md5.equals(appDownLoadInfoBean.md5)
                        || childBean != null && (appDownLoadInfoBean instanceof DiffDownBean)
                        && childBean.diff != null && childBean.diff.getMd5() != null && childBean.diff.getMd5().equals(appDownLoadInfoBean.md5)) {
                    LogUtil2.d("SplitApkHelper", "checkSplitApkByServer 1 split downloadBean: " + appDownLoadInfoBean + " versionCode: " + appDownLoadInfoBean.versionCode);
                    hasSplitApkByServer = true;
                    Intent intent = new Intent();
                    intent.putExtra("version", appDownLoadInfoBean.versionCode);
                    intent.putExtra("appId", appDownLoadInfoBean.appId);
                    intent.putExtra("libName", appDownLoadInfoBean.packageName);
                    intent.putExtra("filePath", appDownLoadInfoBean.filePath);
                    // The action and component are both built from the app's own package name, so
                    // the intent targets `CustomIntentService` inside this app.
                    intent.setAction(context.getPackageName() + ".download.check.check.split");
                    intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
                    context.startService(intent);

                    // The state is written onto the passed bean before `notifyStateChange` reads
                    // it, so receivers see 13 and so does the caller's object.
                    appDownLoadInfoBean.downloadState = 13;
                    notifyStateChange(context, appDownLoadInfoBean);
                    LogUtil2.d("SplitApkHelper", "checkSplitApkByServer 2 split downloadBean: " + appDownLoadInfoBean + " versionCode: " + appDownLoadInfoBean.versionCode);
                }
            }
        }
        return hasSplitApkByServer;
    }

    /**
     * Packs index, state, errorCount, pkg and type into a Bundle under the extra "bundle". It
     * sends this through `LocalBroadcastManager`, so only receivers in this process get it.
     * `sendInstall` and `SplitDownloader.sendSplitFailBroadcast` use the same action and bundle
     * layout.
     */
    public static void notifyStateChange(Context context, DownBean downBean) {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".download.notify.state");

        Bundle bundle = new Bundle();
        bundle.putInt("index", downBean.index);
        bundle.putInt("state", downBean.downloadState);
        bundle.putInt("errorCount", downBean.downloadErrorCount);
        bundle.putString("pkg", downBean.packageName);

        bundle.putInt("type", downBean.type);

        intent.putExtra("bundle", bundle);
        LogUtil2.d("SplitApkHelper", "notifyStateChange bundle: " + bundle);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 开始处理，缓存，obb，install流程
     */
    static void startObbCheck(Context context, YAppInfo yalpInfo) {
        String internalFilePath = PathUtil.getDefaultApkPath(context, yalpInfo.pkgName);
        // `filePath` is overwritten with the default internal APK path before the version is read,
        // so the version always comes from that location and the caller's bean keeps the new path.
        yalpInfo.apkInfo.filePath = internalFilePath;
        VersionBean internalVersionBean = GSUtil.getVersionBean(context, yalpInfo.apkInfo.filePath);
        if (yalpInfo.hasApkUrl()) { //全量
            // Empty package name, empty version name and version code 0 together mean no version
            // info could be read from the file. This is only logged with the package and the
            // full-APK URL, and the flow continues.
            if (TextUtils.isEmpty(internalVersionBean.getPackageName())
                    && TextUtils.isEmpty(internalVersionBean.getVesionname())
                    && internalVersionBean.getVersioncode() == 0) {
                JSONObject errorMap = new JSONObject();
                try {
                    errorMap.put("pkg", yalpInfo.pkgName);
                    errorMap.put("url", yalpInfo.apkInfo.url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil2.d("SplitApkHelper", "apk installGame: failed to open Zip archive " + errorMap);
            }
        } else if (yalpInfo.hasDeltaUrl()) { //增量
            if (TextUtils.isEmpty(internalVersionBean.getPackageName())
                    && TextUtils.isEmpty(internalVersionBean.getVesionname())
                    && internalVersionBean.getVersioncode() == 0) {
                JSONObject errorMap = new JSONObject();
                try {
                    errorMap.put("pkg", yalpInfo.pkgName);
                    errorMap.put("url", yalpInfo.deltaInfo.url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil2.d("SplitApkHelper", "delta installGame: failed to open Zip archive " + errorMap);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("appId", yalpInfo.appId);
        // When the stored versionCode differs from the file's, the stored one is sent, boxed as a
        // Long. For example, stored 105 against an unreadable file (code 0) sends 105. Otherwise
        // the file's own code is sent.
        if (yalpInfo.versionCode != internalVersionBean.getVersioncode()) {
            intent.putExtra("version", Long.valueOf(yalpInfo.versionCode));
        } else {
            intent.putExtra("version", internalVersionBean.getVersioncode());
        }
        intent.putExtra("libName", yalpInfo.pkgName);
        intent.setAction(context.getPackageName() + ".download.check.check.obb");
        GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(yalpInfo.pkgName);
        // The update extras are added only when the repository knows the package, and
        // `updateSource` is always false here.
        if (app != null) {
            intent.putExtra("updateSource", false);
            intent.putExtra("downloadForUpdate", app.downloadForUpdate);
        }
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
        LogUtil2.d("SplitApkHelper", "split >> obb start service");
        //1，添加标记
        InstallMarkHelper.getInstance().addMark(yalpInfo.pkgName);
        // Any exception from `startService` is caught and ignored, so `DownManager.sendInstall`
        // below still runs.
        try {
            //2，启动service
            context.startService(intent);
        } catch (Exception e) {
        }
        DownManager.sendInstall(yalpInfo, true);
    }

    /**
     * @param filePath base.apk路径
     */
    static void installSplitApk(Context context, AppDownLoadInfoBean bean, String filePath) {
        // The APK to inspect and install is derived from the given base path, and that derived
        // path is what `sendInstall` receives.
        String apkPath = PathUtil.getApkPathByServer(filePath);
        VersionBean internalVersionBean = null;
        internalVersionBean = GSUtil.getVersionBean(context, apkPath);
        // The unreadable-archive log applies only when the record has a base part.
        if (!bean.baseIsEmpty()) {
            if (TextUtils.isEmpty(internalVersionBean.getPackageName())
                    && TextUtils.isEmpty(internalVersionBean.getVesionname())
                    && internalVersionBean.getVersioncode() == 0) { //构建一个错误信息统计
                JSONObject errorMap = new JSONObject();
                try {
                    errorMap.put("pkg", bean.pkg);
                    errorMap.put("url", bean.mBase.url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil2.d("SplitApkHelper", "apk installGame: failed to open Zip archive " + errorMap);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("from", "split_source");
        int appId = 0;
        try {
            // `bean.versionCode` is a String, and it is parsed into the local named `appId`. For
            // example, "1204" gives 1204, while an empty or non-numeric string leaves 0 after the
            // stack trace is printed.
            appId = Integer.parseInt(bean.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int versionCode = appId;
        // Same choice as in `startObbCheck`, but as an int. A parsed 0 is sent as 0 even when it
        // differs from the file's code.
        if (versionCode != internalVersionBean.getVersioncode()) {
            intent.putExtra("version", versionCode);
        } else {
            intent.putExtra("version", internalVersionBean.getVersioncode());
        }
        intent.putExtra("libName", bean.pkg);
        GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(bean.pkg);
        if (app != null) {
            intent.putExtra("updateSource", false);
            intent.putExtra("downloadForUpdate", app.downloadForUpdate);
            // The download-finish report, tagged "XAPK", is sent only when the repository has an
            // entry for the package.
            BiUploadHelper.getInstance().reportAppDownloadFinish(app, true, null,
                    app.downloadForUpdate, app.lastDownloadTime, "XAPK");
        }
        intent.setAction(context.getPackageName() + ".download.check.check.obb");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
        LogUtil2.d("SplitApkHelper", "split >> obb start service");
        context.startService(intent);
        sendInstall(context, bean, true, apkPath);
    }

    /**
     * 发送安装广播
     */
    static void sendInstall(Context context, AppDownLoadInfoBean appDownLoadInfoBean, boolean isSplitApk, String apkPath) {
        // Reuses the `notifyStateChange` layout with fixed values: index 1, state 13, errorCount 0
        // and type 3, whatever the bean holds.
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".download.notify.state");

        Bundle bundle = new Bundle();
        bundle.putInt("index", 1);
        bundle.putInt("state", 13);
        bundle.putInt("errorCount", 0);
        bundle.putString("pkg", appDownLoadInfoBean.pkg);

        bundle.putInt("type", 3);
        intent.putExtra("bundle", bundle);
        LogUtil2.d("SplitApkHelper", "sendInstall notifyStateChange bundle: " + bundle);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        int type = GameTypeHelper.getInstance().getMainType(appDownLoadInfoBean.pkg);
        Log.d("SplitApkHelper", "sendInstall handleInstallGame: " + type);
        // The mask keeps bits 4–7 of the main type. For example, 0x12 masks to 0x10 (16) and takes
        // the mock-install path, while 0x22 masks to 0x20 and goes to the install service.
        if ((type & 0xf0) == 16) {
            GSUtil.mockInstalledGame(context, appDownLoadInfoBean.pkg, apkPath);
        } else {
            LogUtil2.d("SplitApkHelper", "sendInstall notifyStateChange install service");
            intent = new Intent("com.galtenor.kxqp.action.installDownApps");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            LogUtil2.d("SplitApkHelper", "yalp addApps(): ");

            Bundle _bundle = new Bundle();
            // `SmtServService` receives the split flag, package and APK path, plus the fixed
            // values installType 1, sourceType 3 and position 11.
            _bundle.putBoolean("is_split_apk", isSplitApk);
            _bundle.putString("pkg", appDownLoadInfoBean.pkg);
            _bundle.putString("apkPath", apkPath);

            _bundle.putInt("installType", 1);
            _bundle.putInt("sourceType", 3);

            _bundle.putInt("position", 11);

            intent.putExtra("bundle", _bundle);
            LogUtil2.d("SplitApkHelper", "sendInstall notifyStateChange install service 1");
            context.startService(intent);
        }
    }

    /**
     * Returns true when the server source is off, or when `yalpSplit` is empty or "not_has". It
     * returns false only when `fromServer` is set and `yalpSplit` holds some other value, such as
     * "has".
     */
    public static boolean needsSplitDownload(GaltenorAppInfo info) {
        return !fromServer
                || StringUtils.isEmpty(info.yalpSplit)
                || TextUtils.equals(info.yalpSplit, "not_has");
    }
}
