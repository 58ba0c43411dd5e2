/*
 * Counts the medals the current user has reached and exposes the count as LiveData, loading it on
 * an IO thread. The single instance starts a load when it is created, and refresh queues another
 * run of the same task. run posts null when the user is not real-name verified or has no user id.
 * It posts the reached count, and sets a BI user preset of the reached names, when the request
 * returns code 1 with a non-empty list, and it posts 0 in every other case.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.facade.MedalDecorationLoader;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供勋章达成的统计
 */
public class MedalReachLoader implements Runnable {

    /**
     * Held as the Application, so the singleton keeps no activity alive.
     */
    private final Application appContext;
    private final MutableLiveData<Integer> reachCount = new MutableLiveData<>();

    /**
     * volatile is needed for the double-checked locking in getInstance, so that other threads see
     * a fully built instance.
     */
    private static volatile MedalReachLoader instance;

    private MedalReachLoader(Context context) {
        // The cast holds because getInstance passes getApplicationContext.
        this.appContext = (Application) context;
        refresh();
    }

    public static MedalReachLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (MedalReachLoader.class) {
                if (instance == null) {
                    // Only the first caller's context is used, and later calls return the same
                    // instance.
                    instance = new MedalReachLoader(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public void refresh() {
        // Each call queues run on the IO pool, and observers keep whichever value is posted last.
        ThreadPool.io(this);
    }

    public LiveData<Integer> getReachCount() {
        return reachCount;
    }

    @Override
    public void run() {
        boolean certified = UserInfoHelper.getInstance().isRealNameVerified(appContext);
        if (!certified) {
            // postValue is used because run executes off the main thread. Null tells observers
            // there is no count at all, which is different from 0.
            reachCount.postValue(null);
            return;
        }
        String userId = UserInfoHelper.getInstance().getUserId(appContext);
        if (TextUtils.isEmpty(userId)) {
            // 未登录的直接返回null
            reachCount.postValue(null);
            return;
        }
        ResponseData<DecorationsResult> data =
                MedalDecorationLoader.getMedals(appContext, userId, true);
        // Any other code, a null body or an empty list falls through to posting 0.
        if (data.code == 1) {
            List<DecorationsResult.MedalInfo> medals = null;
            if (data.data != null) {
                medals = data.data.medalList;
            }
            if (medals != null && !medals.isEmpty()) {
                // For example, 5 medals of which 2 report isReach give a count of 2 and a preset
                // of those two names.
                List<DecorationsResult.MedalInfo> reachMedals = new ArrayList<>(medals.size());
                for (DecorationsResult.MedalInfo medal : medals) {
                    if (medal.isReach()) {
                        reachMedals.add(medal);
                    }
                }
                // 请求成功, 发送最新的勋章数量
                reachCount.postValue(reachMedals.size());
                // 上报Bytedance 用户Preset参数
                reportObtainedMedals(reachMedals);
                return;
            }
        }
        reachCount.postValue(0);
    }

    /**
     * 上报已获得的勋章
     *
     * @param reachMedals 已获得勋章
     */
    private void reportObtainedMedals(List<DecorationsResult.MedalInfo> reachMedals) {
        // With no reached medals, the preset is set to an empty string, which replaces any earlier
        // names.
        if (reachMedals != null && !reachMedals.isEmpty()) {
            // 勋章名称串
            String obtainedMedalNames = joinMedalNames(reachMedals);
            BiManager.setUserPresetParam("medals_obtained", obtainedMedalNames);
        } else {
            BiManager.setUserPresetParam("medals_obtained", "");
        }
    }

    /**
     * Joins the names with commas and no trailing comma, so names A, B and C give "A,B,C". An
     * empty list gives an empty string because finalIndex is -1.
     */
    private String joinMedalNames(List<DecorationsResult.MedalInfo> reachMedals) {
        StringBuilder builder = new StringBuilder();
        int size = reachMedals.size();
        int finalIndex = size - 1;
        DecorationsResult.MedalInfo medal;
        for (int i = 0; i <= finalIndex; i++) {
            medal = reachMedals.get(i);
            builder.append(medal.name);
            if (i != finalIndex) {
                builder.append(",");
            }
        }
        return builder.toString();
    }
}
