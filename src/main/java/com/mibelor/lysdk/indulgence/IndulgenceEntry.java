/*
 * Tracks one player's daily play time for one game, picks the limit notice for each report, and
 * persists every field to a per-user, per-package preference so the state survives restarts.
 * report is the entry point: it reloads state if the preference file changed, refreshes server
 * time once per calendar day, adds play time during the 08:00 to 22:00 window, and chooses a level
 * and message. update and refresh push server values in; all three share the object lock and end
 * with sync. For virtual-machine requests with SDK version 3 or lower, a main-looper handler
 * reports the player offline when reports stop arriving.
 */
package com.mibelor.lysdk.indulgence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.LYUser;
import com.mibelor.lysdk.R;
import com.mibelor.lysdk.data.AccountState;
import com.mibelor.lysdk.data.AccountState2;
import com.mibelor.lysdk.engine.StubRequest;
import com.mibelor.lysdk.util.HttpRequest;
import com.mibelor.lysdk.util.PreferenceSafe;
import com.mibelor.lysdk.work.AppExecutor;
import com.mibelor.lysdk.work.Response;
import com.mibelor.lysdk.work.SerialExecutor;
import com.mibelor.lysdk.work.Task;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class IndulgenceEntry {
    /**
     * Equal to 900,000 ms, or 15 minutes; report warns once when the remaining server time falls
     * to or below this.
     */
    public static long WARNING_THRESHOLD = 15 * 60 * 1000;


    private long mTotalLeftTime;
    private long mStartTime;
    private long mUsedTime;
    /**
     * Daily allowance from the server, in milliseconds; the limit check compares mUsedTime against
     * it.
     */
    private long mServerLeftTime;
    /**
     * Level returned with each state: 1 normal or toast warning, 2 warning message, 3 verified
     * limit, 4 night limit, 5 unverified limit; a new instance starts at 1.
     */
    private int mLevel = 1;
    private boolean mVerifyIdentity;
    private boolean mAdult;
    private boolean mFifteenWarning;
    private boolean mFinishReported;
    private boolean mNeedOfflineReport;
    private StubRequest mStubRequest;

    private boolean online = true;
    private Handler mCheckOfflineHandler;
    private PreferenceSafe mPreference;
    /**
     * Login-count and logout-count requests both go through this one executor instance, while the
     * other requests here use the context executor.
     */
    private final SerialExecutor mExecutor = new SerialExecutor();

    /**
     * Without a request, no watchdog is armed and offline reporting stays off.
     */
    public IndulgenceEntry(String openId, String gamePkg) {
        mPreference = LYSdk.get().getIndulgencePreference(openId, gamePkg);
        init();
    }

    public IndulgenceEntry(StubRequest stubRequest) {
        mNeedOfflineReport = false;
        mStubRequest = stubRequest;
        mPreference = LYSdk.get().getIndulgencePreference(
                mStubRequest.getOpenId(), mStubRequest.getPackageName()
        );
        mNeedOfflineReport = mStubRequest.getVirtualMachine() &&  mStubRequest.getSdkVersion() <= 3;

        if (mNeedOfflineReport) {
            // The first deadline is 100,000 + 30,000 = 130,000 ms after construction, and report
            // re-arms it each time.
            mCheckOfflineHandler = new CheckOfflineHandler(Looper.getMainLooper());
            // 超时未收到上报则视为离线
            mCheckOfflineHandler.sendEmptyMessageDelayed(1, 100 * 1000 + 3 * 10 * 1000);
        }

        init();
    }

    /**
     * Runs on the main looper from CheckOfflineHandler, outside the object lock; with no stored
     * request, it only marks the entry offline.
     */
    private void reportOffline() {
        online = false;

        if (mStubRequest != null) {
            Map<String, String> data = mStubRequest.getDefault();
            data.put("openId", mStubRequest.getOpenId());

            new HttpRequest<String>("plat/logout-count", data) {}.execute(mExecutor);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // Reloads every persisted field except level. With nothing stored, the used and left times
        // are 0 and startTime is now, so needRefresh stays false that day and daytime reports meet
        // the limit check until update or refresh supplies server time.
        mTotalLeftTime = mPreference.getLong("totalLeftTime", 0);
        mUsedTime = mPreference.getLong("usedTime", 0);
        mServerLeftTime = mPreference.getLong("serverLeftTime", 0);
        mStartTime = mPreference.getLong("startTime", System.currentTimeMillis());

        mFifteenWarning = mPreference.getBoolean("fifteenWarning", false);
        mFinishReported = mPreference.getBoolean("finishReported", false);
        mVerifyIdentity = mPreference.getBoolean("verifyIdentity", false);
        mAdult = mPreference.getBoolean("adult", false);
    }


    /**
     * 更新
     *
     * @param verifyIdentity 是否验证完毕
     * @param adult          是否成年人
     * @param serverLeftTime 服务端返回，单位为分钟
     * @param totalLeftTime  用户可以玩的总时长，单位为分钟
     */
    public synchronized void update(boolean verifyIdentity, boolean adult, long serverLeftTime, long totalLeftTime) {
        this.mVerifyIdentity = verifyIdentity;
        this.mAdult = adult;

        this.mTotalLeftTime = totalLeftTime * 60 * 1000;
        this.mServerLeftTime = serverLeftTime * 60 * 1000;
        // New positive server time after a finished limit clears both notice flags, so the
        // fifteen-minute warning and the finish upload can happen again.
        if (mServerLeftTime > 0 && mFinishReported) {
            mFinishReported = false;
            mFifteenWarning = false;
        }

        sync();
    }

    /**
     * 刷新
     * <p>
     * 相较于{@link #update}，{@link #refresh} 仅在一天内运行一次，并重置已用时长
     */
    public synchronized void refresh(boolean verifyIdentity, boolean adult, long serverLeftTime, long totalLeftTime) {
        this.mVerifyIdentity = verifyIdentity;
        this.mAdult = adult;

        this.mTotalLeftTime = totalLeftTime * 60 * 1000;
        this.mServerLeftTime = serverLeftTime * 60 * 1000;
        // Setting the start time to now keeps needRefresh false until the calendar date changes,
        // and both notice flags restart for the new day.
        this.mUsedTime = 0;
        this.mStartTime = System.currentTimeMillis();
        this.mFifteenWarning = false;
        this.mFinishReported = false;

        sync();
    }

    /**
     * 记录时间
     */
    public synchronized IndulgenceState report(StubRequest stubRequest, long usedTime) {
        Context context = LYSdk.getApp();
        if (mPreference.hasChanged()) {
            // 当 linux 上文件发生变化的时候，及时刷新内存
            init();
        }

        // On return after the watchdog fired, this marks the entry online and sends a login count
        // with the request's default parameters plus openId.
        if (mNeedOfflineReport && !online) {
            online = true;
            Map<String, String> data = stubRequest.getDefault();
            data.put("openId", stubRequest.getOpenId());

            new HttpRequest<String>("plat/login-count", data){}.execute(mExecutor);
        }

        boolean isLySdk = stubRequest.isFromOurPlay();

        // Both branches block on get() for the reply while report holds the lock, and refresh
        // re-enters it. On failure nothing changes, mStartTime stays on the old day, and the next
        // report tries again.
        if (needRefresh()) {
            if (isLySdk) {
                LYUser user = LYSdk.getUser();
                Map<String, String> data = new HashMap<>();
                data.put("rid", user.getRId());
                data.put("pkg", stubRequest.getPackageName());

                Response<AccountState2> rsp =
                        new HttpRequest<AccountState2>(
                                "https://api.gamehub.example/user/get-play-time",
                                data, 1){}.execute(AppExecutor.getContextExecutor()).get();
                if (rsp.isSuccessful()) {
                    AccountState accountState = transformAccountState(rsp.data());
                    refresh(accountState.isVerifyIdentity(), accountState.isAdult(), accountState.leftTime, accountState.totalLeftTime);
                }

            } else {
                Response<AccountState> rsp =
                        new HttpRequest<AccountState>("plat/get-game-time", stubRequest.getDefault()){}.execute(AppExecutor.getContextExecutor()).get();
                if (rsp.isSuccessful()) {
                    AccountState accountState = rsp.data();
                    refresh(accountState.isVerifyIdentity(), accountState.isAdult(), accountState.leftTime, accountState.totalLeftTime);
                }
            }
        }

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        String message = null;
        // Time counts only from 08:00 through 21:59; for example, a report at 21:30 adds usedTime,
        // while one at 22:00 or 07:59 falls to the night branch.
        if (hour >= 8 && hour < 22) {
            mUsedTime += usedTime;
            Log.d("IndulgenceEntry", "report: mUsedTime " + mUsedTime + " mServerLeftTime" + mServerLeftTime);
            // The limit is checked before the warning branch, so once used time meets server time,
            // only levels 3 or 5 come out during the day.
            if (mUsedTime >= mServerLeftTime) {
                // 1、非实名用户
                if (!mVerifyIdentity) {
                    mLevel = 5;
                    message = context.getString(R.string.lysdk_run_one_hour_without_verify_identity);
                } else {
                    // 2、已实名用户
                    mLevel = 3;

                    // Total allowance in hours; for example, 5,400,000 ms gives 1.5 and 10,800,000
                    // ms gives 3.0.
                    float d = mTotalLeftTime / 1000F / 60 / 60;
                    if (isLySdk) {
                        // A whole number prints as 3.0, which ends in 0, so it is passed as the
                        // int 3 to the other format string; 1.5 keeps the float format.
                        if (Float.toString(d).endsWith("0")) {
                            message = String.format(context.getString(R.string.lysdk_run_finish_by_non_ly_game), (int) d);
                        } else {
                            message = String.format(context.getString(R.string.lysdk_run_finish), d);
                        }
                    } else {
                        message = String.format(context.getString(R.string.lysdk_run_finish), d);
                    }
                }
                // The upload happens once per limit: success sets mFinishReported so later reports
                // skip it, while a failed reply leaves it false and the next report retries.
                if (!mFinishReported) {
                    Response response = null;
                    if (isLySdk) {
                        LYUser user = LYSdk.getUser();
                        Map<String, String> data = new HashMap<>();
                        // Sends minutes played; for example, 5,400,000 ms sends 90.
                        data.put("time", String.valueOf(mUsedTime / 1000 / 60));
                        data.put("rid", user.getRId());
                        data.put("pkg", stubRequest.getPackageName());

                        response =
                                new HttpRequest<String>(
                                        "https://api.gamehub.example/user/play-time",
                                        data, 1){}.execute(AppExecutor.getContextExecutor()).get();
                        Log.d("IndulgenceEntry", "mFinishReported: ");
                    } else {
                        Map<String, String> data = stubRequest.getDefault();
                        // This path sends mServerLeftTime as stored, in milliseconds.
                        data.put("time", String.valueOf(mServerLeftTime));

                        response = new HttpRequest<String>("plat/upload-game-time", data){}.execute(AppExecutor.getContextExecutor()).get();
                    }
                    if (!response.isSuccessful()) {
                        response.printStackTrace();
                        Log.d("IndulgenceEntry", "report error " + response);
                    } else {
                        mFinishReported = true;
                    }
                }
            } else if (mServerLeftTime - mUsedTime <= WARNING_THRESHOLD && !mFifteenWarning) {

                // The warning fires once: for example, a server time of 3,600,000 with 2,760,000
                // used leaves 840,000, which is within the 900,000 threshold; the flag blocks
                // repeats until refresh or update clears it.
                mFifteenWarning = true;

                if (isLySdk) {

                    // 以 Toast 提示
                    mLevel = 1;
                    // The toast is posted to the main thread, and the returned state carries no
                    // message.
                    Task.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.lysdk_fifteen_mins_left_warning, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {

                    mLevel = 2;
                    message = context.getString(R.string.lysdk_run_fifteen_warning);
                }
            } else {
                mLevel = 1;
            }
        } else {
            mLevel = 4;

            // After 22:00, the shown date is tomorrow, with Calendar.add rolling the month and
            // year; before 08:00, today's date is shown.
            if (hour >= 22) {
                now.add(Calendar.DATE, 1);
            }

            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH) + 1;
            int day = now.get(Calendar.DAY_OF_MONTH);

            message = String.format(context.getString(R.string.lysdk_run_night_limit), year, month, day);
        }

        sync();

        Log.d("IndulgenceEntry", "report: " + this);

        Log.d("IndulgenceEntry", "report mLevel : " + mLevel);

        if (mNeedOfflineReport) {
            mCheckOfflineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 2 * 1000);
            // Each report cancels the pending offline message and sets a new 130,000 ms deadline,
            // so the watchdog fires only after that long without a report.
            mCheckOfflineHandler.removeMessages(1);
            mCheckOfflineHandler.sendEmptyMessageDelayed(1, 100 * 1000 + 3 * 10 * 1000);
        }

        return new IndulgenceState(message, mLevel);
    }


    /**
     * 是否需要刷新
     */
    public boolean needRefresh() {
        // The year and day of year are compared, so any date change triggers a refresh.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR); // 记录今天

        calendar.setTimeInMillis(mStartTime);
        int startYear = calendar.get(Calendar.YEAR);
        int startDayOfYear = calendar.get(Calendar.DAY_OF_YEAR); // 获取之前记录的对应的日期

        return dayOfYear != startDayOfYear || year != startYear;
    }

    @Override
    public String toString() {
        return "IndulgenceEntry{" +
                "mTotalLeftTime=" + mTotalLeftTime +
                ", mStartTime=" + mStartTime +
                ", mUsedTime=" + mUsedTime +
                ", mServerLeftTime=" + mServerLeftTime +
                ", mLevel=" + mLevel +
                ", mVerifyIdentity=" + mVerifyIdentity +
                ", mAdult=" + mAdult +
                ", mFifteenWarning=" + mFifteenWarning +
                ", mFinishReported=" + mFinishReported +
                '}';
    }

    /**
     * 同步到磁盘上
     *
     * commit 尽量保证数据同步
     */
    @SuppressLint("ApplySharedPref")
    private void sync() {
        // Writes the same keys that init reads, plus level, which init never reads back.
        mPreference.edit()
                .putLong("startTime", mStartTime)
                .putLong("usedTime", mUsedTime)
                .putLong("totalLeftTime", mTotalLeftTime)
                .putLong("level", mLevel)
                .putLong("serverLeftTime", mServerLeftTime)
                .putBoolean("verifyIdentity", mVerifyIdentity)
                .putBoolean("adult", mAdult)
                .putBoolean("fifteenWarning", mFifteenWarning)
                .putBoolean("finishReported", mFinishReported)
                .commit();
    }

    /**
     * Maps the other reply format: age 18 or more means adult, verification is always enabled, and
     * the total is 180 minutes when isHoliday is 1, otherwise 90.
     */
    private AccountState transformAccountState(AccountState2 accountState2) {
        AccountState accountState = new AccountState();

        accountState.age = accountState2.age;
        accountState.adult = (accountState2.age >= 18 ? 1 : 0);
        accountState.enableVerifyIdentity = 1;
        accountState.leftTime = accountState2.leftTime;
        accountState.real = accountState2.isVerified ? 1 : 0;
        accountState.totalLeftTime = (accountState2.isHoliday == 1 ? 180 : 90);

        return accountState;
    }

    /**
     * Only message 1 triggers reportOffline, which runs on the looper given at construction; here
     * that is the main looper.
     */
    private class CheckOfflineHandler extends Handler {

        public CheckOfflineHandler(Looper myLooper) {
            super(myLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                reportOffline();
            }
        }
    }
}
