/*
 * Loads a short list of recommended comments on the inherited workHandler. It syncs their download
 * state against every app in the repository, then publishes them to commentsLiveData. Observers
 * can tell three outcomes apart: a non-empty list on success, an empty list when the server
 * succeeds with nothing, and null on any failure.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.AppCommentsResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

public class HomeAppCommentHotViewModel extends BaseDownloadInfoViewModel {

    public HomeAppCommentHotViewModel(Application application) {
        super(application);
    }

    public void loadHotComments() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<AppCommentsResult> response = CommunitySource.fetchCommentsByRecommend(
                            getApplication(), 0, 3);
                    // Any code other than 1, a null response or a thrown exception falls through
                    // to the null post at the end.
                    if (response != null && response.code == 1) {
                        if (response.data == null || response.data.list == null || response.data.list.isEmpty()) {
                            commentsLiveData.postValue(Collections.emptyList());
                        } else {
                            List<AppComment> list = response.data.list;
                            // 下载状态同步
                            syncDownloadState(list, repository.getAllApps());
                            commentsLiveData.postValue(list);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                commentsLiveData.postValue(null);
            }
        });
    }
}
