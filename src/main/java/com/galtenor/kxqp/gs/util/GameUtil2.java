/*
 * Gathers per-package lookups and the step that launches a game. Most instance methods read a
 * package's AppExtraBean from AppRepository and return null or false when there is no record. The
 * static launchGame updates launch counters in the "last_app_and_count" preferences before
 * starting the package's launch activity. One shared instance is created lazily by getInstance,
 * and the public constructor allows others as well.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.List;

/**
 * 应用信息方法类
 *
 */
public class GameUtil2 {

    private static GameUtil2 instance;

    /**
     * Created on the first call and reused on later calls.
     */
    public static GameUtil2 getInstance() {
        if (instance == null) {
            instance = new GameUtil2();
        }
        return instance;
    }

    /*
     * 社交软件
     */
    public static final String[] socialAppPackages = new String[] {
            //微信
            "com.tencent.mm",
            //qq
            "com.tencent.mobileqq",
            //qq国际
            "com.tencent.mobileqqi",
            //qq轻聊
            "com.tencent.qqlite",
            "com.immomo.momo",
            "com.taobao.taobao",
            //快手
            "com.smile.gifmaker",
            //全民k歌
            "com.tencent.karaoke",
            //找附近
            "com.anansimobile.city_ar",
            //摩拜
            "com.mobike.mobikeapp",
            //blued
            "com.soft.blued",
            //滴滴打车
            "com.sdu.didi.psnger",
            //墙咚
            "com.p1.mobile.putong",
            "com.whatsapp"
    };

    public GameUtil2() {
    }

    /*
     * 获取平台渠道号
     */
    public String getAppChannel(Context context) {
        // Null when context is null; otherwise GameUtil's channel value turned into text.
        String appChannel = null;
        if (context != null) {
            appChannel = String.valueOf(GameUtil.getChannel(context));
        }
        return appChannel;
    }

    public boolean isNetworkConnected(Context ctx) {
        if (ctx != null) {
            // Returns false for a null context or when there is no active network.
            ConnectivityManager connectionManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectionManager.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isConnected();
            }
        }

        return false;
    }

    /**
     * 判断Sdk是否存活
     */
    public static boolean checkPlatSdk(String pkg) {
        // Asks PlatSdk whether a process for the package is running.
        return PlatSdk.getInstance().isProcessRunning(pkg);
    }

    /**
     * 获取充值中心
     */
    public Entrance getGameMallEntrance(Context context, String pkg) {
        // In the main version no mall entrance is offered at all.
        if (PackageChecker.Companion.getInstance().isMainVersion()){
            return null;
        }
        AppExtraBean extraBean = AppRepository.getInstance(context).getAppExtra(pkg);
        if (extraBean != null) {
            List<Entrance> list = extraBean.getEntrancesList();
            if (list != null && list.size() > 0) {
                // Returns the first entrance whose url is not empty; if none qualifies, the method
                // falls through to null.
                for (Entrance entrance : list) {
                    if (!StringUtils.isEmpty(entrance.url)) {
                        Log.d("GameUtil", "getGameMallUrl: rechargeItem::" + entrance);
                        return entrance;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取悬浮窗入口
     */
    public String getFloatingEntrance(Context context, String pkg) {
        AppExtraBean extraBean = AppRepository.getInstance(context).getAppExtra(pkg);
        // Null when the repository has no extra data for the package.
        return extraBean == null ? null : extraBean.getFloatingEntrances();
    }

    public static boolean isAccDetectEnabled(Context ctx, String pkg) {
        AppExtraBean bean = AppRepository.getInstance(ctx).getAppExtra(pkg);
        if(bean != null) {
            // Only a switch value of exactly 1 enables detection, and a missing record also means
            // disabled.
            return bean.getAccDetectSwitch() == 1;
        } else {
            return false;
        }
    }

    public static void startLocalGame(Context context, String pkg) {
        // Delegates to launchGame with no extra steps.
        launchGame(context, pkg);
    }

    public static void launchGame(Context context, String pkg) {
        try {
            //添加应用
            boolean hasLaunched = SharedPrefsHelper.open(context, "last_app_and_count").getBoolean("sp_key_has_Launched_game",false);
            //应用启动次数
            int startGameTime = SharedPrefsHelper.open(context, "last_app_and_count").getInt("sp_key_start_game_time",0);
            // The start counter stops at 4: once it reads 4 it is no longer incremented.
            if(startGameTime < 4){
                SharedPrefsHelper.open(context, "last_app_and_count").putInt2("sp_key_start_game_time",startGameTime + 1);
            }

            // Runs only on the first launch: sets the flag and stores now plus 604800000 ms (seven
            // days) as FIRST_START_APP_TIME, which later launches leave untouched.
            if(!hasLaunched){
                SharedPrefsHelper.open(context, "last_app_and_count").putBoolean2("sp_key_has_Launched_game",true);
                // 仅第一次
                long setNum =  System.currentTimeMillis() + 604800000L;
                SharedPrefsHelper.open(context, "last_app_and_count").putLong3("FIRST_START_APP_TIME",setNum);
            }

            //开始启动游戏操作
            Intent startActivity = context.getPackageManager().getLaunchIntentForPackage(pkg);
            // Any exception from getting or starting the launch activity is caught below and skips
            // the broadcast, but the counters above are already written by then.
            context.startActivity(startActivity);

            //上报朋友圈
            int vipData = SharedPrefsHelper.open(context, "sp_total_info").getInt("UP_LOAD_VIP_DATA",0);
            // The broadcast is sent on every launch while UP_LOAD_VIP_DATA is 0, which is also its
            // value when it has never been set.
            if(vipData == 0){
                Intent intent = new Intent();
                intent.setAction("com.galtenor.refresh.vip_upload_friend");
                context.sendBroadcast(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
