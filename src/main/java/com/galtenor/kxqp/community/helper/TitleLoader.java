/*
 * Process-wide singleton that loads the current user's titles on the io pool and publishes how
 * many are reached through LiveData. Creating the instance starts one load, and startLoad can run
 * it again. run posts null when the user isn't real-name verified or has no id, and 0 when the
 * fetch fails or returns no titles. Otherwise it posts the reached count and reports the reached
 * title names as a BI preset parameter.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.TitlesResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步加载已达成头衔数量的单例
 */
public class TitleLoader implements Runnable {

    private final Application application;
    private final MutableLiveData<Integer> reachedCountLiveData =
            new MutableLiveData<>();

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile TitleLoader INSTANCE;

    private TitleLoader(Context application) {
        // The cast requires an Application; getInstance passes getApplicationContext, so the
        // singleton never holds an activity.
        this.application = (Application) application;

        // The first getInstance call therefore triggers a fetch, and later calls only return the
        // existing instance.
        startLoad();
    }

    public static TitleLoader getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TitleLoader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TitleLoader(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public void startLoad() {
        ThreadPool.io(this);
    }

    public LiveData<Integer> getReachedCount() {
        return reachedCountLiveData;
    }

    @Override
    public void run() {

        if (!UserInfoHelper.getInstance().isRealNameVerified(application)) {
            // postValue is used because run executes on a pool thread; null marks a user who isn't
            // eligible, not an empty result.
            reachedCountLiveData.postValue(null);
            return;
        }

        //获取userId
        String userId = UserInfoHelper.getInstance().getUserId(application);
        if (TextUtils.isEmpty(userId)) {
            reachedCountLiveData.postValue(null);
            return;
        }

        ResponseData responseData =
                CommunitySource.fetchTitles(application, userId, true);
        // Code 1 is the only response code treated as success.
        if (responseData.code == 1) {
            List<DecorationsResult.MedalInfo> titleList =
                    responseData.data != null ? ((TitlesResult) responseData.data).titleList : null;
            if (titleList != null && !titleList.isEmpty()) {
                List<DecorationsResult.MedalInfo> reachedList =
                        new ArrayList<>(titleList.size());
                //记录已达成的头衔数
                for (DecorationsResult.MedalInfo info : titleList) {
                    if (info.isReach()) {
                        reachedList.add(info);
                    }
                }
                // The count is posted before reporting, and an empty reached list still posts 0
                // and clears the BI parameter.
                reachedCountLiveData.postValue(reachedList.size());
                reportTitlesParam(reachedList);
                return;
            }
        }

        // 0 separates "loaded but nothing to count" from the null posted for an ineligible user.
        reachedCountLiveData.postValue(0);
    }

    /**
     * 上报头衔相关预置参数
     */
    private void reportTitlesParam(List<DecorationsResult.MedalInfo> reachedList) {
        // An empty or null list sets the parameter to an empty string rather than leaving the old
        // value.
        if (reachedList == null || reachedList.isEmpty()) {
            BiManager.setUserPresetParam("titles_list", "");
            return;
        }

        String titleListValue = joinTitleNames(reachedList);
        BiManager.setUserPresetParam("titles_list", titleListValue);
    }

    /**
     * 以英文逗号分割的被点亮的头衔名字字符串
     * @param reachedList 已达成的头衔列表
     */
    private String joinTitleNames(List<DecorationsResult.MedalInfo> reachedList) {
        StringBuilder builder = new StringBuilder();

        // For example, reached titles "A", "B" and "C" give "A,B,C"; no comma follows the last
        // name, and a single title gives just its name.
        int lastIndex = reachedList.size() - 1;
        for (int i = 0; i <= lastIndex; i++) {
            DecorationsResult.MedalInfo info = reachedList.get(i);
            builder.append(info.name);
            if (i != lastIndex) {
                builder.append(",");
            }
        }
        return builder.toString();
    }
}
