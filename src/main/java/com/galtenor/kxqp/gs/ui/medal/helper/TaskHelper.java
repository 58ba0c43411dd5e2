/*
 * Tracks six reward tasks, numbered 1 to 6, in per-user preferences. Each task owns bit (id - 1)
 * of two int masks, one for finished and one for received. Tasks 1 to 3 form a six-hour trial
 * window that starts on first query and counts as done once all three are received. Tasks 4 to 6
 * are daily and are reset by checkDailyReset or syncTaskState when the stored date differs from
 * today. Every change to the masks goes through cached preferences and editors and then sends
 * local broadcasts, so screens refresh and learn whether prizes are waiting. getTaskData builds
 * the displayed lists from the masks, and syncTaskState folds state recorded without a user id
 * into the user's files.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.medal.model.Task;
import com.galtenor.kxqp.gs.ui.medal.model.TaskData;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * @desc 任务的数据
 */
public class TaskHelper {
    /**
     * These caches are opened lazily by initTaskState and initDailyState. syncTaskState sets the
     * preferences to null so the next init reopens the files for the current user id.
     */
    private static volatile SharedPreferences taskStateSp;
    private static volatile SharedPreferences.Editor taskStateEditor;
    private static volatile SharedPreferences dailySp;
    private static volatile SharedPreferences.Editor dailyEditor;

    /**
     * 获取任务数据
     *
     * @return
     */
    public static synchronized TaskData getTaskData(Context context) {
        List<Task> task1 = getMedalTasks(context);
        List<Task> task2 = getPlayTasks(context);
        return new TaskData(task1, task2);
    }

    /**
     * 设置任务是否领取
     *
     * @param taskId
     * @param received
     */
    public static synchronized void setPrizeReceived(Context context, int taskId, boolean received) {
        initTaskState(context);
        // every bit stands for a task
        int state = taskStateSp.getInt("key_task_state_received", 0);
        LogUtil2.d("TaskHelper", "notifyReceivePrize: start = " + state);
        if (received) {
            state |= 0x1 << (taskId - 1);
        } else {
            state &= ~(0x1 << (taskId - 1));
        }
        LogUtil2.d("TaskHelper", "notifyReceivePrize: end = " + state);
        taskStateEditor.putInt("key_task_state_received", state);
        taskStateEditor.apply();
        // After the write it broadcasts a refresh, then either prize-pending or all-received, then
        // trial completion if bits 0 to 2 are all set.
        sendRefreshBroadcast(context);
        checkPrizeNotReceived(context);
        notifyAllReceivedIfDone(context, state);
    }

    public static void markInitialTasksFinished(Context context) {
        // Marks tasks 3 and 5 finished, then stores today's first launch time, which starts the
        // 20-minute clock for task 6.
        setTaskFinished(context, 3, true);
        setTaskFinished(context, 5, true);
        notifyGameLaunched(context);
    }

    /**
     * 设置任务是否完成
     *
     * @param taskId
     * @param finished
     */
    public static synchronized void setTaskFinished(Context context, int taskId, boolean finished) {
        initTaskState(context);
        int state = taskStateSp.getInt("key_task_state_finished", 0);
        LogUtil2.d("TaskHelper", "notifyTaskFinished: start = " + state);
        if (finished) {
            int oldTaskState = state;
            state |= (0x1 << (taskId - 1));
            // Finishing a task that is already finished returns before any write or broadcast. A
            // newly finished task first announces a waiting prize. Example: state 0x1 with taskId
            // 5 becomes 0x11.
            if (oldTaskState == state) return;
            sendNotReceivedBroadcast(context);
        } else {
            state &= ~(0x1 << (taskId - 1));
        }
        LogUtil2.d("TaskHelper", "notifyTaskFinished: end = " + state);
        taskStateEditor.putInt("key_task_state_finished", state);
        taskStateEditor.apply();
        sendRefreshBroadcast(context);
    }

    public static synchronized void resetDailyTask(Context context) {
        initTaskState(context);
        int receivedState = taskStateSp.getInt("key_task_state_received", 0);
        if (receivedState != 0) {
            // Only bits 0 to 2 (the trial tasks) survive a reset in both masks. A received mask
            // that is already 0 is not rewritten.
            receivedState = receivedState & 0x7;
            LogUtil2.d("TaskHelper", "resetDailyTask: received = " + receivedState);
            taskStateEditor.putInt("key_task_state_received", receivedState);
        }
        int finishedState = taskStateSp.getInt("key_task_state_finished", 0);
        if (finishedState != 0) {
            finishedState = finishedState & 0x7;
        }
        // Every reset marks task 4 finished. Example: finished 0x3F becomes 0x7 | 0x8 = 0xF, and
        // received 0x3F becomes 0x7, so task 4's prize shows as waiting.
        finishedState = finishedState | (0x1 << 3);
        taskStateEditor.putInt("key_task_state_finished", finishedState);
        taskStateEditor.apply();

        sendRefreshBroadcast(context);
        sendNotReceivedBroadcast(context);
    }

    private static void sendMeoCompletedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".meo_task_completed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送各处任务更新通知
     */
    private static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".refresh_task");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送任务完成，没领取
     *
     * @param context
     */
    private static void sendNotReceivedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".task_not_receive");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送任务完成，且领取全部
     */
    private static void sendAllReceivedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".task_all_received");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // 当前日期
    private static String getTodayDate(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return format.format(TimeUtil.getCurrentTimeMillis(context));
    }

    /**
     * Returns true when the stored daily date differs from today, including when no date is stored
     * yet.
     */
    private static boolean isDailyReset(Context context, SharedPreferences sp, String today) {
        String recordDate = sp.getString("key_daily_date", "");
        LogUtil2.d("TaskHelper", "checkTask: today = " + today + " day = " + recordDate);
        return !TextUtils.equals(today, recordDate);
    }

    /**
     * 检查任务状态，当日期变更时要重置
     */
    public static synchronized void checkDailyReset(Context context) {
        initDailyState(context);
        String today = getTodayDate(context);
        boolean reset = isDailyReset(context, dailySp, today);
        //当天不是同一天，也要清空
        if (reset) {
            // The masks are reset before today's date is stored. Zeroing the launch time lets
            // notifyGameLaunched record the first launch of the new day.
            resetDailyTask(context);
            dailyEditor.putString("key_daily_date", today);
            dailyEditor.putLong("key_daily_launch_game_time", 0);
            dailyEditor.apply();
        }
        // 判断体验是否过期
        if (TaskPrefs.isMeoTaskExpired(context)) {
            clearMeoTasks(context);
        }
        checkPrizeNotReceived(context);
    }

    // 清空任务的状态
    public static synchronized void clearMeoTasks(Context context) {
        initTaskState(context);
        int receivedState = taskStateSp.getInt("key_task_state_received", 0);
        // Setting bits 0 to 2 in both masks makes expired trial tasks count as finished and
        // received, so they never leave a prize pending. This method sends no broadcast itself.
        receivedState |= 0x7;
        LogUtil2.d("TaskHelper", "clearMeoTask: received = " + receivedState);
        taskStateEditor.putInt("key_task_state_received", receivedState);
        int finishedState = taskStateSp.getInt("key_task_state_finished", 0);
        finishedState |= 0x7;
        taskStateEditor.putInt("key_task_state_finished", finishedState);
        taskStateEditor.apply();
    }

    /**
     * 记录当天首次启动游戏的时间
     */
    public static synchronized void notifyGameLaunched(Context context) {
        initDailyState(context);
        long gameLuanchTime = dailySp.getLong("key_daily_launch_game_time", 0);
        LogUtil2.d("TaskHelper", "notifyGameLaunched: " + gameLuanchTime);
        // Only the first launch after a reset is stored; later launches that day keep the earlier
        // time.
        if (gameLuanchTime == 0) {
            dailyEditor.putLong("key_daily_launch_game_time",
                    TimeUtil.getCurrentTimeMillis(context));
            dailyEditor.apply();
        }
    }

    // 20分钟游戏
    public static synchronized void checkPlayGameTask(Context context) {
        initDailyState(context);
        long currentTimeMillis = TimeUtil.getCurrentTimeMillis(context);
        // A missing key defaults to now, which gives 0 elapsed minutes, and a stored 0 from a
        // reset returns early. Example: a launch 25 minutes ago gives 1,500,000 ms / 1000 / 60 =
        // 25, which is at least 20, so task 6 is finished. Integer division truncates, so 19 min
        // 59 s counts as 19.
        long gameLaunchTime = dailySp.getLong("key_daily_launch_game_time",
                currentTimeMillis);
        if (gameLaunchTime == 0) {
            return;
        }
        LogUtil2.d("TaskHelper", "checkPlayGameTaskCompleted: curTime = " +
                currentTimeMillis + " gameTime = " + gameLaunchTime);
        long minute = (currentTimeMillis - gameLaunchTime) / 1000 / 60;
        if (minute >= 20) {
            setTaskFinished(context, 6, true);
        }
    }

    /**
     * 检查任务已完成情况
     */
    private static synchronized void checkPrizeNotReceived(Context context) {
        initTaskState(context);
        int receivedState = taskStateSp.getInt("key_task_state_received", 0);
        LogUtil2.d("TaskHelper", "checkIfTaskPrizeNotReceived: receivedState =" + receivedState);
        int finishedState = taskStateSp.getInt("key_task_state_finished", 0);
        LogUtil2.d("TaskHelper", "checkIfTaskPrizeNotReceived: finishedState =" + finishedState);
        // Compares the whole masks. For example, finished 0xF and received 0x7 differ, so the
        // prize-pending broadcast is sent. Equal masks, including both 0, send all-received.
        if (receivedState == finishedState) {
            sendAllReceivedBroadcast(context);
        } else {
            sendNotReceivedBroadcast(context);
        }
    }

    public static synchronized boolean isAllTasksReceived(Context context) {
        initTaskState(context);
        int receivedState = taskStateSp.getInt("key_task_state_received", 0);
        // Only trial tasks 1 to 3 are checked, e.g. received 0x17 & 0x7 = 0x7 gives true.
        receivedState = receivedState & 0x7;
        return receivedState == 0x7;
    }

    private static synchronized void notifyAllReceivedIfDone(Context context, int state) {
        // Applied to the mask that setPrizeReceived has just written, so the trial-completed
        // broadcast follows the receipt that fills bits 0 to 2.
        boolean diff = (state & 0x7) == 0x7;
        if (diff) {
            sendMeoCompletedBroadcast(context);
        }
    }

    private static List<Task> getMedalTasks(Context context) {
        // Once the trial has expired or all three trial prizes are received, callers get null
        // instead of a trial list.
        if (!TaskPrefs.isMeoTaskAvailable(context)) {
            return null;
        }
        Task Task1 = new Task(1, R.drawable.ic_task_gms_ok,
                context.getString(R.string.task_center_suit),
                getCoinText(1),
                getTaskStatus(context, 1),
                new Task.TaskAction() {
                    @Override
                    public void doTask() {
                        // Each task's action opens the main activity at the tab given by
                        // MainTabNavigator.
                        MainActivity.launchAtIndex(context, MainTabNavigator.getMainTabIndex());
                    }
                });
        Task Task2 = new Task(2, R.drawable.ic_task_add_game,
                context.getString(R.string.task_center_import_game),
                getCoinText(1),
                getTaskStatus(context, 2),
                new Task.TaskAction() {
                    @Override
                    public void doTask() {
                        MainActivity.launchAtIndex(context, MainTabNavigator.getRankingTabIndex());
                    }
                });
        Task Task3 = new Task(3, R.drawable.ic_task_launch_game,
                context.getString(R.string.task_center_start_game),
                "+2天 VIP",
                getTaskStatus(context, 3),
                new Task.TaskAction() {
                    @Override
                    public void doTask() {
                        MainActivity.launchAtIndex(context, MainTabNavigator.getMainTabIndex());
                    }
                });
        return Arrays.asList(
                Task1,
                Task2,
                Task3
        );
    }

    private static List<Task> getPlayTasks(Context context) {
        Task Task4 = new Task(4, R.drawable.ic_task_launch_op,
                context.getString(R.string.task_center_start_ourplay),
                getCoinText(1),
                getTaskStatus(context, 4),
                new Task.TaskAction() {
                    @Override
                    public void doTask() {
                        MainActivity.launchAtIndex(context, MainTabNavigator.getMainTabIndex());
                    }
                });
        Task Task5 = new Task(5, R.drawable.ic_task_launch_game,
                context.getString(R.string.task_center_start_game_once),
                getCoinText(2),
                getTaskStatus(context, 5),
                new Task.TaskAction() {
                    @Override
                    public void doTask() {
                        MainActivity.launchAtIndex(context, MainTabNavigator.getMainTabIndex());
                    }
                });
        Task Task6 = new Task(6, R.drawable.ic_task_launch_game,
                context.getString(R.string.task_center_start_game_20_minute),
                getCoinText(2),
                getTaskStatus(context, 6),
                new Task.TaskAction() {
                    @Override
                    public void doTask() {
                        MainActivity.launchAtIndex(context, MainTabNavigator.getMainTabIndex());
                    }
                });

        return Arrays.asList(
                Task4,
                Task5,
                Task6
        );
    }

    /**
     * 可领取则展示可领取
     * 1 未完成，2 可领取，3 已领取
     *
     * @param pos
     * @return
     */
    private static synchronized int getTaskStatus(Context context, int pos) {
        // Returns 1 for not finished, 2 for finished but not received, and 3 for received. A
        // received bit without the finished bit still yields 1, and ids outside 1 to 6 yield 1.
        if (pos <= 0 || pos > 6) {
            return 1;
        }
        initTaskState(context);
        boolean isFinished = isTaskFinished(pos);
        boolean isReceived = isTaskReceived(pos);
        if (isFinished) {
            if (isReceived) {
                return 3;
            }
            return 2;
        } else {
            return 1;
        }
    }

    public static synchronized void syncTaskState(Context context, boolean force) {
        // Dropping the cached preferences makes later init calls reopen the files for whoever is
        // now the user. The "local" files are the unsuffixed ones used when there is no user id.
        taskStateSp = null;
        dailySp = null;
        if (force) {
            SharedPreferences local = TaskPrefs.getDefaultDailyTaskSp(context);
            SharedPreferences localTaskStateSp = TaskPrefs.getDefaultTaskStateSp(context);
            SharedPreferences.Editor localEdit = local.edit();
            SharedPreferences.Editor localTaskStateEd = localTaskStateSp.edit();
            SharedPreferences user = TaskPrefs.getDailyTaskSp(context);
            SharedPreferences userTaskStateSp = TaskPrefs.getTaskStateSp(context);
            SharedPreferences.Editor userEdit = user.edit();
            SharedPreferences.Editor userTaskStateEd = userTaskStateSp.edit();

            String today = getTodayDate(context);
            // The user's daily state is reset before merging, so the merge works on today's masks;
            // resetDailyTask writes through initTaskState, which opens the user's file.
            if (isDailyReset(context, user, today)) {
                // 每日任务重置
                resetDailyTask(context);
                userEdit.putString("key_daily_date", today);
                userEdit.putLong("key_daily_launch_game_time", 0);
                userEdit.apply();
                LogUtil2.d("TaskHelper", "resetDailyTask: local received need 0 = " +
                        local.getInt("key_task_state_received", 0));
            }

            // Daily state in the no-user file from another day is not carried over.
            boolean localStale = isDailyReset(context, local, today);
            int userFinishedState = userTaskStateSp.getInt("key_task_state_finished"
                    , 0);
            int localFinishedState = localTaskStateSp.getInt("key_task_state_finished"
                    , 0);
            if (localStale) {
                localFinishedState &= 0x7;
            }
            LogUtil2.d("TaskHelper", "syncTask: user = " + userFinishedState);
            LogUtil2.d("TaskHelper", "syncTask: local = " + localFinishedState);
            // Example: user 0x9 and local 0x3. The user file gets 0xB (finished in either file)
            // and the local file keeps 0x1 (finished in both).
            if (userFinishedState != localFinishedState) {
                int mergedState = userFinishedState | localFinishedState;
                LogUtil2.d("TaskHelper", "syncTask:| " + mergedState);
                userTaskStateEd.putInt("key_task_state_finished", mergedState);
                int commonState = userFinishedState & localFinishedState;
                LogUtil2.d("TaskHelper", "syncTask:& " + commonState);
                localTaskStateEd.putInt("key_task_state_finished", commonState);
                userTaskStateEd.apply();
                localTaskStateEd.apply();
                LogUtil2.d("TaskHelper", "syncTask:local set "
                        + localTaskStateSp.getInt("key_task_state_finished", 0));
            }

            // 每日启动时间
            long userGameLaunchTime = user.getLong(
                    "key_daily_launch_game_time", 0L);
            long localGameLaunchTime = localStale ? 0L : local.getLong(
                    "key_daily_launch_game_time", 0L);
            // A later local launch time moves to the user and the local one is zeroed, so it is
            // not moved again. A stale local file counts as 0 and never wins.
            if (localGameLaunchTime > userGameLaunchTime) {
                userEdit.putLong("key_daily_launch_game_time", localGameLaunchTime);
                localEdit.putLong("key_daily_launch_game_time", 0L);
                userEdit.apply();
                localEdit.apply();
            }

            if (TaskPrefs.isMeoTaskExpired(context)) {
                clearMeoTasks(context);
            }

            checkPrizeNotReceived(context);
            sendRefreshBroadcast(context);
        } else {
            // Without force, only the daily reset and trial checks run, against the current user's
            // files.
            checkDailyReset(context);
        }
    }

    private static void initTaskState(Context context) {
        // Double-checked lazy init: the editor is created together with the preferences it writes
        // to, and both stay cached until syncTaskState clears the preferences.
        if (taskStateSp == null) {
            synchronized (TaskHelper.class) {
                if (taskStateSp == null) {
                    taskStateSp = TaskPrefs.getTaskStateSp(context);
                    taskStateEditor = taskStateSp.edit();
                }
            }
        }
    }

    private static void initDailyState(Context context) {
        if (dailySp == null) {
            synchronized (TaskHelper.class) {
                if (dailySp == null) {
                    dailySp = TaskPrefs.getDailyTaskSp(context);
                    dailyEditor = dailySp.edit();
                }
            }
        }
    }

    private static boolean isTaskFinished(int pos) {
        int state = taskStateSp.getInt("key_task_state_finished", 0);
        LogUtil2.d("TaskHelper", "isTaskFinished: taskId = " + pos + " state = " + state);
        if (state == 0) {
            return false;
        }
        // Example: state 0x14 and pos 3 shift to 0x5, whose low bit is 1, so the task is finished.
        // A mask of 0 short-circuits to false.
        state = (state >> (pos - 1));
        return (state & 0x1) == 0x1;
    }

    private static boolean isTaskReceived(int pos) {
        int state = taskStateSp.getInt("key_task_state_received", 0);
        LogUtil2.d("TaskHelper", "isReceived: taskId = " + pos + " state = " + state);
        if (state == 0) {
            return false;
        }
        state = state >> (pos - 1);
        return (state & 0x1) == 0x1;
    }

    private static String getCoinText(int coinNum) {
        // Builds the reward label from a plus sign, the coin count and a fixed currency suffix.
        return "+" + coinNum + " 游戏币";
    }

    public static boolean shouldShowMeoTask(Context context) {
        // Same rule as TaskPrefs.isMeoTaskAvailable: the trial is still running and not all three
        // trial prizes are received.
        return !TaskPrefs.isMeoTaskExpired(context) &&
                !isAllTasksReceived(context);
    }

    public static long getMeoRemainingTime(Context context) {
        return TaskPrefs.getMeoLeftMillis(context);
    }

    public static class TaskPrefs {

        public static long getMeoStartTime(Context context) {
            SharedPreferences meoSp = getMeoTaskSp(context);
            // The first call stores the current time, so the trial window begins at the first
            // query in each user's file.
            long startTime = meoSp.getLong("key_meo_task_start_time", 0);
            if (startTime == 0) {
                startTime = TimeUtil.getCurrentTimeMillis(context);
                SharedPreferences.Editor edit = meoSp.edit();
                edit.putLong("key_meo_task_start_time", startTime);
                edit.apply();
            }
            return startTime;
        }

        /**
         * 是否可以领取
         *
         * @param context
         * @return
         */
        public static boolean isMeoTaskAvailable(Context context) {
            return !isMeoTaskExpired(context) && !isAllTasksReceived(context);
        }

        /**
         * 体验是否结束
         */
        public static boolean isMeoTaskExpired(Context context) {
            return getMeoLeftMillis(context) <= 0;
        }

        /**
         * 是否过期更新sp值
         */
        public static void expireMeoTask(Context context) {
            SharedPreferences msp = getMeoTaskSp(context);
            // Forces expiry whatever time is left and tells screens to refresh.
            msp.edit().putBoolean("key_moe_task_expired", true).apply();
            TaskHelper.sendRefreshBroadcast(context);
        }

        // 任务剩余时间
        public static long getMeoLeftMillis(Context context) {
            SharedPreferences msp = getMeoTaskSp(context);
            boolean isExpired = msp.getBoolean("key_moe_task_expired", false);
            // Once set, the persisted flag short-circuits every later call to 0.
            if (isExpired) {
                return 0;
            }
            // The window is 6 * 60 * 60 * 1000 = 21,600,000 ms after the start time. When time
            // runs out the expired flag is persisted; the returned value can be negative, and
            // isMeoTaskExpired treats anything ≤ 0 as expired.
            long dayExpireTime = getMeoStartTime(context) + 6 * 60 * 60 * 1000;
            long leftTime = dayExpireTime - TimeUtil.getCurrentTimeMillis(context);
            if (leftTime <= 0) {
                SharedPreferences.Editor editor = msp.edit();
                editor.putBoolean("key_moe_task_expired", true);
                editor.apply();
            }
            return leftTime;
        }

        //只对当前用户
        public static SharedPreferences getMeoTaskSp(Context context) {
            String uid = UserInfoHelper.getInstance().getUserId(context);
            LogUtil2.d("TaskHelper", "getMeoTaskSp: operate rid = " + uid);
            // With no user id, every user shares the unsuffixed trial file, so its start time and
            // expiry are shared too.
            if (TextUtils.isEmpty(uid)) {
                return context.getSharedPreferences("sp_meo_task",
                        Context.MODE_PRIVATE);
            }
            return context.getSharedPreferences("sp_meo_task_" + uid,
                    Context.MODE_PRIVATE);
        }

        public static SharedPreferences getDefaultTaskStateSp(Context context) {
            // The getDefault methods open the same unsuffixed files the per-user getters fall back
            // to when there is no user id, which syncTaskState treats as the no-user state.
            return context.getSharedPreferences("sp_medal_task_state", Context.MODE_PRIVATE);
        }

        //只对当前用户
        public static SharedPreferences getTaskStateSp(Context context) {
            String uid = UserInfoHelper.getInstance().getUserId(context);
            LogUtil2.d("TaskHelper", "getTaskStateSp: operate rid = " + uid);
            if (TextUtils.isEmpty(uid)) {
                return context.getSharedPreferences("sp_medal_task_state",
                        Context.MODE_PRIVATE);
            }
            return context.getSharedPreferences("sp_medal_task_state_" + uid,
                    Context.MODE_PRIVATE);
        }

        public static SharedPreferences getDefaultDailyTaskSp(Context context) {
            return context.getSharedPreferences("sp_daily_task",
                    Context.MODE_PRIVATE);
        }

        //只对当前用户
        public static SharedPreferences getDailyTaskSp(Context context) {
            String uid = UserInfoHelper.getInstance().getUserId(context);
            LogUtil2.d("TaskHelper", "getDailyTaskSp: operate rid = " + uid);
            if (TextUtils.isEmpty(uid)) {
                return context.getSharedPreferences("sp_daily_task",
                        Context.MODE_PRIVATE);
            }
            return context.getSharedPreferences("sp_daily_task_" + uid,
                    Context.MODE_PRIVATE);
        }
    }

}
