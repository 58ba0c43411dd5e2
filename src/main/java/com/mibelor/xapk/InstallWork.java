/*
 * Forwards install and open requests to the main router service obtained through AppJoint. Each
 * call passes the application context and fields copied out of the given InstallInfo. Both install
 * methods make the same router call; they differ only in whether the path argument names a single
 * apk file or a directory of apks.
 */
package com.mibelor.xapk;

import android.content.Context;
import android.util.Log;

import com.mibelor.xapk.model.InstallInfo;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.main.IMainRouter;

public class InstallWork {

    private static final String LOG_TAG = "InstallWork";
    private static final String LOG_PRE = "InstallWork/";

    private IMainRouter mainRouter;
    private Context context;

    public InstallWork(Context context) {
        // Only the application context is kept, so an instance that outlives a screen holds no
        // Activity.
        this.context = context.getApplicationContext();
        mainRouter = AppJoint.service(IMainRouter.class);
    }

    /**
     * 安装
     */
    public void installApk(String packageName, String apkPath, InstallInfo installInfo) {
        Log.d(LOG_TAG, String.format(LOG_PRE + "installApk:thread(%s) packageName(%s) apkPath(%s)", Thread.currentThread().getName(), packageName, apkPath));
        // installInfo must be non-null, because its getters are read to fill the router's
        // arguments.
        mainRouter.installApk(context, packageName, apkPath, installInfo.getPath(), installInfo.getEnvHost(), installInfo.getSourceFrom(), installInfo.getBIFrom());
    }

    /**
     * 安装某个目录下所有apk
     */
    public void installDir(String packageName, String apkPath, InstallInfo installInfo) {
        Log.d(LOG_TAG, String.format(LOG_PRE + "installApk:thread(%s) packageName(%s) dirPath(%s)"
                , Thread.currentThread().getName(), packageName, apkPath));
        // The directory path goes into the same apk-path argument of installApk, so the router
        // must handle a directory there.
        mainRouter.installApk(context, packageName, apkPath, installInfo.getPath(), installInfo.getEnvHost(), installInfo.getSourceFrom(), installInfo.getBIFrom());
    }

    public void openXapk(String packageName) {
        mainRouter.openXapk(context, packageName);
    }

}
