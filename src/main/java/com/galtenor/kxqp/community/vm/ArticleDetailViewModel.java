/*
 * Backs the article detail page. The article header lives in articleState, and the paged comment
 * list lives in the inherited items, loaded through the ArticleCommentRepository created in
 * initRepository. loadDetail fetches the article on the I/O pool and posts it or a deleted marker,
 * then gives the author id to the repository and the article's tags and topics to topicList. Local
 * comment and reply edits build a new list and set it on items, so observers get a fresh list and
 * those methods must run on the main thread. Like, status, role group and follow events are
 * forwarded to helper managers for the header, the list or both.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.FollowStatusManager;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.ArticleWithFollowState;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.FollowStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.model.entity.QuickPhrase;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.repository.ArticleCommentRepository;
import com.galtenor.kxqp.community.vm.base.VersionPageViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情页面：组合了文章详情和评论
 */
public class ArticleDetailViewModel extends VersionPageViewModel<AdapterItem> {
    /**
     * Scroll target for the comment list; addComment and resetScroll set it to 0 to jump to the
     * top.
     */
    private final ZmLiveData<Integer> commentScrollTo = new ZmLiveData<>();
    /**
     * Null means the load failed; an empty ArticleWithFollowState means the server answered 404
     * for the article.
     */
    private final MutableLiveData<ArticleWithFollowState> articleState = new MutableLiveData<>();
    /**
     * Tags followed by topics for the header, or null when the article has neither.
     */
    private final MutableLiveData<List<AdapterItem>> topicList = new MutableLiveData<>();
    private final MutableLiveData<String> quickReplyWords = new MutableLiveData<>();
    private final MutableLiveData<String> tipReplyWords = new MutableLiveData<>();

    public ArticleDetailViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getCommentScroll() {
        return commentScrollTo;
    }

    public LiveData<ArticleWithFollowState> getArticleState() {
        return articleState;
    }

    public MutableLiveData<List<AdapterItem>> getTopicList() {
        return topicList;
    }

    public MutableLiveData<String> getQuickReplyWords() {
        return quickReplyWords;
    }

    public MutableLiveData<String> getTipReplyWords() {
        return tipReplyWords;
    }

    @Override
    protected void initRepository() {
        // Every cast to ArticleCommentRepository in this class relies on this assignment.
        repository = new ArticleCommentRepository(getApplication());
    }

    public void selectPage(int articleId) {
        // Bumps the inherited page version before resetting the repository's paging and setting
        // this article id as the target of later comment loads.
        bumpVersion();
        repository.resetPage();
        ((ArticleCommentRepository) repository).setTargetId(articleId);
    }

    public boolean queryByKeyword(String keyword) {
        // Returns the repository's answer to the new sort key.
        return ((ArticleCommentRepository) repository).updateSortKey(keyword);
    }

    public void loadDetail(final int articleId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<ArticleWithFollowState> data = CommunitySource.fetchArticleDetail(getApplication(), articleId);
                    if (null != data) {
                        // A 404 posts an empty state as the deleted marker, and
                        // loadArticleTags(null) then leaves the repository and the tag list
                        // untouched.
                        if (data.code == 404) {
                            // 标记：已经被删除
                            articleState.postValue(new ArticleWithFollowState());
                            loadArticleTags(null);
                            return;
                        } else if (data.code == 1 && data.data != null) {
                            // 标记文章在头部
                            data.data.setItemViewType(4);
                            data.data.replaceToThumbnail();
                            articleState.postValue(data.data);
                            // The author id and the tags are handed on only after the header state
                            // has been posted.
                            loadArticleTags(data.data);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e("ArticleDetailViewModel", "fetchDetail: " + e.getMessage());
                    e.printStackTrace();
                }
                // Reached on any other code, a null response or an exception; null tells observers
                // the detail could not be loaded.
                articleState.postValue(null);
            }
        });
    }

    /**
     * A null argument, as in the deleted case, does nothing.
     */
    private void loadArticleTags(ArticleWithFollowState data) {
        if (null != data) {
            ((ArticleCommentRepository) repository).setAuthorId(data.getUserId());
            // 文章的标签和话题写入列表
            postTagsAndTopics(data.preTopics, data.topics);
        }
    }

    /**
     * Concatenates tags, then topics, into one adapter list. Example: two tags and an empty topic
     * list give a list of just those two tags; if both are null or empty, null is posted instead.
     */
    private void postTagsAndTopics(final List<UserTag> tags,
                                   final List<Topic> topics) {
        boolean hasTag = tags != null && !tags.isEmpty();
        boolean hasTopic = topics != null && !topics.isEmpty();
        if (!hasTag && !hasTopic) {
            // 如果为空，通知取消显示
            topicList.postValue(null);
        } else {
            List<AdapterItem> list = new ArrayList<>();
            // 标签
            if (hasTag) {
                list.addAll(tags);
            }
            // 话题
            if (hasTopic) {
                list.addAll(topics);
            }
            topicList.postValue(list);
        }
    }

    /**
     * Fetches again on every call, with no cache, and posts the phrase name, or null when the call
     * fails or throws.
     */
    public void loadQuickReplyWords() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<QuickPhrase> data = CommunitySource.fetchQuickReplyWords(getApplication());
                    if (null != data && data.data != null && data.code == 1) {
                        QuickPhrase phrase = data.data;
                        quickReplyWords.postValue(phrase.getName());
                        return;
                    }
                } catch (Exception e) {
                    Log.e("ArticleDetailViewModel", "fetchQuickReplyWords: " + e.getMessage());
                    e.printStackTrace();
                }
                quickReplyWords.postValue(null);
            }
        });
    }

    /**
     * Unlike loadQuickReplyWords, it fetches only while no value is held; a failed fetch posts
     * null, so the next call tries again.
     */
    public void loadTipReplyWords() {
        // 已经缓存过了直接返回
        if (null != tipReplyWords.getValue()) {
            return;
        }

        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<QuickPhrase> data = CommunitySource.fetchTipReplyWords(getApplication());
                    if (null != data && data.data != null && data.code == 1) {
                        QuickPhrase phrase = data.data;
                        tipReplyWords.postValue(phrase.getName());
                        return;
                    }
                } catch (Exception e) {
                    Log.e("ArticleDetailViewModel", "fetchTipReplyWords: " + e.getMessage());
                    e.printStackTrace();
                }
                tipReplyWords.postValue(null);
            }
        });
    }

    /**
     * 处理删除评论事件
     */
    public void removeComment(int commentId) {
        // Must run on the main thread, since it reads and sets items directly. Every item is cast
        // to ArticleComment, so the list must hold only comments.
        List<AdapterItem> oldList = items.getValue();
        // 本地先删除
        int location;
        if (oldList != null && !oldList.isEmpty()) {
            location = -1;
            // Stops at the first comment with the id; if none matches, the list is left as it is.
            for (int i = 0, size = oldList.size(); i < size; i++) {
                ArticleComment comment = (ArticleComment) oldList.get(i);
                if (comment.id == commentId) {
                    location = i;
                    break;
                }
            }
        } else {
            return;
        }
        if (location != -1) {
            int size = oldList.size();
            // Copies the items before and after the removed one into a new list. Example: size 3
            // and location 1 keep subList(0, 1) and subList(2, 3).
            List<AdapterItem> newList = new ArrayList<>(size - 1);
            newList.addAll(oldList.subList(0, location));
            if (location < size - 1) {
                newList.addAll(oldList.subList(location + 1, size));
            }
            items.setValue(newList);
        }
    }

    public void addComment(ArticleComment comment) {
        if (null == comment) {
            return;
        }
        List<AdapterItem> oldList = items.getValue();
        // A null list is treated like an empty one, giving size 0.
        int size = oldList != null && !oldList.isEmpty() ? oldList.size() : 0;
        List<AdapterItem> newList = new ArrayList<>(size + 1);
        // The new comment goes first, ahead of all existing comments.
        newList.add(comment);
        if (size > 0) {
            newList.addAll(oldList);
        }
        items.setValue(newList);
        if (size == 0) {
            // The page state is set to 5 only when the list held no items before this comment.
            this.pageState.setValue(5);
        }
        // Scroll goes to position 0, where the new comment was inserted.
        resetScroll();
    }

    public void resetScroll() {
        commentScrollTo.setValue(0);
    }

    /**
     * 设置关注状态
     */
    public void toggleFavorite(boolean follow) {
        // Does nothing when no article is loaded or the loaded state is the deleted marker.
        ArticleWithFollowState value = this.articleState.getValue();
        if (null == value) {
            return;
        }
        if (value.isDeleted()) {
            return;
        }
        LikeStateManager.getInstance().favorite(value, follow);
    }

    public void addReply(ArticleCommentReply reply) {
        if (null == reply) {
            return;
        }
        List<AdapterItem> oldList = items.getValue();
        if (oldList == null || oldList.isEmpty()) {
            return;
        }
        // 修改回复数据
        int size = oldList.size();
        // Scans from the end for a comment whose id equals the reply's pid. The match is copied
        // with copyParcelable and the reply is appended to the copy, so the item in the old list
        // is not changed; the copy then replaces it at the same index in a new list.
        for (int index = size - 1; index >= 0; index--) {
            ArticleComment comment = (ArticleComment) oldList.get(index);
            if (comment.id == reply.pid) {
                ArticleComment newItem = AppRepository.copyParcelable(comment);
                if (null == newItem.reply) {
                    newItem.reply = new ArrayList<>();
                }
                newItem.reply.add(reply);
                List<AdapterItem> newList = new ArrayList<>(size + 1);
                newList.addAll(oldList.subList(0, index));
                newList.add(newItem);
                newList.addAll(oldList.subList(index+1, size));
                items.setValue(newList);
            }
        }
    }

    /**
     * 处理评论 id : commentId 的 like 状态
     */
    public void applyCommentLike(LikeStatus status) {
        LikeStateManager.applyLikeStatus(status, items);
    }

    /**
     * 处理回复评论 id : commentReplyId 的 like 状态
     */
    public void revertCommentLike(LikeStatus status) {
        LikeStateManager.applyReplyLikeStatus(status, items);
    }

    public void applyArticleStatusA(ArticleStatus articleStatus) {
        CommunityStatusHub.applyTopToItem(articleStatus, articleState);
    }

    public void applyArticleStatusB(ArticleStatus articleStatus) {
        CommunityStatusHub.applySinkToItem(articleStatus, articleState);
    }

    public void applyArticleStatusC(ArticleStatus articleStatus) {
        CommunityStatusHub.applyDigestToState(articleStatus, articleState);
    }

    public void applyArticleStatusD(ArticleStatus articleStatus) {
        CommunityStatusHub.applyClassifyToState(articleStatus, articleState);
    }

    public void applyArticleStatusE(ArticleStatus articleStatus) {
        CommunityStatusHub.applyPlateToState(articleStatus, articleState);
    }

    public void applyPlate(Plate plate) {
        CommunityStatusHub.clearPlateOfState(plate, articleState);
    }

    /**
     * Identity changes go to both the header and the comment list, as do the role group and clear
     * events below.
     */
    public void applyArticleStatusF(ArticleStatus articleStatus) {
        CommunityStatusHub.applyIdentityToHeader(articleStatus, articleState);
        CommunityStatusHub.applyIdentityToList(articleStatus, items);
    }

    public void applyRoleGroupA(CommunityRoleGroup group) {
        CommunityStatusHub.applyRoleGroupNameToHeader(group, articleState);
        CommunityStatusHub.applyRoleGroupNameToList(group, items);
    }

    public void applyRoleGroupB(CommunityRoleGroup group) {
        CommunityStatusHub.clearRoleGroupOfHeader(group, articleState);
        CommunityStatusHub.clearRoleGroupInList(group, items);
    }

    public void applyArticleStatusG(ArticleStatus articleStatus) {
        CommunityStatusHub.clearIdentityOfHeader(articleStatus, articleState);
        CommunityStatusHub.clearIdentityInList(articleStatus, items);
    }

    /**
     * The same follow status is synced on the article header and on the comment list.
     */
    public void applyFollowStatus(FollowStatus followStatus) {
        // 文章
        FollowStatusManager.syncFollowState(followStatus, articleState);
        // 评论
        FollowStatusManager.syncFollowState(followStatus, items);
    }
}
