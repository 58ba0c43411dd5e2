/*
 * Fetches a user community ranking for a type and period on the IO pool and publishes it,
 * discarding responses that are no longer current. Each call records the latest requested type and
 * period, and the background task compares its own arguments against them before posting.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.UserCommunityRanking;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

public class UserCommunityRankingViewModel extends AndroidViewModel {

    private final MutableLiveData<UserCommunityRanking> ranking = new MutableLiveData<>();
    /**
     * Volatile so the IO task reads the most recent request written by the calling thread.
     */
    private volatile int rankingType;
    private volatile int rankingPeriod;

    public UserCommunityRankingViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<UserCommunityRanking> getRanking() {
        return ranking;
    }

    public void loadRanking(final int type, final int period) {
        rankingType = type;
        rankingPeriod = period;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<UserCommunityRanking> responseData = CommunitySource.fetchUserCommunityRanking(getApplication(), type, period);
                if (responseData != null && responseData.code == 1) {
                    // Stale results are dropped: if loadRanking(1, 0) is followed by
                    // loadRanking(2, 0) before the first returns, the first task sees type 2 and
                    // posts nothing. Failures also post nothing, leaving the previous ranking.
                    if(!(rankingType != type || rankingPeriod != period)){
                        ranking.postValue(responseData.data);
                    }
                }
            }
        });
    }
}
