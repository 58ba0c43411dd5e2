/*
 * Tracks three numbered ascent tasks and a six-hour display window, keeping each task's completed
 * flag and the window start in the sp_ascent_task preferences. The singleton loads the three flags
 * once, at construction. update persists a new flag, mirrors it into the in-memory list and pushes
 * the whole list to listeners, but only while canShowAscent is false. fetchPrize separately posts
 * the API info, plus an optional type, to the task VIP endpoint and parses the prize reply.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AscentTaskHelper {
    private static final String TAG = "AscentTaskHelper";
    private static final String SHARED_ASCENT_TASK_NAME = "sp_ascent_task";
    /**
     * Joined with a task id to make that task's flag key; for example, id 2 gives
     * SP_KEY_ASCENT_TASK_ID_2.
     */
    private static final String SP_KEY_ASCENT_TASK_ID_ = "SP_KEY_ASCENT_TASK_ID_";
    /**
     * Once this is true, canShowAscent reports the tasks as finished no matter how much of the
     * window is left.
     */
    private static final String SP_KEY_COMPLETED = "sp_key_ascent_task_receive_completed";
    private static final String SP_KEY_START_TIME = "sp_key_ascent_task_start_time";
    private static final String TASK_VIP_URL = "https://api.appserver.example/goneload/taskvip";

    private static AscentTaskHelper instance;
    /**
     * Holds ids 1, 2 and 3 in that order; update changes entries in place, and listeners receive
     * this same list object.
     */
    private List<UpdateParams> tasks;
    private List<UpdateCallback> listeners;

    private AscentTaskHelper(Context context) {
        tasks = new ArrayList<>();
        tasks.add(new UpdateParams(1, SharedPrefsHelper.open(context, SHARED_ASCENT_TASK_NAME)
                .getBoolean(SP_KEY_ASCENT_TASK_ID_ + 1, false)));
        tasks.add(new UpdateParams(2, SharedPrefsHelper.open(context, SHARED_ASCENT_TASK_NAME)
                .getBoolean(SP_KEY_ASCENT_TASK_ID_ + 2, false)));
        tasks.add(new UpdateParams(3, SharedPrefsHelper.open(context, SHARED_ASCENT_TASK_NAME)
                .getBoolean(SP_KEY_ASCENT_TASK_ID_ + 3, false)));
        listeners = new ArrayList<>();
    }

    public static AscentTaskHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AscentTaskHelper.class) {
                if (instance == null) {
                    instance = new AscentTaskHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 判断进阶任务是否已结束（无需再显示）
     */
    public static boolean canShowAscent(Context context) {
        // A true result means the tasks should no longer show. Any one of these is enough: the
        // window has elapsed, the real-name dialog is visible, the completion flag is set, or the
        // plugin is unavailable. The first call also starts the six-hour window through
        // getStartTime.
        boolean isRealNameShowing = RealNameAuthenticationDialogUtil.getInstance()
                .isDialogShowing();
        Log.d(TAG, "isShowRealName : " + isRealNameShowing);

        return getRemainingTime(context) <= 0 || isRealNameShowing ||
                SharedPrefsHelper.open(context, SHARED_ASCENT_TASK_NAME).getBoolean(SP_KEY_COMPLETED, false) || PluginUtil.isPluginUnavailable(context);
    }

    private static long getStartTime(Context context) {
        // Starts the window lazily: the first call stores the current time, and later calls return
        // that stored instant.
        long startTime = SharedPrefsHelper.open(context, SHARED_ASCENT_TASK_NAME)
                .getLong(SP_KEY_START_TIME, 0L);
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            SharedPrefsHelper.open(context, SHARED_ASCENT_TASK_NAME)
                    .putLong3(SP_KEY_START_TIME, startTime);
        }
        return startTime;
    }

    /**
     * 任务显示6小时后停止
     *
     * @return <= 0 停止显示
     */
    private static long getRemainingTime(Context context) {
        // Example: a window started three hours ago gives -3h + 6h = 3h left; at six hours or more
        // the result is 0 or negative.
        return getStartTime(context) - System.currentTimeMillis() + 6 * DateUtils.HOUR_IN_MILLIS;
    }

    public void notifyListeners() {
        if (ListUtil.isEmpty(listeners)) {
            return;
        }
        for (UpdateCallback listener : listeners) {
            listener.update(tasks);
        }
    }

    public void update(Context context, UpdateParams params) {
        // Once the window is over nothing is persisted or broadcast, so late completions are
        // dropped.
        if (canShowAscent(context)) {
            return;
        }
        Log.d(TAG, "update: ");
        // The flag is written before the in-memory entry. An id outside 1 to 3 is still stored,
        // but it matches no entry and notifies nobody.
        SharedPrefsHelper.open(context, SHARED_ASCENT_TASK_NAME)
                .putBoolean2(SP_KEY_ASCENT_TASK_ID_ + params.id, params.completed);
        for (UpdateParams task : tasks) {
            if (task.id == params.id) {
                task.completed = params.completed;
                notifyListeners();
            }
        }
    }

    /**
     * 领取奖励
     */
    public ResponseData<AscentPrize> fetchPrize(Context context, String type) {
        // Builds the request from VipUtil's API info, adds type only when it is non-empty, and
        // returns whatever executor.execute yields for TASK_VIP_URL with the parser below.
        RepositoryExecutor executor = new RepositoryExecutor(context);
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        if (!TextUtils.isEmpty(type)) {
            try {
                jsonObject.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return executor.execute(jsonObject.toString(), TASK_VIP_URL,
                new ResponseParser<AscentPrize>() {
                    @Override
                    public ResponseData<AscentPrize> parse(String response) {
                        // A missing code or msg becomes 0 or an empty string; data stays null when
                        // the reply has no data object.
                        ResponseData<AscentPrize> responseData = new ResponseData<>();
                        try {
                            LogUtil2.d(TAG, "run: response::" + response);
                            JSONObject json = new JSONObject(response);
                            responseData.code = json.optInt("code");
                            responseData.msg = json.optString("msg");
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                responseData.data = new AscentPrize();
                                responseData.data.vip = data.optInt("vip");
                                responseData.data.endTime = data.optLong("endTime");
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "receive/run: " + e.getMessage());
                            e.printStackTrace();
                            return null;
                        }
                        return responseData;
                    }
                });
    }

    public void release() {
        // Clearing instance makes the next getInstance build a fresh helper, which reloads the
        // flags from preferences.
        tasks = null;
        listeners = null;
        instance = null;
    }

    public static class UpdateParams {
        int id;
        boolean completed;

        public UpdateParams(int id, boolean completed) {
            this.id = id;
            this.completed = completed;
        }
    }

    /**
     * Filled by hand in fetchPrize's parser from data.vip and data.endTime, each 0 when absent;
     * that parser does not use the annotations.
     */
    public class AscentPrize {
        @SerializedName("vip")
        public int vip;
        @SerializedName("endTime")
        public long endTime;

        @Override
        public String toString() {
            return "Prize{" +
                    "vip=" + vip +
                    ", endTime=" + endTime +
                    '}';
        }
    }
}
