/*
 * Decides whether a splash ad may be shown now, from a configured period in minutes, the time of
 * the last ad, a minimum gap in minutes and a splash type. Periods are anchored to a start time
 * kept in the ad_config preferences. The method reads that start time, may move it to a period
 * boundary near the last ad or the current time, and writes it back with apply. The period used is
 * the one stored by the previous call, and each call stores the newly configured period for next
 * time.
 */
package com.android.admodule.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 开屏时间判断
 */
public class SplashTimeUtil {

    public static boolean isSplashReady(Context context, int splashTime,
                                        long lastAdTime, int hour, int splashType) {
        long timeframe = 60000;
        Log.d("SplashTimeUtil", "isReady: " + splashTime + ", " + lastAdTime + ", " + hour + ", " + splashType);
        if (splashTime == 0) {
            Log.d("SplashTimeUtil", "isReady: every time show splash");
            return true;
        }
        //0代表每次都显示，-1代表每次都不显示
        if (splashTime == -1) {
            Log.d("SplashTimeUtil", "isReady: every time no ad");
            return false;
        }

        ///////////////////////////////////根据周期控制开屏///////////////////////////////////
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        String lastSplashPeriodKey = "splash_main_last_period";
        // Types other than 1 and 4 share the main key.
        if (splashType == 1) {
            lastSplashPeriodKey = "splash_main_last_period";
        } else if (splashType == 4) {
            lastSplashPeriodKey = "splash_home_last_period";
        }

        //乘法器
        long multiplier = 1;
        //控制广告间隔时间，周期与最小间隔均以分钟计，base 为每分钟的秒数
        int base = (int) (multiplier * 60);

        // With no start time stored (0), none of the branches below runs and the result is false.
        long splashStartTime = sp.getLong("main_splash_start_time", 0);
        Log.d("SplashTimeUtil", "isReady: splashStartTime = " + splashStartTime + "");
        int lastSplashPeriod = sp.getInt(lastSplashPeriodKey, 0);
        // A changed setting is saved, but the local keeps the previous value, so a new period
        // takes effect on the next call; only a call with nothing stored uses splashTime directly.
        if (lastSplashPeriod != splashTime) {
            //保存本次配置的周期
            sp.edit().putInt(lastSplashPeriodKey, splashTime).apply();
        }
        //等于0时用本次配置的周期
        if (lastSplashPeriod == 0) {
            lastSplashPeriod = splashTime;
        }
        //配置为0的情形
        if (lastSplashPeriod == 0) {
            lastSplashPeriod = 12;
        }
        long curTime = System.currentTimeMillis();
        Log.v("SplashTimeUtil", "cur minus start>>>>" + (curTime - splashStartTime) / (timeframe) + "");
        Log.d("SplashTimeUtil", "isReady: " + curTime + ", " + lastAdTime + ", " + splashStartTime + ", " + (60 * 1000));
        boolean shouldReady = false;
        // hour * base * 1000 is int arithmetic, so the gap stays correct only while hour is at
        // most 35,791 minutes; e.g. hour 30 gives 1,800,000 ms.
        if (splashStartTime > 0) {
            if (lastAdTime < splashStartTime) {
                //没有显示过开屏
                //开屏开始时间早于当前时间，并且lastAdTime距离当前时间不小于最小间隔
                shouldReady = curTime >= splashStartTime && ((curTime - lastAdTime) >= (hour * base * 1000));
                // Here lastAdTime lies in the future; because lastAdTime is also before the start,
                // now is before the start too, so delta is positive.
                if (curTime < lastAdTime) {
                    //lastAdTime时间大于当前时间并且两个时间距离不小于最小间隔
                    //计算开始时间并且保存
                    if ((lastAdTime - curTime) >= (hour * base * 1000)) {
                        long delta = splashStartTime - curTime;
                        long passTime = delta / (lastSplashPeriod * base * 1000);
                        // Moves the start back to a period boundary before now: with a 60 minute
                        // period and the start 150 minutes ahead, passTime is 2 and the new start
                        // is 180 minutes earlier, 30 minutes before now.
                        long nearestFutureStartTime = splashStartTime - (passTime + 1) * lastSplashPeriod * base * 1000;
                        sp.edit().putLong("main_splash_start_time", nearestFutureStartTime).apply();
                        shouldReady = true;
                    }
                }
            } else {
                // 有上次展示开屏的情形
                if (curTime < lastAdTime && (lastAdTime - curTime) >= (hour * base * 1000)) {
                    //更新起始时间
                    if (curTime < splashStartTime) {
                        long delta = splashStartTime - curTime;
                        long passTime = delta / (lastSplashPeriod * base * 1000);
                        // Same rollback as above, applied only when now is still before the stored
                        // start.
                        long nearestFutureStartTime = splashStartTime - (passTime + 1) * lastSplashPeriod * base * 1000;
                        sp.edit().putLong("main_splash_start_time", nearestFutureStartTime).apply();
                    }
                    shouldReady = true;
                } else {
                    //根据上次展示时间估算该时间所处的splash周期区间，取lastAdTime之后最近的周期起点
                    long delta = lastAdTime - splashStartTime;
                    long passTime = delta / (lastSplashPeriod * base * 1000);
                    // Next boundary after the last ad: with start 0:00, a 60 minute period and the
                    // last ad at 1:20, passTime is 1 and the new start is 2:00; at 2:10 with hour
                    // 30 the 50 minute gap passes and the result is true, at 1:50 it is false.
                    long nearestFutureStartTime = splashStartTime + (passTime + 1) * lastSplashPeriod * base * 1000;
                    Log.v("SplashTimeUtil", "nearest minus last>>>>" + (nearestFutureStartTime - lastAdTime) / (timeframe) + "");
                    sp.edit().putLong("main_splash_start_time", nearestFutureStartTime).apply();
                    // This branch needs now strictly past the boundary, while the first branch
                    // also accepts now equal to the start.
                    shouldReady = curTime > nearestFutureStartTime && ((curTime - lastAdTime) >= (hour * base * 1000));
                }

            }
        }
        Log.d("SplashTimeUtil", "isReady: " + shouldReady);
        return shouldReady;
    }
}
