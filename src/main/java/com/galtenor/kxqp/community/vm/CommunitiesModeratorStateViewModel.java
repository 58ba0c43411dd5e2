/*
 * Reports whether the current user moderates a given community, working on an I/O thread and
 * publishing a CommunityModerator. Users who fail the real-name check are reported as
 * non-moderators without a request. Otherwise a per-user, per-community cache is checked before
 * the server is asked, and only responses with code 1 are cached. Any exception is reported as not
 * a moderator.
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

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 查询并缓存当前用户在社区中的版主状态
 */
public class CommunitiesModeratorStateViewModel extends AndroidViewModel {

    /**
     * Keyed by user id plus community id, so an answer for one account is never reused for
     * another; a ConcurrentHashMap because every read and write happens inside ThreadPool.io
     * tasks.
     */
    private final Map<String, Boolean> moderatorCache = new ConcurrentHashMap<>();
    private final MutableLiveData<CommunityModerator> moderatorState = new MutableLiveData<>();

    public CommunitiesModeratorStateViewModel(Application application) {
        super(application);
    }

    public LiveData<CommunityModerator> getModeratorState() {
        return moderatorState;
    }

    public void loadModeratorState(int communityId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    Application app = getApplication();
                    if (!UserInfoHelper.getInstance().isRealNameVerified(app)) {
                        moderatorState.postValue(new CommunityModerator(communityId, false));
                        return;
                    }

                    String key = buildCacheKey(communityId);
                    Boolean cachedState = moderatorCache.get(key);
                    if (cachedState != null) {
                        moderatorState.postValue(new CommunityModerator(communityId, cachedState));
                        return;
                    }

                    ResponseData<CommunityModerator> response = CommunitySource
                            .fetchCommunityModeratorState(app, communityId);
                    // Anything other than code 1 with data whose isAdmin is set counts as false; a
                    // code 1 response with null data is therefore cached as false.
                    boolean isModerator = response != null && response.code == 1
                            && response.data != null && response.data.isAdmin;
                    moderatorState.postValue(new CommunityModerator(communityId, isModerator));

                    // Responses with other codes are published but not cached, so the next load
                    // asks the server again.
                    if (response != null && response.code == 1) {
                        moderatorCache.put(key, isModerator);
                    }
                } catch (Exception e) {
                    moderatorState.postValue(new CommunityModerator(communityId, false));
                }
            }
        });
    }

    private String buildCacheKey(int communityId) {
        return UserInfoHelper.getInstance().getUserId(getApplication()) + "_" + communityId;
    }
}
