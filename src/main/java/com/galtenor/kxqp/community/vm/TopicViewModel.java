/*
 * Drives a paged list of community items for one topic through CommunityItemRepository, whose
 * category id is kept equal to the topic id, plus a LiveData for the topic header. updateTopic
 * uses a Topic handed in by the caller when it looks complete, otherwise fetches the detail on the
 * IO pool. The like, article and follow methods forward status events to helper classes together
 * with the items LiveData. setTopicId is expected before the first refresh; changing it afterwards
 * reloads the list.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.FollowStatusManager;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.FollowStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.repository.CommunityItemRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

public class TopicViewModel extends PageViewModel<AdapterItem> {

    private final MutableLiveData<Topic> topic = new MutableLiveData<>();
    /**
     * Zero means no topic has been set yet.
     */
    private int topicId;

    public TopicViewModel(Application application) {
        super(application);
    }

    public LiveData<Topic> getTopic() {
        return topic;
    }

    public void setTopicId(int topicId) {
        // The first assignment from 0 only configures the repository; later changes also reload.
        // For example, 0 to 12 sets the category without refreshing, 12 to 15 refreshes, and 15 to
        // 15 does nothing.
        boolean wasUnset = this.topicId == 0;
        if (this.topicId != topicId) {
            this.topicId = topicId;
            ((CommunityItemRepository) repository).setCategoryId(this.topicId);
            if (!wasUnset) {
                refresh();
            }
        }
    }

    public void updateTopic(Topic topic) {
        // Because && binds tighter than ||, the count clause fires only when both counts are "0";
        // a topic with articlesNum "0" and usersNum "3" and the other fields filled is used as is.
        if (topic == null
                || topic.community == null
                || TextUtils.isEmpty(topic.intro)
                || TextUtils.isEmpty(topic.cover)
                || ("0").equals(topic.articlesNum)
                && ("0").equals(topic.usersNum)) {
            // Reloads by the stored topicId, not by the passed topic's id.
            loadTopic(topicId);
        } else {
            // setValue, so this path must be called on the main thread.
            this.topic.setValue(topic);
        }
    }

    private void loadTopic(final int id) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<Topic> responseData = CommunitySource.fetchTopicDetail(getApplication(), id);
                    if (responseData != null && responseData.code == 1) {
                        Topic value = responseData.data;
                        // A payload without a positive id counts as a failure, like a non-1 code
                        // or an exception, and falls through to posting null.
                        if (value != null && value.id > 0) {
                            topic.postValue(value);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                // Null tells observers the topic detail could not be loaded.
                topic.postValue(null);
            }
        });
    }

    @Override
    protected void initRepository() {
        // Runs from the base constructor, before this class's own field initializers, so it must
        // not touch them.
        repository = new CommunityItemRepository(getApplication());
    }

    public void applyLike(LikeStatus status) {
        LikeStateManager.applyLikeStatus(status, items);
    }

    public void cancelLike(LikeStatus status) {
        // Goes through the article-specific like helper, unlike applyLike.
        LikeStateManager.applyArticleLikeStatus(status, items);
    }

    public void applyArticleStatus(ArticleStatus status) {
        CommunityStatusHub.moveDigestedArticle(status, items);
    }

    public void clearArticleStatus(ArticleStatus status) {
        // Also hands over pageState, so the helper gets the paging state as well as the list.
        CommunityStatusHub.removeArticleFromList(status, items, pageState);
    }

    public void applyFollow(FollowStatus status) {
        FollowStatusManager.syncFollowState(status, items);
    }

}
