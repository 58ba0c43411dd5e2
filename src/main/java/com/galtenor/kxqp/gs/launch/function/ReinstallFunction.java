/*
 * Checks at launch whether a game's recorded install position disagrees with the host's 32/64-bit
 * architecture, or whether its directory under gameplugins is missing. If either holds, it
 * reinstalls the game instead of letting the launch go on. apply wraps the request in an
 * ObservableSource whose subscribe runs reinstallIfNeeded. That method either calls onNext to pass
 * the request downstream or calls onComplete to end the chain without emitting. It ends the chain
 * when there is no activity or when a reinstall has been started.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.MainHelper;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.io.File;

/**
 * 启动页检测游戏的版本发布的不一致（32/64）情况
 */
public class ReinstallFunction implements Function {
    @Override
    public Object apply(Object p) throws Exception {
        // The raw Function signature takes Object, so the input must be an Interceptor2.Request2
        // or the cast throws ClassCastException.
        return createInstallCheck((Interceptor2.Request2) p);
    }

    public ObservableSource<Interceptor2.Request2> createInstallCheck(final Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                // Nothing runs until subscription, and each subscribe repeats the whole check.
                reinstallIfNeeded(observer, request);
            }
        };
    }

    private void reinstallIfNeeded(Observer<? super Interceptor2.Request2> observer, Interceptor2.Request2 request) {
        Log.d("ReinstallFunction", String.format("ReinstallFunction/checkServerControlInstallPosition:thread(%s)", Thread.currentThread().getName()));
        Context context = request.getActivity();
        // Without an activity there is no context to start the install service from, so the chain
        // is completed with no item and the game is not launched.
        if (context == null) {
            observer.onComplete();
            return;
        }

        String pkg = request.getAppInfo().getAppPackageName();
        GaltenorAppInfo appInfo = request.getAppInfo();
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(pkg);
        LogUtil2.d("ReinstallFunction", String.format("ReinstallFunction/checkServerControlInstallPosition:thread(%s) pkg(%s) appExtraBean(%s)", Thread.currentThread().getName(), pkg, appExtraBean));
        LogUtil2.d("ReinstallFunction", String.format("ReinstallFunction/checkServerControlInstallPosition:thread(%s) pkg(%s) appInfo(%s)", Thread.currentThread().getName(), pkg, appInfo));
        // With no extra record for the package, no check is made and the request goes straight to
        // onNext.
        if (appExtraBean != null) {

            boolean isInstalledIn32Bit = appExtraBean.getPositionFlag() == 0;
            boolean isMaster64Bit = ArchCompatManager.getInstance(context).is64Bit();
            // True when the install position mismatches the host: a 64-bit host with flag 0 needs
            // a reinstall, as does a 32-bit host with any non-zero flag. Matching pairs give
            // false.
            boolean needReinstall = isMaster64Bit ? isInstalledIn32Bit : !isInstalledIn32Bit;
            GameType gameType = GameTypeHelper.getGameTypesCopy().get(pkg);
            // A missing game type or null field defaults to 0, which passes both bit tests below.
            int extType = (gameType != null && gameType.getExt() != null) ? gameType.getExt() : 0;
            int mainType = (gameType != null && gameType.getMain() != null) ? gameType.getMain() : 0;
            LogUtil2.d("ReinstallFunction", String.format("ReinstallFunction/checkServerControlInstallPosition:thread(%s) pkg(%s) extType(%s),mainType(%s), getGameType(%s), getExtra(%s), appInfo.gameType(%s)",
                    Thread.currentThread().getName(), pkg, extType, mainType, appExtraBean.getGameType(), appExtraBean.getExtra(), appInfo.gameType));

            boolean reinstallSpecial = false;
            // The data-directory check applies only when all of these hold: bit 0x80 of extType is
            // clear, the low three bits of mainType are not all set (mainType 5 passes, 15 does
            // not), the package is not excluded, and PlatSdk reports no package info for it.
            if ((extType & 0x80) != 0x80
                    && (mainType & 7) != 7
                    && !GSUtil.isPackageExcluded(context, pkg)
                    && PlatSdk.getInstance().getPackageInfo(context, pkg, 0) == null) {
                // 游戏数据目录不存在时需要重新安装
                String dataPkgPath = PathUtil.getDataPkgPath(context);
                File gameDataDir = new File(dataPkgPath + "/gameplugins/" + pkg);
                if (!gameDataDir.exists()) {
                    reinstallSpecial = true;
                    Log.e("ReinstallFunction", String.format("ReinstallFunction/checkServerControlInstallPosition:not exists gameDataDir path(%s)", gameDataDir.getAbsolutePath()));
                }
            }


            Log.d("ReinstallFunction", String.format("ReinstallFunction/checkServerControlInstallPosition:thread(%s) pkg(%s) isInstalledIn32Bit(%s) isMaster64Bit(%s) needReinstall(%s), reinstallSpecial(%s)"
                    , Thread.currentThread().getName(), pkg, isInstalledIn32Bit, isMaster64Bit, needReinstall, reinstallSpecial));

            // Because && binds tighter than ||, reinstallSpecial alone is enough. Otherwise server
            // control value 1, needReinstall and a cpu value of 0 or -1 are all required.
            if (appExtraBean.getServerControlInstallPosition() == 1 && needReinstall
                    && (appExtraBean.getCpu() == 0 || appExtraBean.getCpu() == -1) || reinstallSpecial) {
                Log.d("ReinstallFunction", String.format("ReinstallFunction/checkServerControlInstallPosition:thread(%s) need reinstall appExtraBean(%s)", Thread.currentThread().getName(), appExtraBean));
                //更新数据库
                MainHelper.setNotInstalledState(context, appInfo.getAppPackageName());
                //启动服务安装应用
                Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
                intent.setComponent(new ComponentName(context, SmtServService.class));
                Bundle bundle = new Bundle();
                bundle.putString("pkg", appInfo.getAppPackageName());
                bundle.putString("apkPath", appInfo.getPath());
                // installType is the app's gameType parsed as an int when it is non-empty and all
                // digits, so "3" gives 3 while "" or "a3" gives 0. An all-digit string beyond int
                // range makes parseInt throw.
                bundle.putInt("installType", !TextUtils.isEmpty(appInfo.getGameType()) && TextUtils.isDigitsOnly(appInfo.getGameType()) ? Integer.parseInt(appInfo.getGameType()) : 0);
                bundle.putBoolean("isStartApp", true);
                intent.putExtra("bundle", bundle);
                // The package is marked not installed before the service starts. The service
                // receives the package, apk path, install type and start flag in a bundle under
                // the "bundle" extra.
                context.startService(intent);
                Log.d("ReinstallFunction", String.format("ReinstallFunction/checkServerControlInstallPosition:thread(%s) reinstall packageName(%s)", Thread.currentThread().getName(), appInfo.getAppPackageName()));
                // Completing without onNext stops the launch chain here.
                observer.onComplete();
                return;
            }
        }

        observer.onNext(request);
    }
}
