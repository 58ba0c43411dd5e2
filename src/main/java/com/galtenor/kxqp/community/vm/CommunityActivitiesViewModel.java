/*
 * Fetches a community's activities on an I/O thread and publishes them through activitiesLiveData.
 * A null response shows a server-busy toast and leaves the current value untouched. A response
 * with a code other than 1, or one with no data or list, publishes an empty list so observers can
 * clear their view. Exceptions are printed and publish nothing.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ActivitiesResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.Collections;
import java.util.List;

public class CommunityActivitiesViewModel extends AndroidViewModel {

    private final MutableLiveData<List<ActivitiesResult.Activities>> activitiesLiveData = new MutableLiveData<>();

    public CommunityActivitiesViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<ActivitiesResult.Activities>> getActivities() {
        return activitiesLiveData;
    }

    public void loadActivities(int communityId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    Application app = getApplication();
                    ResponseData<ActivitiesResult> response = CommunitySource.fetchActivities(app, communityId);
                    if (response == null) {
                        // No value is posted on this path, so observers keep whatever list they
                        // had before.
                        ToastUtil.showToast(app, ResourceUtil2.getString(app, "server_busy"));
                        return;
                    }

                    if (response.code == 1) {
                        if (response.data != null && response.data.list != null) {
                            // Code 1 with a list publishes that list as received.
                            activitiesLiveData.postValue(response.data.list);
                        } else {
                            activitiesLiveData.postValue(Collections.emptyList());
                        }
                    } else {
                        activitiesLiveData.postValue(Collections.emptyList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
