/*
 * Uses a package's type flags and install state to decide whether it must be installed outside the
 * virtual space. When any such flag applies and SplitInstallManager reports the package
 * exportable, the chain ends and an install offer is shown, either a local confirm dialog or the
 * launcher dialog; both lead to installSplitApks on the io pool. Otherwise, packages that need VM
 * handling or belong to the anti-plugin groups, and are not enabled special packages, have their
 * inner apks removed. The launch then continues with account affinity reset to 0.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.launch.LaunchDialog;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ApkInstallUtil;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.util.TextViewUtils;

/**
 * Offers to install the game outside the virtual space when its flags ask for it and it can be exported,
 * which ends the chain; otherwise removes inner apks where needed and continues the launch.
 */
public class InstallNativeTypeInterceptor implements Interceptor2<Interceptor2.Request2> {

    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 request = chain.request();
        final GaltenorAppInfo info = request.getAppInfo();
        Activity activity = request.getActivity();
        final GameTypeHelper helper = GameTypeHelper.getInstance();
        boolean isExportable = SplitInstallManager.isExportable(activity, info.getAppPackageName());
        boolean isFlag32 = helper.isFlag32Enabled(info.getAppPackageName(), activity);
        boolean isSign32 = helper.isInstallNative(info.getAppPackageName(), activity);
        // needProtected needs all three: the P flag, main type 7 and enabled Google core packages.
        boolean needProtected = AppConfig.isFlagP(activity) && helper.isMainType7(info.getAppPackageName(), activity) &&
                PluginUtil.isGoogleCorePackagesEnabled(activity);
        boolean isFlag8192 = helper.isFlag8192(info.getAppPackageName());
        boolean needNative = GSUtil.isPackageExcluded(activity, info.getAppPackageName());
        boolean isFlag262144 = helper.isFlag262144(info.getAppPackageName());
        LogUtil2.d("InstallNativeTypeInterceptor", "InstallNativeTypeInterceptor: marketType:" + isFlag8192
                + " unableInstallNative_pre:" + needProtected + " installNative: " + isSign32
                + " isNativeVpnOrUnableGameStartedPre:" + needNative);
        boolean protectedNative = false;
        boolean flag8192Native = false;
        boolean flag262144Native = false;
        boolean isNativeInstall = false;
        // The install check only runs when one of these four flags is set; isFlag32 and isSign32
        // are never gated by it.
        if (needProtected || isFlag8192 || isFlag262144 || needNative) {
            // True when the package is not installed on the device; each gated flag below keeps
            // its value only in that case, and isNativeInstall is then reused to hold needNative
            // combined with it.
            isNativeInstall = !GSUtil.isPackageInstalled(activity, info.getAppPackageName());
            LogUtil2.d("InstallNativeTypeInterceptor", "InstallNativeTypeInterceptor: isNativeInstall:" + isNativeInstall);
            protectedNative = needProtected && isNativeInstall;
            flag8192Native = isFlag8192 && isNativeInstall;
            flag262144Native = isFlag262144 && isNativeInstall;
            isNativeInstall = needNative && isNativeInstall;
        }

        if ((protectedNative || isFlag32 || isSign32 || flag8192Native || flag262144Native || isNativeInstall) && isExportable) {
            Message message = new Message();
            // Example: isFlag32 true with every other flag false gives 13, while isSign32 true
            // gives 23 whatever isFlag32 holds.
            message.what = (isSign32 || protectedNative || flag8192Native || flag262144Native || isNativeInstall) ? 23 : 13;
            Bundle bundle = new Bundle();
            bundle.putString("pkg", info.getAppPackageName());
            // The keys pkg, path and appName are the ones installSplitApks reads back.
            bundle.putString("path", GSUtil.getExistingFilePath(info.getPath()));
            bundle.putString("appName", info.getAppName());
            message.obj = bundle;
            handleInstallRequest(request, message, bundle);
            //Intercept ! This interceptor has terminated the chain.
            return true;
        } else {
            boolean isOriginAntiPlugin = helper.isOriginMainInGroup(info.getAppPackageName());
            boolean isAntiPlugin = helper.isMainTypeInGroup(info.getAppPackageName());
            boolean isNativeGame = helper.needsVmHandling(info.getAppPackageName(), activity);
            // needsVmHandling is called again here; isNativeGame only feeds the log line.
            if ((helper.needsVmHandling(info.getAppPackageName(), activity) || isOriginAntiPlugin || isAntiPlugin) &&
                    !AbTestCnHelper.INSTANCE.isSpecialPkgEnabled(info.appPackageName)) {
                LogUtil2.d("InstallNativeTypeInterceptor", "InstallNativeTypeInterceptor: need remove inner apks isNative:" + isNativeGame + ", isOriginAntiPlugin = " + isOriginAntiPlugin + ", isAntiPlugin = " + isAntiPlugin + ", pkg = " + info.getAppPackageName());
                // Removal is skipped for packages that AbTestCnHelper reports as enabled special
                // packages.
                ApkUtil.removeInnerApks(activity, info.getAppPackageName());
            }
        }
        // The request is copied through toBuilder, so every other field carries over and only
        // accountAffinity becomes 0 for the later interceptors.
        return chain.proceed(request.toBuilder().setAccountAffinity(0).build());
    }

    private void handleInstallRequest(Request2 request, Message message, Bundle bundle) {

        // With the S flag set, a local confirm dialog is shown and message goes unused; otherwise
        // the launcher dialog receives message, and InstallCallback installs once the action is
        // done.
        if (AppConfig.isFlagS(request.getActivity())) {
            showConfirmDialog(request.getActivity(), new CustomDialog.OnDialogButtonClickListener() {
                @Override
                public void onClick4(View view, Dialog dialog) {
                    installSplitApks(request.getActivity(), bundle);
                }
            });
        } else {
            request.getLauncher().showDialog(message, new InstallCallback());
        }
    }

    /**
     * Runs on the io pool and installs only when SplitInstallManager.checkExportable accepts the
     * name, path and package read from the bundle; a bundle missing those keys passes nulls.
     */
    public void installSplitApks(Context context, Bundle bundle) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String pkg = bundle.getString("pkg");
                String path = bundle.getString("path");
                String appName = bundle.getString("appName");
                if (SplitInstallManager.checkExportable(appName, path, pkg, context)) {
                    LogUtil2.d("InstallNativeTypeInterceptor", "0 need split apk install");
                    ApkInstallUtil.installApp(context, path, pkg, appName, null);
                }
            }
        });
    }

    private void showConfirmDialog(Context context, final CustomDialog.OnDialogButtonClickListener listener) {
        final BaseLayoutDialog dialog = new BaseLayoutDialog(context) {
            @Override
            protected void onContentReady(View contentView) {
                TextViewUtils.findView("btn_confirm", contentView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        dismiss();
                        // The dialog argument is null; the listener built in handleInstallRequest
                        // uses only the bundle it captured.
                        listener.onClick4(v, null);
                    }
                });
            }

            @Override
            protected int getDialogWidth(WindowManager windowManager) {
                // -1 equals WindowManager.LayoutParams.MATCH_PARENT, and both dimensions use it.
                return -1;
            }

            @Override
            protected int getDialogHeight(WindowManager windowManager) {
                return -1;
            }

            @Override
            public String getLayoutName() {
                return "dialog_export_tips";
            }
        };
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private class InstallCallback implements LaunchDialog.DialogListener {

        @Override
        public void onDialogActionDone(final Context context, RegionSelectDialog dialog,
                                       int type, Message message,
                                       int arg) {
            // Only types 13 and 23, the what values set in intercept3, trigger an install, and
            // message.obj must then be the Bundle built there; any other type is ignored.
            switch (type) {
                case 13:
                case 23: {
                    final Bundle bundle = (Bundle) message.obj;
                    installSplitApks(context, bundle);
                    break;
                }
            }
        }

        /**
         * Left empty, so other dialog actions do nothing here.
         */
        @Override
        public void onDialogAction(Context context, RegionSelectDialog dialog, int type, Message message, int arg) {

        }
    }
}
