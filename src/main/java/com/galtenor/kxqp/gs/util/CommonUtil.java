/*
 * Installs apps and checks one app-op permission. installApkFile is the entry point. A directory
 * path goes to startInstallSplitApp, which on a computation thread streams every .apk in the
 * folder into one PackageInstaller session and commits it with a PendingIntent aimed at
 * CustomIntentService. A plain file path goes to the system install activity instead.
 * SplitInstallManager, keyed by the caller's key, tracks split installs in progress: an entry is
 * posted to the main thread once apks are found, and removed there if writing or committing
 * throws. isOpAllowed reads the op state by reflection.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.ToastUtil;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Binder;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.vip.FileStreamEntry;
import com.galtenor.kxqp.gs.vip.ListStreamSource;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.gs.vip.StreamCopier;
import com.galtenor.kxqp.gs.vip.StreamEntry;
import com.galtenor.kxqp.gs.vip.StreamSource;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

    private static boolean enabled = true;

    /**
     * Calls the hidden AppOpsManager.checkOp through reflection with op 24, the calling uid and
     * this package, then parses the returned mode. The result is true only when that mode equals
     * MODE_ALLOWED. Below API 19 no check is made and the answer is true, while any reflection,
     * invocation or parse failure gives false.
     */
    public static boolean isOpAllowed(final Context context) {
        boolean canGetProcess = true;
        if (Build.VERSION.SDK_INT >= 19) {
            int flag = 0;
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context
                        .APP_OPS_SERVICE);
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int
                        .class, String.class);
                Object result = method.invoke(appOpsManager, 24, Binder.getCallingUid(), context
                        .getPackageName());
                flag = Integer.parseInt(result.toString());
            } catch (final Exception ex) {
                return false;
            }
            canGetProcess = flag == AppOpsManager.MODE_ALLOWED;

        }
        return canGetProcess;
    }

    /** Op 24 is the overlay window permission. */
    public static boolean canDrawOverlays(Context context) {
        return isOpAllowed(context);
    }

    public static boolean isAppInstalled(Context context, String name) {
        return GSUtil.isPackageInstalled(context, name);
    }

    /*判断是否是分包安装，是就开始分包安装流程*/
    public static void installApkFile(Context context, String path, String appName, String key) {
        LogUtil2.d("CommonUtil", "apkPath:" + path);
        // Records cache status 8 before either route is taken, so it is set even if the install
        // later fails.
        SharedPrefsHelper.addCacheAppStatus(context, 8);
        if (!StringUtils.isEmpty(path) && PlatSdkHelper.isPathExists(context, path)
                && PlatSdkHelper.isDirectory(context, path)) {/*路径存在且是文件夹，按分包处理*/
            boolean flag = true;
            // A folder this process cannot see, but which lives inside the assistant, is installed
            // through the assistant only when that app must stay compatible with targetSdk P.
            // Every other folder takes the session-based split install here.
            if (!new File(path).exists() && PlatSdkHelper.isPathInAssistant(context, path)) {
                flag = !PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, Build.VERSION_CODES.P);
            }
            if (flag) {
                startInstallSplitApp(context, path, appName, key);
            } else {
                PlatSdkHelper.installApkToLocalInAssistant(context, path, key, appName);
            }

        } else {
            try {
                //通过Intent安装APK文件
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LogUtil2.d("CommonUtil", "startInstallApp");
                    intent = GSUtil.getInstallActivityIntent(path);
                    // setFlags replaces any flags the intent already had with new-task plus the
                    // read-URI grant. Before N, new-task is only added to the existing flags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    LogUtil2.d("CommonUtil", "apkUri:" + path);
                    intent = GSUtil.getInstallActivityIntent(path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    /**
     * 开始执行分包安装
     *
     * @param dirPath 文件夹路径
     */
    public static void startInstallSplitApp(
            final Context context, final String dirPath, final String appName, final String key) {
        // Returns at once. The listing, session writes and commit run on ThreadPool.computation,
        // and toasts and SplitInstallManager updates are posted back to the main thread.
        LogUtil2.d("CommonUtil", "startInstallSplitApp enter");
        ThreadPool.computation(new Runnable() {//开辟了一个子线程
            @Override
            public void run() {
                LogUtil2.d("CommonUtil", "startInstallSplitApp enter 0");
                File imgDir = new File(dirPath);
                File[] files = imgDir.listFiles();
                final List<String> filePaths = new ArrayList<>();
                for (File f : files) {
                    LogUtil2.d("CommonUtil", "startInstallSplitApp filePath:" + f.getAbsolutePath());
                    // Only regular files ending in .apk are kept. If none are found, the task ends
                    // silently, with no toast and no session.
                    if (f.isFile() && f.getAbsolutePath().endsWith(".apk")) {
                        LogUtil2.d("CommonUtil", "startInstallSplitApp is split apk filePath:" + f.getAbsolutePath());
                        filePaths.add(f.getAbsolutePath());
                    }
                }

                if (!filePaths.isEmpty()) {
                    ThreadPool.mainThread(new Runnable() {//在主线程执行
                        @Override
                        public void run() {
                            SplitInstallManager.getInstance().putSplit(key, appName);//添加一个正在安装的分包
                            Toast.makeText(context, String.format(ResourceUtil2.getString(context, "app_installing_start_doing"), appName), Toast.LENGTH_LONG).show();
                        }
                    });
                    PackageInstaller.Session session = null;
                    try {
                        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                        // With MODE_FULL_INSTALL, all apks written below together form the whole
                        // app, committed as one install.
                        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                        params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);
                        int sessionId = packageInstaller.createSession(params);
                        session = packageInstaller.openSession(sessionId);
                        ArrayList<StreamEntry> streamEntries = new ArrayList<>(filePaths.size());
                        for (String filePath : filePaths) {
                            streamEntries.add(new FileStreamEntry(new File(filePath)));
                        }
                        StreamSource source = new ListStreamSource(streamEntries);
                        // Each apk is written under its own name with its exact length, then
                        // fsync'd so the bytes are on disk before commit. Both streams close per
                        // entry.
                        while (source.advance()) {
                            try (InputStream in = source.openStream();
                                 OutputStream out = session.openWrite(source.getName(), 0, source.getLength())) {
                                StreamCopier.copy(in, out);
                                session.fsync(out);
                            }
                        }
                        LogUtil2.d("CommonUtil", "startInstallSplitApp send service");
                        Intent intent = new Intent();//创建Intent意图
                        intent.setAction("com.mibelor.gspace.export.split.apk.and.install.action");//app设定action
                        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
                        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
                        // commit hands the session to the system; the outcome arrives later at
                        // that service, not here.
                        session.commit(pendingIntent.getIntentSender());//提交安装，并报告安装结果
                    } catch (Exception e) {
                        Log.w("CommonUtil", e);
                        // Any failure while writing or committing abandons the session, and errors
                        // from abandon itself are ignored.
                        if (session != null) {
                            try {
                                session.abandon();
                            } catch (Exception ignored) {
                            }
                        }
                        ThreadPool.mainThread(new Runnable() {//在主线程执行
                            @Override
                            public void run() {
                                SplitInstallManager.getInstance().removeSplit(key);//移除分包
                                // Besides removing the entry and toasting the failure, this sets
                                // sp_key_close_miui_notice in the sp_total_info preferences.
                                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_close_miui_notice", true);
                                ToastUtil.showToast(context, String.format(ResourceUtil2.getString(context, "app_installing_failure"), appName));//提示安装失败
                            }
                        });
                    } finally {
                        if (session != null) {
                            session.close();
                        }
                    }
                }
            }
        });
    }

    /** Installs the apk (or split-apk folder) on the device itself; key is the package name. */
    public static void installApkToLocal(Context context, String path, CharSequence appName, String packageName) {
        // A null app name stays null, and the package name becomes the key a split install is
        // tracked under.
        installApkFile(context, path, appName == null ? null : appName.toString(), packageName);
    }
}
