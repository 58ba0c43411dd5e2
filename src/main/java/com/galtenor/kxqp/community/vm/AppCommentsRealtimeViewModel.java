package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.repository.AppCommentHotRepository;

/**
 * 最新的评论
 */
public class AppCommentsRealtimeViewModel extends AppCommentHotViewModel {

    public AppCommentsRealtimeViewModel(Application application) {
        super(application);
    }

    @Override
    protected void createRepository() {
        refreshLayout = new AppCommentHotRepository(getApplication(), 1);
    }
}
