/*
 * Tracks daily play time for one account and package and decides on each check whether play
 * continues, gets a warning, or must stop. checkPlayTime is the entry point: it reloads persisted
 * state if the store changed, fetches fresh limits once the stored start time falls on an earlier
 * date, adds the new play time, and picks a level and message from the hour and the remaining
 * allowance. State lives in LocalPreferences and is written back after every check, reset and
 * update. For virtual-machine players a main-looper handler sends a logout count once checks stop
 * arriving.
 */
package com.mibelor.lysdk.indulgence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.LYUser;
import com.mibelor.lysdk.R;
import com.mibelor.lysdk.data.AccountState;
import com.mibelor.lysdk.data.AccountState2;
import com.mibelor.lysdk.engine.StubRequest;
import com.mibelor.lysdk.network.ApiRequest;
import com.mibelor.lysdk.network.LocalPreferences;
import com.mibelor.lysdk.task.ApiResponse;
import com.mibelor.lysdk.task.ApiTask;
import com.mibelor.lysdk.task.ExecutorHolder;
import com.mibelor.lysdk.task.RequestTag;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 防沉迷.
 */
public class IndulgenceTimer {

/**
 * 用户总的剩余可玩游戏时长.
 */
private long totalLeftTime;
/**
 * 开始计时时间.
 */
private long startTime;
/**
 * 今日用户已玩时长.
 */
private long usedTime;
/**
 * 服务器防沉迷时长.
 */
private long serverLeftTime;

/**
 * Created only for virtual-machine players and null otherwise; checkPlayTime touches it only under
 * the same condition.
 */
private Handler handler;

/**
 * Fifteen minutes in milliseconds (15 × 60 × 1000 = 900,000); once the remaining allowance is at
 * or below this, a single warning is raised.
 */
public static long warningThresholdMs = 15 * 60 * 1000L;
/**
 * 状态.
 */
private int level = 1;
/**
 * Decides the outcome when the allowance runs out in the play window: verified players are stopped
 * with level 4 and the others get level 4 or 5 depending on the request.
 */
private boolean verifyIdentity;
private boolean adult;
/**
 * Set when the warning fires, so it shows at most once until reset or update clears it.
 */
private boolean fifteenWarning;
/**
 * Keeps the end-of-allowance report to one send; for isFromOurPlay players it is set only after
 * the server accepts the report.
 */
private boolean finishReported;
/**
 * Starts true so no login count is sent until a logout has been reported; reportLogout clears it
 * and the next check sends login-count again.
 */
private boolean loginReported = true;
/**
 * Store keyed by openId and package; loadState and saveState map the fields to its keys.
 */
private LocalPreferences preferences;
private StubRequest request;

/**
 * Tag passed to the login-count and logout-count requests.
 */
private final RequestTag requestTag;
private boolean virtualMachine = false;

/**
 * Only this constructor stores the request and can start the logout timer; the first logout report
 * is scheduled 130,000 ms (120,000 + 10,000) ahead.
 */
public IndulgenceTimer(StubRequest appPlayer) {
        requestTag = new RequestTag();
        this.request = appPlayer;
        preferences = LYSdk.getInstance().getConfig(request.getOpenId(), request.getPackageName());
        // Example: a virtual-machine player on SDK version 3 gets the timer, while one on version
        // 4 does not.
        virtualMachine = appPlayer.getVirtualMachine() && appPlayer.getSdkVersion() <= 3;
        if (virtualMachine) {
        handler = new TimerHandler(Looper.getMainLooper());
        handler.sendEmptyMessageDelayed(1, 120000 + 10000L);
        }
        loadState();
        }

/**
 * Leaves request and handler null; virtualMachine stays false, so checkPlayTime skips every
 * handler branch.
 */
public IndulgenceTimer(String openId, String pkg) {
        requestTag = new RequestTag();
        preferences = LYSdk.getInstance().getConfig(openId, pkg);
        loadState();
        }

/**
 * Runs on the main looper when no check arrived within the handler delay; clearing loginReported
 * lets the next check send a login count.
 */
private void reportLogout() {
        loginReported = false;
        if (request != null) {
        Map<String, String> params = request.getDefault();
        params.put("openId", request.getOpenId());
        // The empty braces create the anonymous subclass that ApiRequest needs in order to read
        // its type argument.
        ApiRequest<String> loginTask = new ApiRequest<String>("plat/logout-count", params) {
        };
        loginTask.execute(requestTag);
        }
        }


/**
 * Missing keys fall back to zero or false, and startTime falls back to now, so an empty store does
 * not count as a new day; level is not read back and starts at 1 for each instance.
 */
private void loadState() {
        totalLeftTime = preferences.getLong("totalLeftTime", 0);
        usedTime = preferences.getLong("usedTime", 0);
        serverLeftTime = preferences.getLong("serverLeftTime", 0);
        startTime = preferences.getLong("startTime", System.currentTimeMillis());
        fifteenWarning = preferences.getBoolean("fifteenWarning", false);
        finishReported = preferences.getBoolean("finishReported", false);
        verifyIdentity = preferences.getBoolean("verifyIdentity", false);
        adult = preferences.getBoolean("adult", false);

        }

/**
 * Server values arrive in minutes and are stored in milliseconds, e.g. a leftTime of 90 becomes
 * 5,400,000; startTime is kept, unlike in reset.
 */
public synchronized void update(boolean verifyIdentity, boolean adult, long leftTime,
        long totalTime) {
        this.verifyIdentity = verifyIdentity;
        this.adult = adult;
        this.totalLeftTime = 60L * 1000L * totalTime;
        this.serverLeftTime = 60L * 1000L * leftTime;
        this.usedTime = 0L;
        // Granting new time after a finish report re-arms both the finish report and the
        // fifteen-minute warning.
        if (serverLeftTime > 0) {
        if (finishReported) {
        finishReported = false;
        fifteenWarning = false;
        }
        }
        saveState();
        }

/**
 * Also restamps startTime, so isNewDay stays false until the date changes again.
 */
public synchronized void reset(boolean verifyIdentity, boolean adult, long leftTime,
        long totalTime) {
        this.verifyIdentity = verifyIdentity;
        this.adult = adult;
        this.totalLeftTime = 60L * 1000L * totalTime;
        this.serverLeftTime = 60L * 1000L * leftTime;
        this.usedTime = 0L;
        this.startTime = System.currentTimeMillis();
        this.fifteenWarning = false;
        this.finishReported = false;
        saveState();
        }

/**
 * Message 1 means no check arrived within the delay; checkPlayTime removes it and sends it again
 * on every call.
 */
private class TimerHandler extends Handler {

public TimerHandler(Looper looper) {
        super(looper);
        }

@Override
public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
                reportLogout();
        }
        }
        }

/**
 * 检测游戏已玩时长.
 *
 * @param chinaNow 本次新增的游戏时长(毫秒)
 */
public synchronized IndulgenceResult checkPlayTime(StubRequest request, long chinaNow) {
    // Runs under the instance lock, so checks, resets and updates on one timer never interleave.
    Context context = LYSdk.getApplication();
    // Another writer may have changed the file since this instance last read it, so the counters
    // are reloaded before use.
    if (preferences.isStale()) {
        loadState();
    }
    //虚拟登陆.
    if (virtualMachine && !loginReported) {
        // Sent once per logout cycle, and only when the default params carry a non-empty appId.
        loginReported = true;
        Map<String, String> params = request.getDefault();
        params.put("openId", request.getOpenId());
        if (params.containsKey("appId") && !TextUtils.isEmpty(params.get("appId"))) {
            ApiRequest<String> loginTask = new ApiRequest<String>("plat/login-count", params) {
            };
            loginTask.execute(requestTag);
        }
    }
    boolean ourPlayer = request.isFromOurPlay();
    // The first check on a new date fetches fresh limits; if the call fails, reset is skipped and
    // startTime keeps its old date, so later checks try again.
    if (isNewDay()) {
        if (ourPlayer) {
            // isFromOurPlay players use the full-host anti-addic endpoint with a JSON body, and
            // the reply is converted through toGameTimeInfo.
            LYUser user = LYSdk.getCurrentUser();
            Map<String, String> params = new HashMap<>();
            params.put("rid", user.getRId());
            params.put("pkg", request.getPackageName());
            params.put("aid", GameUtil2.getInstance().getAppChannel(LYSdk.getApplication()));
            ApiResponse<AccountState2> beanResponse = new
                    ApiRequest<AccountState2>(ServerUrls.apiHost + "apiservice/user/anti-addic", params, ApiRequest.RAW_BODY_TYPE) {
                    }.execute(ExecutorHolder.getExecutor()).get();
            if (beanResponse.isSuccess()) {
                AccountState bean = toGameTimeInfo(beanResponse.getData());
                reset(bean.isReal(), bean.isAdult(), bean.leftTime, bean.totalTime);
            }
        } else {
            // Other players use the flavor-prefixed get-game-time endpoint with a form body.
            ApiResponse<AccountState> response = new ApiRequest<AccountState>("plat/get-game-time", request.getDefault()) {
            }.execute(ExecutorHolder.getExecutor()).get();
            if (response.isSuccess()) {
                AccountState bean = response.getData();
                reset(bean.isReal(), bean.isAdult(), bean.leftTime, bean.totalTime);
            }
        }
    }
    String indulgenceMessage = null;
    Calendar calendar = Calendar.getInstance();
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    // Play counts only while the hour is 20 or 21, that is 20:00 to 21:59 local time; outside it
    // the player is blocked or nudged whatever time remains.
    if (hour >= 20 && hour <= 21) {
        // chinaNow is added in milliseconds; usedTime restarts at 0 on each reset or update.
        usedTime = usedTime + chinaNow;
        Log.d("IndulgenceEntry", "report: mUsedTime " + usedTime + " mServerLeftTime" + serverLeftTime);
        // Example: with serverLeftTime at 5,400,000, the check that brings usedTime to 5,400,000
        // or more ends the allowance.
        if (usedTime >= serverLeftTime) {
            if (verifyIdentity) {
                //强制
                this.level = 4;
                indulgenceMessage = nightLimitMessage(context, calendar);
                // Analytics event for the forced-stop dialog; the labels are fixed strings.
                BiEventDialogShow eventDialogShow = new BiEventDialogShow();
                eventDialogShow.current_page = "\u6e38\u620f\u5185";
                eventDialogShow.dialog_type = "\u5f39\u7a97";
                eventDialogShow.dialog_name = "\u9632\u6c89\u8ff7\u5012\u8ba1\u65f6\u7ed3\u675f\u5f39\u7a97";
                BiUploadHelper.getInstance().reportDialogShowEvent(eventDialogShow);
            } else {
                if (ourPlayer) {
                    //引导登录.
                    this.level = 4;
                } else {
                    //自愿引导.
                    this.level = 5;
                    indulgenceMessage = context.getString(R.string.lysdk_run_one_hour_without_verify_identity);
                }
            }
            // For isFromOurPlay players a failed report leaves finishReported false, so it is
            // retried on the next check; usedTime is sent in whole minutes, e.g. 5,430,000 ms
            // becomes time=90.
            if (!finishReported) {
                if (ourPlayer) {
                    LYUser user = LYSdk.getCurrentUser();
                    Map<String, String> params = new HashMap<>();
                    params.put("time", String.valueOf(usedTime / 1000 / 60));
                    params.put("rid", user.getRId());
                    params.put("pkg", request.getPackageName());
                    ApiResponse<String> response =
                            new ApiRequest<String>(ServerUrls.apiHost + "user/play-time", params, ApiRequest.RAW_BODY_TYPE) {
                            }.execute(ExecutorHolder.getExecutor()).get();

                    Log.d("IndulgenceEntry", "mFinishReported: ");
                    if (!response.isSuccess()) {
                        response.logError();
                        Log.d("IndulgenceEntry", "report error " + response);
                    } else {
                        finishReported = true;
                    }
                } else {
                    finishReported = true;
                }
            }
        } else if (serverLeftTime - usedTime <= warningThresholdMs && !fifteenWarning) {
            // Example: serverLeftTime 5,400,000 and usedTime 4,600,000 leave 800,000 ≤ 900,000, so
            // the warning shows 13 minutes (800,000 / 60 / 1000 rounded down), and a negative
            // remainder shows 0.
            fifteenWarning = true;
            if (ourPlayer) {

                this.level = 1;
                // isFromOurPlay players get a toast posted to the main handler and level 1; the
                // others get level 2 with the text returned in the result.
                ApiTask.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, String.format(context.getString(R.string.lysdk_run_fifteen_warning), (serverLeftTime - usedTime) / 60 / 1000 > 0 ? (serverLeftTime - usedTime) / 60 / 1000 : 0), Toast.LENGTH_LONG).show();
                    }
                });
                BiEventDialogShow eventDialogShow = new BiEventDialogShow();
                eventDialogShow.toast_name = "\u9632\u6c89\u8ff7\u5269\u4f5915\u5206\u949ftoast";
                eventDialogShow.current_page = "\u6e38\u620f\u5185";
                eventDialogShow.dialog_type = "toast";
                BiUploadHelper.getInstance().reportDialogShowEvent(eventDialogShow);
            } else {
                this.level = 2;
                indulgenceMessage = String.format(context.getString(R.string.lysdk_run_fifteen_warning), (serverLeftTime - usedTime) / 60 / 1000 > 0 ? (serverLeftTime - usedTime) / 60 / 1000 : 0);
            }
        } else {
            // Time is left, and either more than fifteen minutes remain or the warning was already
            // shown.
            this.level = 1;
        }
    } else {
        // Outside the play window, verified or isFromOurPlay players are blocked with level 4;
        // everyone else gets level 5 with the verify-identity message.
        if (verifyIdentity || ourPlayer) {
            //禁止游戏.
            this.level = 4;
            indulgenceMessage = nightLimitMessage(context, calendar);
            BiEventDialogShow eventDialogShow = new BiEventDialogShow();
            eventDialogShow.current_page = "\u6e38\u620f\u5185";
            eventDialogShow.dialog_type = "\u5f39\u7a97";
            eventDialogShow.dialog_name = "\u9632\u6c89\u8ff7\u4e0d\u5728\u53ef\u73a9\u65f6\u95f4\u5185\u63d0\u9192\u5f39\u7a97";
            BiUploadHelper.getInstance().reportDialogShowEvent(eventDialogShow);
        } else {
            this.level = 5;
            indulgenceMessage = context.getString(R.string.lysdk_run_one_hour_without_verify_identity);
        }
    }
    // Persisted after every check so other instances and processes see the new usedTime and flags.
    saveState();
    Log.d("IndulgenceEntry", "report: " + this.toString());
    Log.d("IndulgenceEntry", "report mLevel : " + level);
    if (virtualMachine) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
        // Removing and re-sending message 1 moves the logout report 130 seconds past this check,
        // so it fires only once checks stop.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 120000 + 10000L);
        }
        return new IndulgenceResult(indulgenceMessage, level);
        }

// The night-limit message names the day the player may come back: from 20:00 on tomorrow, before that today.
private static String nightLimitMessage(Context context, Calendar now) {
    // This changes the caller's calendar; MONTH is zero-based, hence the +1. Example: at 21:30 on
    // 31 Dec the date rolls to 1 Jan of the next year.
    if (now.get(Calendar.HOUR_OF_DAY) >= 20) {
        now.add(Calendar.DATE, 1);
    }
    return String.format(context.getString(R.string.lysdk_run_night_limit),
            now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
}

/**
 * 是否是新的一天.
 */
public boolean isNewDay() {
        // Compares year and day-of-year in the default time zone, so any date change is a new day.
        Calendar now = Calendar.getInstance();
        // Example: startTime on 31 Dec and now on 1 Jan give days 365 and 1, so it is a new day.
        int year = now.get(Calendar.YEAR);
        int day = now.get(Calendar.DAY_OF_YEAR);
        now.setTimeInMillis(startTime);
        int prevYear = now.get(Calendar.YEAR);
        int prevDay = now.get(Calendar.DAY_OF_YEAR);
        return day != prevDay || year != prevYear;
        }

@Override
public String toString() {
        // Uses the m-prefixed names and the IndulgenceEntry label that match the log tag in
        // checkPlayTime.
        StringBuilder sb = new StringBuilder();
        sb.append("IndulgenceEntry").append("{");
        sb.append("mTotalLeftTime=").append(totalLeftTime);
        sb.append(", mStartTime=").append(startTime);
        sb.append(", mUsedTime=").append(usedTime);
        sb.append(", mServerLeftTime=").append(serverLeftTime);
        sb.append(", mLevel=").append(level);
        sb.append(", mVerifyIdentity=").append(verifyIdentity);
        sb.append(", mAdult=").append(adult);
        sb.append(", mFifteenWarning=").append(fifteenWarning);
        sb.append(", mFinishReported=").append(finishReported);
        sb.append("}");
        return sb.toString();
        }

/**
 * All fields go out in one commit; level is stored as a long even though it is an int field.
 */
private void saveState() {
        preferences.edit()
                .putLong("startTime", startTime)
                .putLong("usedTime", usedTime)
                .putLong("totalLeftTime", totalLeftTime)
                .putLong("level", level)
                .putLong("serverLeftTime", serverLeftTime)
                .putBoolean("verifyIdentity", verifyIdentity)
                .putBoolean("adult", adult)
                .putBoolean("fifteenWarning", fifteenWarning)
                .putBoolean("finishReported", finishReported)
                .commit();
        }
/**
 * Example: age 17 with verified true and holiday 0 gives adult 0, real 1 and a total of 90
 * minutes; holiday 1 raises the total to 180.
 */
private AccountState toGameTimeInfo(AccountState2 accountState2) {
        AccountState accountState = new AccountState();
        accountState.age = accountState2.age;
        accountState.adult = accountState2.age >= 18 ?  1 : 0;
        accountState.enableReal = 1;
        accountState.leftTime = accountState2.leftTime;
        accountState.real = accountState2.verified ? 1: 0;
        accountState.totalTime = accountState2.holiday == 1 ? 180 : 90;
        return accountState;
}
}
