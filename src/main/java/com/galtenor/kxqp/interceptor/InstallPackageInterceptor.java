/*
 * Performs the actual game-library install for a request and ends the chain here, since it never
 * calls proceed. It chooses what to hand to the installer from the standby flag. When no plugin
 * folder exists it re-shows the game and may clear its data, and when the app supports switching
 * language it resets that package's language state. It then times the install call and returns the
 * installer's code in a new Response2. Flags and paths it reads may already have been rewritten by
 * interceptors that ran earlier on the same Request2.
 */
package com.galtenor.kxqp.interceptor;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gamelib.AppLifecycleProxy;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeRepository;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;

public class InstallPackageInterceptor implements Interceptor2 {
    /**
     * 安装游戏库的时候需要根据是绝对路径还是相对路径来作不同的设置
     * 此处便作了相应的设置
     */
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        // Built before the install so it carries the request's path and package name; resultCode
        // stays 0 until it is set below.
        Response2 response2 = new Response2(request);
        Log.d("InstallPackageInterceptor", "InstallInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");

        // Standby requests install from the APK path, and all others pass the package name
        // instead; for example, standby false sends the package name string to installGameLib.
        String targetData = request.getApkPath();
        if (!request.isStandby()) {
            targetData = request.getPackageName();
        }
        File realApkPath = new File(GSUtil.getAppInfoString(request.getContext()) + "/gameplugins/"
                + request.getPackageName());
        // Both steps in this block run only when the per-package folder under gameplugins is
        // absent; an existing folder skips them.
        if (!realApkPath.exists()) {
            GSUtil.showOrHideGame(request.getContext(), request.getPackageName(), true);
            // Bit 0x40000 of the flag decides whether game data is cleared, and it is checked only
            // on this missing-folder path.
            if ((request.getFlag() & 0x40000) == 0x40000) {
                PlatSdkHelper.clearGameData(request.getContext(), request.getPackageName());
            }
        }

        //增加语言切换功能
        Context context = request.getContext();
        // With a null context the whole language reset is skipped, but the install below still
        // runs.
        if (context != null) {
            AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(request.getPackageName());
            LogUtil2.d("InstallPackageInterceptor", "InstallInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, appExtraBean = 【" + appExtraBean + "】");
            if (appExtraBean != null && appExtraBean.getSupportChangeLanguage() > 0) {
                //重置自动设置标志位
                SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "sp_total_info");
                // The key is the fixed prefix with the package name appended, so only this
                // package's marker is removed.
                spHelper.remove("sp_key_pkg_language_has_auto_set_" + request.getPackageName());

                //重置次数
                LanguageChangeRepository.getInstance(context).resetTimes(request.getPackageName());
                LogUtil2.d("InstallPackageInterceptor", "InstallInterceptor/accept() called with: packageName = " + request.getPackageName() + "appExtraBean.getSupportChangeLanguage() = 【" + appExtraBean.getSupportChangeLanguage()+ "】");
                AppLifecycleProxy.getInstance().updateLanguage(0, request.getPackageName(), null);
            }
        }

        //开始安装游戏库
        long millis = System.currentTimeMillis();
        // Wall-clock milliseconds taken around this call give timeDuration; for example, a start
        // of 1000 and an end of 1450 give 450.
        int resultCode = GameLibManager.getInstance().installGameLib(request.getUid(), targetData, request.getFlag());
        long millis1 = System.currentTimeMillis();
        response2.timeDuration = millis1 - millis;
        Log.e("InstallPackageInterceptor", "InstallInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, startTime = 【" + millis + "】,endTime = " + millis1 + ", timeDuration = " + response2.timeDuration + ", vmResultCode = " + resultCode + ", targetData = " + targetData);
        // The installer's code is copied unchanged, so negative codes reach the interceptors that
        // wrap this one.
        response2.resultCode = resultCode;
        return response2;
    }
}
