/*
 * Asks MedalSource.checkMedal in the background for medal task progress, at most once per
 * instance. Results are exposed two ways: the progress list on an instance LiveData, and a yes
 * flag on a static LiveData shared by every instance. The check runs only for users that
 * UserInfoHelper reports as real-name verified. Callers clear the shared flag through
 * resetNewMedal.
 */
package com.galtenor.kxqp.gs.ui.medal.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.util.List;

public class ReceivedMedalViewModel extends AndroidViewModel {
    private final ZmLiveData<List<DecorationsResult.MedalInfo.MedalTaskProgress>> medalTasks;
    /**
     * Static, so every view model in the process reads and writes the same flag. It has no value
     * until a check or a reset posts one.
     */
    private static final MutableLiveData<Boolean> hasNewMedal = new MutableLiveData<>();

    public static LiveData<Boolean> getHasNewMedal() {
        return hasNewMedal;
    }

    public static void resetNewMedal() {
        // postValue delivers on the main thread later, so an observer may still see the old value
        // right after this call.
        hasNewMedal.postValue(false);
    }

    /**
     * 只触发一次查询
     */
    private boolean checking;

    public ReceivedMedalViewModel(@NonNull Application application) {
        super(application);
        medalTasks = new ZmLiveData<>();
    }

    public LiveData<List<DecorationsResult.MedalInfo.MedalTaskProgress>> getMedalTasks() {
        return medalTasks;
    }

    public void checkMedal() {
        Application application = getApplication();
        // The flag is set only after the verification gate passes, so an unverified user gets no
        // request now but a later call can still run once verified. After it is set, checking is
        // never cleared here, so each instance queries at most once.
        if (checking || !UserInfoHelper.getInstance().isRealNameVerified(application)) {
            return;
        }
        checking = true;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<DecorationsResult.MedalInfo.MedalTaskProgress> result = MedalSource.checkMedal(application);
                // A null or empty result posts nothing, so both LiveData keep their earlier
                // values.
                if (result!=null && !result.isEmpty()) {
                    hasNewMedal.postValue(true);
                    medalTasks.postValue(result);
                }
            }
        });
    }

}
