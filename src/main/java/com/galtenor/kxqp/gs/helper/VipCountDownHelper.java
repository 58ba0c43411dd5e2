/*
 * Counts down the remaining VIP time on a private background HandlerThread and publishes each
 * value as a CountDownEvent on RxBus from the main thread. startCountDown works out the remaining
 * milliseconds from the encrypted END_TIME and CUR_TIME entries in the USERINFO preferences. When
 * under four days remain, it posts an event at once and schedules a CountDownTask that ticks down
 * one second at a time. A non-VIP user gets -1 and one event with no timer. release stops the task
 * and the thread and drops the singleton.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.format.DateUtils;

import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.bean.UserAboutInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class VipCountDownHelper {
    private static final String TAG = "VipCountDownHelper";

    public static VipCountDownHelper instance;
    private Context context;
    private Handler handler;
    private CountDownTask task;

    /**
     * 剩余时间, 单位为毫秒
     * 0表示到期, 负数表示非会员或无效值
     */
    private volatile long remainingTime = -1L;

    private VipCountDownHelper(Context context) {
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("VipCountDownHelper",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // Ticks run on this background looper; only event delivery is moved to the main thread.
        handler = new Handler(thread.getLooper());
    }

    public static VipCountDownHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (VipCountDownHelper.class) {
                if (instance == null) {
                    instance = new VipCountDownHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 停止循环
     * 释放资源
     */
    public void release() {
        // After the looper quits, this helper cannot tick again; clearing instance lets the next
        // getInstance start a new thread.
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
        if (handler != null && handler.getLooper() != null) {
            handler.getLooper().quit();
        }
        task = null;
        context = null;
        remainingTime = -1L;
        instance = null;
    }

    /**
     * 当剩余时间>0, 返回true
     */
    private boolean hasTimeLeft() {
        return remainingTime > 0;
    }

    /**
     * 每次减少一秒
     */
    private void tick() {
        // Clamped at 0: with 500 ms left, one tick gives -500, stored as 0, which ends the loop
        // after one more event.
        remainingTime -= DateUtils.SECOND_IN_MILLIS;
        if (remainingTime < 0) {
            remainingTime = 0;
        }
    }

    /**
     * 当剩余时间 < 4天, 每隔1秒发送一次倒计时更新事件
     * 倒计时结束(remainingTime == 0), 也会发送一次
     */
    private void postCountDownEvent() {
        // The value is copied now, so later ticks do not change the event posted to the main
        // thread.
        UserAboutInfo info = new UserAboutInfo();
        info.countDownTime = remainingTime;
        LogUtil2.d(TAG, " preTime:" + remainingTime);
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                RxBus.getInstance().post(new CountDownEvent(info));
            }
        });
    }

    /**
     * 停止子线程的定时
     */
    private void stopTask() {
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // Any scheduled tick is cancelled before the new remaining time is computed.
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
        SharedPreferences sp = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                        Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        if (!UserInfoHelper.getInstance().isVip(context)) {
            remainingTime = -1L;
            postCountDownEvent();
            return;
        }
        String endTimeStr = UserInfoHelper.getInstance().getDecryptedStringWithDefault(sp,
                "END_TIME", "0");
        String currentTimeStr = UserInfoHelper.getInstance().getDecryptedString(sp,
                "CUR_TIME");
        LogUtil2.d(TAG, "startCountDown  endTimeStr:" + endTimeStr + " currentTimeStr:" + currentTimeStr);
        long endTime = -1L;
        try {
            // END_TIME and CUR_TIME are taken as seconds, so END 1000 and CUR 900 give 100000 ms;
            // a missing or unparsable value leaves -1.
            endTime = (Long.parseLong(endTimeStr) - Long.parseLong(currentTimeStr)) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // At four days or more, no event is posted and no timer runs, but getRemainingTime still
        // returns the new value.
        remainingTime = endTime;
        //剩余时间 < 4天, 启动定时器
        if (endTime < 4 * DateUtils.DAY_IN_MILLIS) {
            postCountDownEvent();
            task = new CountDownTask(context);
            // The first tick comes one second after the immediate event; a -1 from a failed parse
            // also gets a task, which stops on its first run.
            handler.postDelayed(task, DateUtils.SECOND_IN_MILLIS);
        }
    }

    /**
     * 获取剩余时间
     */
    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * The current remaining time in the form the countdown events carry.
     */
    public UserAboutInfo getUserInfo() {
        UserAboutInfo info = new UserAboutInfo();
        info.countDownTime = remainingTime;
        return info;
    }

    class CountDownTask implements Runnable {
        private Context context;

        public CountDownTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // A task replaced by a later startCountDown stops itself instead of ticking alongside
            // the new one.
            if (task != this) {
                return;
            }
            if (hasTimeLeft()) {
                tick();
                postCountDownEvent();
                handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
            } else {
                stopTask();
            }
        }
    }

    /**
     * RxBus payload wrapping the UserAboutInfo snapshot, whose countDownTime is the remaining
     * milliseconds.
     */
    public static class CountDownEvent {
        private UserAboutInfo userInfo;

        public CountDownEvent(UserAboutInfo info) {
            this.userInfo = info;
        }

        public UserAboutInfo getUserInfo() {
            return userInfo;
        }
    }
}
