/*
 * Fetches one user's article and reply counts on the I/O pool and posts them to a single LiveData.
 * Only a response with code 1 and a body is posted. Any other outcome posts nothing, so observers
 * keep the previous counts.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleAndReplyCount;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

/**
 * 个人主页文章与回复数量ViewModel
 */
public class PersonalHomeArticleViewModel extends AndroidViewModel {
    private final MutableLiveData<ArticleAndReplyCount> articleCountLive = new MutableLiveData<>();

    public PersonalHomeArticleViewModel(Application application) {
        super(application);
    }

    public LiveData<ArticleAndReplyCount> getArticleCountLive() {
        return articleCountLive;
    }

    public void loadArticleCount(final int userId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, so the result goes through postValue.
                ResponseData<ArticleAndReplyCount> data = CommunitySource.fetchArticleAndReplyCount(getApplication(), userId);
                if (data != null && data.code == 1 && data.data != null) {
                    articleCountLive.postValue(data.data);
                }
            }
        });
    }
}
