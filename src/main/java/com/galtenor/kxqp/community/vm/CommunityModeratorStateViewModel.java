/*
 * Works out on an I/O thread whether the current user moderates a given community, and publishes
 * the answer through a LiveData. A caller observes getAdminState() and then calls
 * checkModeratorState. The result is false unless the user is real-name verified and the server
 * answers with code 1 and an admin flag.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.CommunityModerator;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * <p>判断当前用户是否为社区版主</p>
 */
public class CommunityModeratorStateViewModel extends AndroidViewModel {

    /**
     * Holds no value until the first check finishes, and is written only with postValue because
     * the writes happen on a pool thread.
     */
    private final MutableLiveData<Boolean> adminState = new MutableLiveData<>();

    public CommunityModeratorStateViewModel(Application application) {
        super(application);
    }

    /**
     * <p>获得当前版主的状态</p>
     * @return Boolean 是否是版主
     */
    public LiveData<Boolean> getAdminState() {
        return adminState;
    }

    public void checkModeratorState(final int communityId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unverified users are reported as non-moderators without any network request.
                    if (!UserInfoHelper.getInstance().isRealNameVerified(getApplication())) {
                        adminState.postValue(false);
                        return;
                    }
                    ResponseData<CommunityModerator> data =
                            CommunitySource.fetchCommunityModeratorState(getApplication(), communityId);
                    // A null response, a code other than 1 or a null payload each count as not a
                    // moderator, so this path never posts null.
                    boolean isModerator = data != null && data.code == 1
                            && data.data != null && data.data.isAdmin;
                    adminState.postValue(isModerator);
                } catch (Exception e) {
                    // A thrown network or parse error is also reported as false.
                    adminState.postValue(false);
                }
            }
        });
    }
}
