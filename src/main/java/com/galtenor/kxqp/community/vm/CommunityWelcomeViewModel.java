/*
 * Loads a community's welcome screen and lets the user join that community. requestData, called by
 * the LoadStateViewModel base, fetches the welcome payload and posts the whole object to welcome.
 * It hands only the plate list back to the base as the load result, copying the response code and
 * message. joinCommunity runs separately on an I/O thread and posts the join result, or shows a
 * busy toast on failure.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.CommunityWelcome;
import com.galtenor.kxqp.community.model.entity.JoinCommunityResult;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.List;

public class CommunityWelcomeViewModel extends LoadStateViewModel<List<Plate>> {

    private final MutableLiveData<CommunityWelcome> welcome;

    private final MutableLiveData<JoinCommunityResult> joinResult;

    /**
     * Read by requestData, so it must be set through setCommunityId before a load; until then it
     * is 0.
     */
    private int communityId;

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public CommunityWelcomeViewModel(Application application) {
        super(application);
        welcome = new MutableLiveData<>();
        joinResult = new MutableLiveData<>();
    }

    public LiveData<CommunityWelcome> getWelcome() {
        return welcome;
    }

    public LiveData<JoinCommunityResult> getJoinResult() {
        return joinResult;
    }

    /**
     * Uses its own communityId argument, independent of the field used for loading the welcome
     * data.
     */
    public void joinCommunity(final int communityId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<JoinCommunityResult> data =
                        CommunitySource.joinCommunity(getApplication(), communityId);
                // Only a code of 1 with a payload counts as joined; on failure joinResult
                // observers hear nothing and only the toast is shown.
                if (data != null && data.code == 1 && data.data != null) {
                    joinResult.postValue(data.data);
                } else {
                    ToastUtil.show(getApplication(), ResourceUtil2.getString(getApplication(), "server_busy"));
                }
            }
        });
    }

    @Override
    protected ResponseData<List<Plate>> requestData() {
        final ResponseData<CommunityWelcome> data =
                CommunitySource.fetchCommunityWelcome(getApplication(), communityId);
        if (data != null) {
            // Posted whatever the code is, so welcome observers may receive data, or null, from a
            // response that the base treats as failed.
            welcome.postValue(data.data);
            ResponseData<List<Plate>> result = new ResponseData<>();
            result.code = data.code;
            result.msg = data.msg;
            result.data = data.data != null ? data.data.plateList : null;
            return result;
        } else {
            welcome.postValue(null);
        }
        // A null response clears welcome and passes null to the base class.
        return null;
    }
}
