/*
 * Turns an integer install result code into a reaction the user sees. handle sends each known
 * negative code to one ResultHandler method, while getErrorMessage maps the same codes to a string
 * with no side effects. Most handlers show a long toast that starts with the install-failure text.
 * Handlers tied to the assistant package may also start its activity and, one second later on an
 * IO thread, restart the single-APK import through SmtServService. handle does nothing for -1 and
 * for unlisted codes.
 */
package com.galtenor.kxqp.install;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;

public class InstallResult {
    /**
     * Created once in the constructor with the same context; handle returns early if it is null.
     */
    private ResultHandler resultHandler;
    private Context context;

    public InstallResult(Context context) {
        this.context = context;
        resultHandler = new ResultHandler(context);
    }

    /**
     * 安装结果处理
     */
    public InstallResult handle(String packageName, String apkPath, int installResult) {
        Log.d("InstallResult", String.format("InstallResult/handle:thread(%s) packageName(%s) apkPath(%s) result(%s)",
                Thread.currentThread().getName(), packageName, apkPath, installResult));
        ResultHandler handler = this.resultHandler;
        if (handler == null) {
            return this;
        }
        // Zero, positive and unlisted codes match no case, and -1 (already present) does nothing.
        // For example, -8 calls onParseApkError.
        switch (installResult) {
            case -1:           //已存在(置顶并标识已存在)
                break;
            case -2:           //不可用资源
                handler.onInvalidApk(packageName, apkPath);
                break;
            case -3:           //apk路径为空
                handler.onFileNotFound();
                break;
            case -4:           //辅助包不可用
                handler.onAssistantAppNotAvaliable(packageName, apkPath);
                break;
            case -5:           //缓存跨进程复制到助手包失败
                handler.onCopyApkToAssistantAppFail(packageName, apkPath);
                break;
            case -6:           //谷歌框架太低(更新系统)
                handler.onLowVersionGmsFail();
                break;
            case -7:           //安装失败(未知原因)
                handler.onInstallFail();
                break;
            case -10:           //助手包得到父包的路径失败
                handler.onCopyApkAssistantToMainAppFail(packageName, apkPath);
                break;
            case -8:           //解析失败
                handler.onParseApkError();
                break;
            case -9:           //助手包ContentProvider连接
                handler.onAssistantAppProviderCallFail(packageName, apkPath);
                break;
            case -11:           //缓存跨进程复制到内部存储目录失败
                handler.onCopyApkToInternalDataDirFail(packageName, apkPath);
                break;
        }
        // Returns this so calls can be chained.
        return this;
    }

    /**
     * Defaults to the "unknown" string, which is also what -1 and any unlisted code return. Codes
     * -2 and -7 share the install_fail text.
     */
    public static String getErrorMessage(Context context, int installResult) {
        String res = context.getString(R.string.unknown);
        switch (installResult) {
            case -1:           //已存在(置顶并标识已存在)
                break;
            case -2:           //不可用资源
                res = context.getString(R.string.install_fail);
                break;
            case -3:           //apk路径为空
                res = context.getString(R.string.file_not_found);
                break;
            case -4:           //辅助包不可用
                res = context.getString(R.string.assistant_package_not_avaliable_please_restart_app);
                break;
            case -5:           //缓存跨进程复制到助手包失败
                res = context.getString(R.string.copy_apk_to_assistant_app_fail);
                break;
            case -6:           //谷歌框架太低(更新系统)
                res = context.getString(R.string.install_to_low_version_gms_fail);
                break;
            case -7:           //安装失败(未知原因)
                res = context.getString(R.string.install_fail);
                break;
            case -10:           //助手包得到父包的路径失败
                res = context.getString(R.string.copy_apk_assistant_to_main_app_fail);
                break;
            case -8:           //解析失败
                res = context.getString(R.string.parse_apk_error);
                break;
            case -9:           //助手包ContentProvider连接
                res = context.getString(R.string.assistant_app_connect_fail);
                break;
            case -11:           //缓存跨进程复制到内部存储目录失败
                res = context.getString(R.string.copy_apk_to_internal_data_dir_fail);
                break;
        }
        return res;
    }

    /**
     * 单个处理
     */
    public static class ResultHandler {
        /**
         * Every handler reads its strings and starts its components through this context.
         */
        private Context context;

        public ResultHandler(Context context) {
            this.context = context;
        }

        public ResultHandler() {
        }

        /**
         * 解析apk错误
         */
        public void onParseApkError() {
            showToast(context.getString(R.string.parse_apk_error));
        }

        /**
         * 缓存文件丢失
         */
        public void onFileNotFound() {
            showToast(context.getString(R.string.file_not_found));
        }

        /**
         * 助手包不可用
         */
        public void onAssistantAppNotAvaliable(final String packageName, final String apkPath) {
            // This value is read before the assistant is started and captured for the delayed
            // task, so the later decision uses the state at the time of failure.
            final boolean existAssistant = GamePluginUtils.isConfigEnabled(context);
            Log.d("InstallResult", String.format("ResultHandler/onAssistantAppNotAvaliable:thread(%s) existAssistant(%s)",
                    Thread.currentThread().getName(), existAssistant));
            // The assistant activity starts first. The re-check runs only after the 1000 ms delay
            // and then on an IO thread, which keeps the availability checks and the service start
            // off the main thread.
            launchAssistantApp();
            ThreadPool.mainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    //尝试重新安装谷歌框架
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            reinstallGoogleApp(packageName, apkPath, existAssistant);
                        }
                    });
                }
            }, 1000);
        }

        /**
         * 重新安装谷歌框架
         */
        private void reinstallGoogleApp(String packageName, String apkPath, boolean existAssistant) {
            // When the assistant config was disabled, nothing at all happens, not even a toast.
            if (existAssistant) {
                //尝试重新安装谷歌框架
                boolean isAssistantAvailable = PlatSdkHelper.isAssistantAvailable(context);
                Log.d("InstallResult", String.format("ResultHandler/reinstallGoogleApp:thread(%s) packageName(%s) isAssistantAvailable(%s)",
                        Thread.currentThread().getName(), packageName, isAssistantAvailable));
                //尝试check一次
                if (!isAssistantAvailable) {
                    PlatSdkHelper.checkAssistantAvailable(context, true);
                }
                isAssistantAvailable = PlatSdkHelper.isAssistantAvailable(context);
                Log.d("InstallResult", String.format("ResultHandler/reinstallGoogleApp:thread(%s) isAssistantAvailableAfterCheck(%s)",
                        Thread.currentThread().getName(), isAssistantAvailable));
                //二次check重新安装谷歌框架
                if (isAssistantAvailable) {
                    reInstallGooglePackage(context, apkPath, packageName);
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.assistant_package_not_avaliable_please_restart_app), Toast.LENGTH_LONG);
                }
            }
        }

        public void onCopyApkToAssistantAppFail(String packageName, String apkPath) {
            // Plugin packages are retried through reinstallGoogleApp, which may show its own
            // toast. Other packages get a toast only when the assistant config is enabled.
            boolean isPlugin = PluginUtil.isPluginPackage(packageName);
            boolean existAssistant = GamePluginUtils.isConfigEnabled(context);
            Log.d("InstallResult", String.format("ResultHandler/onCopyApkToAssistantAppFail:thread(%s) packageName(%s) existAssistant(%s)",
                    Thread.currentThread().getName(), packageName, existAssistant));
            if (isPlugin) {
                reinstallGoogleApp(packageName, apkPath, existAssistant);
                return;
            }
            //需要存在谷歌框架才提示
            if (existAssistant) {
                showToast(context.getString(R.string.copy_apk_to_assistant_app_fail));
            }
        }

        public void onCopyApkAssistantToMainAppFail(String packageName, String apkPath) {
            boolean existAssistant = GamePluginUtils.isConfigEnabled(context);
            Log.d("InstallResult", String.format("ResultHandler/onCopyApkAssistantToMainnAppFail:thread(%s) packageName(%s) existAssistant(%s)",
                    Thread.currentThread().getName(), packageName, existAssistant));
            // With the assistant config disabled, this failure passes without any message.
            if (existAssistant) {
                showToast(context.getString(R.string.copy_apk_assistant_to_main_app_fail));
            }
        }

        /**
         * 低版本谷歌服务
         */
        public void onLowVersionGmsFail() {
            showToast(context.getString(R.string.install_to_low_version_gms_fail));
        }

        /**
         * 安装失败
         */
        public void onInstallFail() {
            showToast(context.getString(R.string.install_fail));
        }

        /**
         * 显示当前错误
         */
        private void showToast(String message) {
            //拼接原本文字显示错误
            final String tip = context.getString(R.string.install_fail);
            // Every message appears as the install-failure text, a colon, then the specific
            // message. So onInstallFail and non-plugin onInvalidApk show that same text on both
            // sides of the colon.
            ToastUtil.showToast(context, tip + ":" + message, Toast.LENGTH_LONG);
        }

        /**
         * 谷歌框架不可用场景下重新安装google框架
         */
        private void reInstallGooglePackage(Context context, String apkPath, String pkgName) {
            Log.d("InstallResult", String.format("ResultHandler/reInstallGooglePackage:thread(%s) packageName(%s) apkPath(%s)",
                    Thread.currentThread().getName(), pkgName, apkPath));
            // Asks SmtServService to import this one APK again, with key_need_copy set to true.
            // The action string and extra keys must match what the service reads.
            final Intent service = new Intent(context, SmtServService.class);
            service.setAction("com.galtenor.kxqp.action.import.single.apk");
            service.putExtra("key_package_name", pkgName);
            service.putExtra("key_apk_path", apkPath);
            service.putExtra("key_need_copy", true);
            // A failure to start the service is logged and swallowed, so the caller gets no
            // signal.
            try {
                context.startService(service);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("InstallResult", "ResultHandler/reInstallGooglePackage:" + e.toString());
            }
        }

        /**
         * 不可用资源
         */
        public void onInvalidApk(final String packageName, final String apkPath) {
            Log.d("InstallResult", String.format("ResultHandler/onInvalidApk:thread(%s)",
                    Thread.currentThread().getName()));
            // The APK is checked for every package, and plugin packages run the same check once
            // more below before the assistant checks.
            ApkUtil.checkApk(context, new File(apkPath));
            if (PluginUtil.isPluginPackage(packageName)) {
                ApkUtil.checkApk(context, new File(apkPath));

                AssistantAppManager appManager = AssistantAppManager.getInstance(context);
                boolean assistantReady = appManager.isAssistantReady();
                boolean assistantAvaliable = PlatSdkHelper.isAssistantAvailable(context);
                // Both the manager's ready flag and PlatSdkHelper's availability must hold.
                // Otherwise a plugin package ends here with no toast.
                boolean checkPass = assistantReady && assistantAvaliable;
                if (checkPass) {
                    initAssistantAppVm();
                    // Inside a transaction, the stored row for the package gets gameType "1"; if
                    // there is no row, nothing changes.
                    AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                            if (appInfo != null) {
                                appInfo.gameType = String.valueOf(1);
                                AppRepository.getInstance(context).updateApp(appInfo);
                            }
                        }
                    });
                }
            } else {
                showToast(context.getString(R.string.install_fail));
            }
        }

        /**
         * 初始化助手包的虚拟机信息
         */
        private void initAssistantAppVm() {
            // Only fetches and logs the assistant info bundle for index 1; nothing is stored.
            Bundle assistantInfo = GameLibManager.getInstance().getAssistantInfo(1);
            Log.d("InstallResult", String.format("ResultHandler/initAssistantAppVm:thread(%s) assistantInfo(%s)",
                    Thread.currentThread().getName(), assistantInfo));
        }

        public void onAssistantAppProviderCallFail(String packageName, String apkPath) {
            final boolean existAssistant = GamePluginUtils.isConfigEnabled(context);
            Log.d("InstallResult", String.format("ResultHandler/onAssistantAppProviderCallFail:thread(%s) packageName(%s) existAssistant(%s)",
                    Thread.currentThread().getName(), packageName, existAssistant));
            //需要存在谷歌框架才提示
            if (existAssistant) {
                // The under_trying text follows the connection-failure text. The launch and
                // delayed retry below run either way, but reinstallGoogleApp does nothing when
                // existAssistant is false.
                showToast(context.getString(R.string.assistant_app_connect_fail) + ":" + context.getString(R.string.under_trying));
            }
            launchAssistantApp();
            // Uses the same 1000 ms main-thread delay and then the IO hop as
            // onAssistantAppNotAvaliable.
            ThreadPool.mainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    //尝试重新安装谷歌框架
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            reinstallGoogleApp(packageName, apkPath, existAssistant);
                        }
                    });
                }
            }, 1000);
        }

        /**
         * 启动谷歌服务
         */
        private void launchAssistantApp() {
            //拉起google框架
            Intent intent = new Intent();
            // Targets com.galtenor.kxqp.ui.ProgressActivity inside whatever package
            // GamePluginUtils reports. NEW_TASK is needed because the context does not have to be
            // an Activity.
            intent.setComponent(new ComponentName(GamePluginUtils.getReplacementPackageName(context),
                    "com.galtenor.kxqp.ui.ProgressActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If that package or activity is missing, the exception is logged and the caller still
            // goes on to schedule its delayed retry.
            try {
                context.startActivity(intent);
                Log.d("InstallResult", String.format("ResultHandler/launchAssistantApp:thread(%s)",
                        Thread.currentThread().getName()));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("InstallResult", "ResultHandler/launchAssistantApp:" + e.toString());
            }
        }

        /**
         * 没有缓存到内部存储，不可用
         */
        public void onCopyApkToInternalDataDirFail(String packageName, String apkPath) {
            showToast(context.getString(R.string.copy_apk_to_internal_data_dir_fail));
        }
    }
}
