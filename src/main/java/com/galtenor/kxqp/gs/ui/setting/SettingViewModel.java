/*
 * Reinstalls three Google service packages inside the app's game library and reports progress
 * through a LiveData. reinstallGmsComponents posts 1, hands the work to ThreadPool.ioAfterSerial,
 * and shows a success or failure toast before posting 2. For each package it resets state and
 * version, clears plugin files and game data, and reinstalls and reloads the package if the app
 * repository knows it. getInstallState exposes the LiveData to observers.
 */
package com.galtenor.kxqp.gs.ui.setting;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.install.InstallResult;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class SettingViewModel extends AndroidViewModel {
    /**
     * Application context, which outlives any activity, used by the background work for files,
     * preferences, repository and toasts.
     */
    private Context appContext;
    /**
     * Receives 1 when a reinstall starts and 2 when it ends, whatever the outcome.
     */
    private MutableLiveData<Integer> resultLiveData = new MutableLiveData<>();

    public SettingViewModel(Application application) {
        super(application);
        appContext = application.getApplicationContext();
    }

    public void reinstallGmsComponents() {
        // postValue can be called from any thread; observers receive the value later on the main
        // thread.
        resultLiveData.postValue(1);
        final List<String> packageNames = new ArrayList<>();
        packageNames.add("com.google.android.gsf.login");//登录服务的登记包名
        packageNames.add("com.google.android.gsf");
        packageNames.add("com.google.android.gms");//谷歌服务包名
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                // Stays true unless an app found in the repository fails to install or load;
                // packages with no repository entry never count as failures.
                boolean isSuccess = true;
                for (String packageName : packageNames) {
                    GameLibManager.getInstance().resetGameState(0, packageName);
                    GameLibManager.getInstance().setVersion(0, packageName, "*CURRENT*");
                    File dir = new File(GSUtil.getAppInfoString(appContext) + "/gameplugins/" + packageName);
                    if (dir.exists() && dir.isDirectory()) {
                        //保留 lib 和 PluginInfo，删除其余文件
                        File[] list = dir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return !TextUtils.equals(name, "lib") &&
                                        !TextUtils.equals(name, "PluginInfo");
                            }
                        });
                        for (File file : list) {
                            FileUtil.deleteFile(file);
                        }
                    }
                    PlatSdkHelper.clearGameData(appContext, packageName);
                    GaltenorAppInfo appInfo = AppRepository.getInstance(appContext).getAppByPackage(packageName);
                    LogUtil2.d("SettingViewModel",
                            String.format("SettingViewModel/run:thread(%s) packageName(%s) appInfo(%s)", Thread.currentThread().getName(), packageName, appInfo));
                    if (appInfo != null) {
                        String apkPath = appInfo.getPath();
                        // Starts at 65538 and becomes 327682 for paths ending in .b64 or .b32,
                        // which also switch the plugin path to the assistant package below;
                        // imported apps then get 0x80000000 OR-ed in.
                        int flag = 65538;
                        boolean use64 = false;
                        if (apkPath.endsWith(".b64") || apkPath.endsWith(".b32")) {
                            flag = 327682;
                            use64 = true;
                        }
                        // A path without the host package name counts as imported; otherwise the
                        // APK path replaces the package name for installPackage. Reassigning the
                        // loop variable only changes this iteration's local copy, not the list.
                        if (!apkPath.contains(appContext.getPackageName())) {
                            LogUtil2.d("SettingViewModel",
                                    String.format("SettingViewModel/run:thread(%s) imported packageName(%s) apkPath(%s)", Thread.currentThread().getName(), packageName, apkPath));
                            flag |= 0x80000000;
                            //导入游戏的游戏类型特殊处理
                            if (TextUtils.equals(appInfo.getGameType(), String.valueOf(1))) {
                                appInfo.gameType = String.valueOf(5);
                                AppRepository.getInstance(appContext).updateApp(appInfo);
                            }
                        } else {
                            packageName = apkPath;
                        }
                        int installRes = GameLibManager.getInstance().installPackage(0, packageName, flag);
                        // Read from the feature_all preferences. For .b64/.b32 apps every
                        // occurrence of the host package name is replaced with the assistant
                        // package, so with host a.b and assistant a.b.x, "/x/a.b/p" becomes
                        // "/x/a.b.x/p". With no assistant package the path stays unchanged.
                        String path64 = appContext.getSharedPreferences("feature_all", Context.MODE_PRIVATE).getString("current_plugin_path", null);
                        if (use64) {
                            String assistantPkg = PlatSdkHelper.getAssistantPackage(appContext);
                            if (!TextUtils.isEmpty(assistantPkg)) {
                                path64 = path64.replace(appContext.getPackageName(), assistantPkg);
                            }
                        }
                        // Loads by the app's own package name, never by the possibly reassigned
                        // packageName.
                        int loadResult = GameLibManager.getInstance().loadPlugin(0, appInfo.appPackageName, path64, 2);
                        InstallResult result = new InstallResult(appContext);
                        result.handle(appInfo.appPackageName, apkPath, installRes);
                        // InstallResult.handle has already received installRes; the package counts
                        // as successful only when both installRes and loadResult equal 1.
                        if (installRes == 1 && loadResult == 1) continue;
                        isSuccess &= false;
                    }
                }
                if (isSuccess) {
                    ToastUtil.showToast(appContext, appContext.getString(R.string.gms_installing_success), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(appContext, appContext.getString(R.string.gms_installing_failed), Toast.LENGTH_SHORT);
                }
                resultLiveData.postValue(2);
            }
        });
    }

    public LiveData<Integer> getInstallState() {
        return resultLiveData;
    }
}
