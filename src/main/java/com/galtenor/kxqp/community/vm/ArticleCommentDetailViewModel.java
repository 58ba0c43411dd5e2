package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.FollowStatusManager;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleCommentDetail;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.FollowStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.repository.ArticleCommentReplyRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子评论详情：评论本身与其回复列表(分页)，并同步点赞、身份、角色组、关注等状态变化
 */
public class ArticleCommentDetailViewModel extends PageViewModel<ArticleCommentReply> {

    private final MutableLiveData<ArticleCommentDetail> commentDetail = new MutableLiveData<>();
    private final MutableLiveData<Boolean> scrollToTop = new MutableLiveData<>();

    public ArticleCommentDetailViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new ArticleCommentReplyRepository(getApplication());
    }

    public void setCommentId(int commentId) {
        ((ArticleCommentReplyRepository) repository).setCommentId(commentId);
    }

    public LiveData<ArticleCommentDetail> getCommentDetail() {
        return commentDetail;
    }

    public LiveData<Boolean> getScrollToTop() {
        return scrollToTop;
    }

    /**
     * Posts the detail, one with id 0 when the comment is gone, or null when the request fails.
     */
    public void loadDetail(final int commentId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<ArticleCommentDetail> response = CommunitySource.fetchArticleCommentDetail(getApplication(), commentId);
                    if (response == null || response.code != 1) {
                        commentDetail.postValue(null);
                    } else {
                        commentDetail.postValue(response.data == null ? new ArticleCommentDetail() : response.data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    commentDetail.postValue(null);
                }
            }
        });
    }

    /**
     * The new reply goes first and the list scrolls to it. Must run on the main thread.
     */
    public void addReply(ArticleCommentReply reply) {
        if (reply == null) {
            return;
        }
        List<ArticleCommentReply> oldList = items.getValue();
        List<ArticleCommentReply> newList = new ArrayList<>();
        newList.add(reply);
        if (oldList != null) {
            newList.addAll(oldList);
        }
        items.setValue(newList);
        if (oldList == null || oldList.isEmpty()) {
            pageState.setValue(5);
        }
        scrollToTop.setValue(true);
    }

    /**
     * A reply to a reply joins the same list as a direct reply.
     */
    public void addSubReply(ArticleCommentReply reply) {
        addReply(reply);
    }

    public void updateReplyLikeStatus(LikeStatus status) {
        LikeStateManager.applyReplyLikeStatus(status, items);
    }

    public void updateIdentityStatus(ArticleStatus status) {
        CommunityStatusHub.applyIdentityToHeader(status, commentDetail);
        CommunityStatusHub.applyIdentityToList(status, items);
    }

    public void updateRoleGroup(CommunityRoleGroup group) {
        CommunityStatusHub.applyRoleGroupNameToHeader(group, commentDetail);
        CommunityStatusHub.applyRoleGroupNameToList(group, items);
    }

    public void selectRoleGroup(CommunityRoleGroup group) {
        CommunityStatusHub.clearRoleGroupOfHeader(group, commentDetail);
        CommunityStatusHub.clearRoleGroupInList(group, items);
    }

    public void updateMemberStatus(ArticleStatus status) {
        CommunityStatusHub.clearIdentityOfHeader(status, commentDetail);
        CommunityStatusHub.clearIdentityInList(status, items);
    }

    /**
     * The reply count of the comment changed elsewhere.
     */
    public void updatePageCount(int pageCount) {
        ArticleCommentDetail detail = commentDetail.getValue();
        if (detail != null && detail.replyNum != pageCount) {
            detail.replyNum = pageCount;
            commentDetail.setValue(detail);
        }
    }

    public void updateFollowStatus(FollowStatus followStatus) {
        FollowStatusManager.syncFollowState(followStatus, commentDetail);
        FollowStatusManager.syncFollowState(followStatus, items);
    }
}
