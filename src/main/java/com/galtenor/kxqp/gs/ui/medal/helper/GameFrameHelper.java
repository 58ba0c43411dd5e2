/*
 * Fetches the user's game frames at most once per calendar week on a background thread, publishes
 * them through LiveData and reports the frame names as an analytics user property. The singleton's
 * constructor starts the first fetch, and fetchFrames reruns run() on the IO pool. Each run
 * checks, in order, the weekly stamp kept in per-user preferences, then real-name verification,
 * then loads from the server. A failed check or a failed load posts null. A successful load
 * publishes its list and saves the stamp only when the server flags the result as new; otherwise
 * it posts nothing and leaves the stamp unset.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.facade.GameFrameLoader;
import com.galtenor.kxqp.gs.ui.medal.model.GameFrameResult;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GameFrameHelper implements Runnable {
    private static volatile GameFrameHelper instance;
    /**
     * Written with postValue because run() executes on an IO thread. A null value tells observers
     * there is nothing to show.
     */
    private final MutableLiveData<List<GameFrameResult.GameFrame>> frameLiveData = new MutableLiveData<>();
    private final Application application;

    public static GameFrameHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GameFrameHelper.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's context, and the
                    // constructor casts it to Application.
                    instance = new GameFrameHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private GameFrameHelper(Context application) {
        this.application = (Application) application;
        // Construction queues the first fetch, so the first getInstance call already starts
        // background work.
        fetchFrames();
    }

    public void clearFrames() {
        // postValue is asynchronous, so observers see the null on the main thread some time after
        // this returns.
        frameLiveData.postValue(null);
    }

    public void fetchFrames() {
        ThreadPool.io(this);
    }

    public LiveData<List<GameFrameResult.GameFrame>> getFrames() {
        return frameLiveData;
    }

    @Override
    public void run() {
        // 同一周内只查询一次
        boolean isTheSameWeek = GameFramePrefs.isSameWeekAsLastSearch(application);
        // Within the same Monday-based week as the last stored search, observers get null and no
        // request is made.
        if (isTheSameWeek) {
            frameLiveData.postValue(null);
            return;
        }
        //需要查询实名判读是否用游戏框功能
        boolean isVerified = UserInfoHelper.getInstance().isRealNameVerified(application);
        if (!isVerified) {
            frameLiveData.postValue(null);
            return;
        }
        ResponseData<GameFrameResult> result = GameFrameLoader.getGameFrame(application);
        // Only a response code of 1 is handled as a load; any other code posts null.
        if (result.code == 1) {
            GameFrameResult data = result.data;
            List<GameFrameResult.GameFrame> list = null;
            if (data != null && data.list != null) {
                list = data.list;
            }
            // When the result is not flagged new, nothing is posted and no stamp is saved, so the
            // next run in the same week queries the server again.
            if (data != null && data.isNew == 1) {
                frameLiveData.postValue(list);
                GameFramePrefs.saveSearchTime(application);
            }
            // Runs for any successful response, whether or not the list was published; a null or
            // empty list clears the property.
            uploadFrameNames(list);
        } else {
            frameLiveData.postValue(null);
        }
    }

    private void uploadFrameNames(List<GameFrameResult.GameFrame> list) {
        if (list == null || list.isEmpty()) {
            // 清空
            BiManager.setUserPresetParam("game_box", "");
        } else {
            BiManager.setUserPresetParam("game_box", joinFrameNames(list));
        }
    }

    /**
     * Builds comma-separated "name-level" pairs, e.g. frames (A, 1) and (B, 2) give "A-1,B-2". It
     * is only called with a non-empty list.
     */
    private String joinFrameNames(List<GameFrameResult.GameFrame> list) {
        StringBuilder builder = new StringBuilder();
        int last = list.size() - 1;
        for (int i = 0; i <= last; i++) {
            GameFrameResult.GameFrame gameFrame = list.get(i);
            builder.append(gameFrame.name).append("-").append(gameFrame.level_name);
            if (i != last) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * 游戏框sp工具
     */
    public static class GameFramePrefs {

        /**
         * Each user id gets its own file. With no id, a shared unsuffixed file is used, so the
         * weekly stamp is not shared between accounts.
         */
        private static SharedPreferences getFrameSp(Context context) {
            String rid = UserInfoHelper.getInstance().getUserId(context);
            if (TextUtils.isEmpty(rid)) {
                return context.getSharedPreferences("sp_game_frame", Context.MODE_PRIVATE);
            }
            return context.getSharedPreferences("sp_game_frame_" + rid, Context.MODE_PRIVATE);
        }

        public static void saveSearchTime(Context context) {
            SharedPreferences.Editor edit = getFrameSp(context).edit();
            edit.putLong("key_search_time", TimeUtil.getCurrentTimeMillis(context));
            edit.apply();
        }

        /**
         * Moves both timestamps to the Monday of their Monday-based week and compares those dates
         * as yyyy-MM-dd text. For example, a Wednesday search checked on the following Sunday
         * shares the same Monday and returns true, but checked on the next Monday it returns
         * false. A missing stamp (0) returns false, so the first run always queries.
         */
        public static boolean isSameWeekAsLastSearch(Context context) {
            long lastTime = getLastSearchTime(context);
            if (lastTime == 0) return false;
            long curTime = TimeUtil.getCurrentTimeMillis(context);
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.setTimeInMillis(lastTime);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            Date last = calendar.getTime();
            calendar.clear();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.setTimeInMillis(curTime);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            Date cur = calendar.getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            LogUtil2.d("UserGameFrameHelper", "isTheSameWeek: " + last + " cur = " + cur);
            return TextUtils.equals(format.format(last), format.format(cur));
        }

        public static long getLastSearchTime(Context context) {
            return getFrameSp(context).getLong("key_search_time", 0);
        }
    }
}
