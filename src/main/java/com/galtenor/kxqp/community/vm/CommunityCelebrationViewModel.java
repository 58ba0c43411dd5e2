/*
 * Loads the community celebration switch on an I/O thread. It publishes the data only when the
 * response has code 1 and non-null data; other responses are dropped and the current value stays.
 * navigateToEvent reads the latest value on the caller's thread and opens its url through
 * CommunityWebHelper. It logs and does nothing when the context, the value or the url is missing,
 * so it acts only after a successful load has been delivered.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.CommunityCelebration;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

/**
 * 社区庆典活动的ViewModel
 */
public class CommunityCelebrationViewModel extends AndroidViewModel {

    private final MutableLiveData<CommunityCelebration> celebrationLiveData = new MutableLiveData<>();

    public CommunityCelebrationViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<CommunityCelebration> getCelebration() {
        return celebrationLiveData;
    }

    public void loadCelebration() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<CommunityCelebration> response = CommunitySource
                        .fetchCommunityCelebrationSwitch(getApplication());
                if (response == null || response.code != 1 || response.data == null) {
                    return;
                }

                celebrationLiveData.postValue(response.data);
            }
        });
    }

    public void navigateToEvent(Context context) {
        if (context == null) {
            Log.e("CommunityCelebrationVie", "goEvent: context is null.");
            return;
        }

        // postValue reaches the main thread later, so a call made right after loadCelebration can
        // still find null here.
        CommunityCelebration value = celebrationLiveData.getValue();
        if (value == null || TextUtils.isEmpty(value.url)) {
            Log.e("CommunityCelebrationVie", "goEvent: target url is null.");
            return;
        }

        CommunityWebHelper.openUrl(context, value.url);
    }
}
