package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.repository.AppCommentHotRepository;

/**
 * 推荐的评论
 */
public class AppCommentsRecommendViewModel extends AppCommentHotViewModel {

    public AppCommentsRecommendViewModel(Application application) {
        super(application);
    }

    @Override
    protected void createRepository() {
        refreshLayout = new AppCommentHotRepository(getApplication(), 0);
    }
}
