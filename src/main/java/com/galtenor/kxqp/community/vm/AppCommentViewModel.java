package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.repository.AppCommentRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情页的评论：评论列表(按排序分页)、我的评论、点赞/踩与删除
 */
public class AppCommentViewModel extends AndroidViewModel {

    private final MutableLiveData<List<AppComment>> comments = new MutableLiveData<>();
    private final MutableLiveData<AppComment> mineComment = new MutableLiveData<>();
    private final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    private final ZmLiveData<String> errorMessage = new ZmLiveData<>();
    private final ZmLiveData<Integer> changedCommentId = new ZmLiveData<>();
    private final ZmLiveData<Integer> refreshEvent = new ZmLiveData<>();
    private AppCommentRepository repository;
    private String sortType = "sort";

    public AppCommentViewModel(Application application) {
        super(application);
    }

    public LiveData<List<AppComment>> getComments() {
        return comments;
    }

    public LiveData<AppComment> getMineComment() {
        return mineComment;
    }

    public LiveData<Integer> getLoadState() {
        return loadState;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<Integer> getChangedCommentId() {
        return changedCommentId;
    }

    public LiveData<Integer> getRefreshEvent() {
        return refreshEvent;
    }

    /**
     * Reloads the first page in the sort type used last.
     */
    public void loadComments(int appId) {
        loadComments(appId, sortType, true);
    }

    public void loadComments(final int appId, final String sortType, final boolean refresh) {
        this.sortType = sortType;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                AppCommentRepository repo = getRepository(appId);
                List<AppComment> result = repo.getComments(sortType, refresh);
                if (result == null) {
                    loadState.postValue(repo.buildLoadState(refresh, false, -1));
                    return;
                }
                List<AppComment> current = comments.getValue();
                List<AppComment> list = new ArrayList<>();
                if (!refresh && current != null) {
                    list.addAll(current);
                }
                list.addAll(result);
                comments.postValue(list);
                loadState.postValue(repo.buildLoadState(refresh, true, result.size()));
            }
        });
    }

    /**
     * Posts the signed-in user's comment on the app; one with id 0 when there is none, null when
     * the request fails.
     */
    public void loadMineComment(final int appId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<AppComment> response = CommunitySource.fetchMineAppComment(getApplication(), appId);
                    if (response != null && response.code == 1) {
                        mineComment.postValue(response.data == null ? new AppComment() : response.data);
                    } else {
                        mineComment.postValue(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mineComment.postValue(null);
                }
            }
        });
    }

    public void deleteComment(final int commentId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<Object> response = CommunitySource.delMineComments(getApplication(), commentId);
                if (response == null || response.code != 1) {
                    errorMessage.postValue(ResourceUtil2.getString(getApplication(), "comment_delete_failed"));
                    return;
                }
                ToastUtil.show(getApplication(), ResourceUtil2.getString(getApplication(), "comment_delete_success"));
                List<AppComment> current = comments.getValue();
                if (current != null) {
                    List<AppComment> list = new ArrayList<>();
                    for (AppComment comment : current) {
                        if (comment.id != commentId) {
                            list.add(comment);
                        }
                    }
                    comments.postValue(list);
                }
                AppComment mine = mineComment.getValue();
                if (mine != null && mine.id == commentId) {
                    mineComment.postValue(new AppComment());
                }
            }
        });
    }

    /**
     * Sets the like state of a comment (the action type is the state sent to the server) and
     * applies the server's count to the comment in the list.
     */
    public void submitAction(final int commentId, final int actionType) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                ResponseData<LikeStatus> response = CommunitySource.setCommentLikeStatus(getApplication(), commentId, actionType);
                if (response == null || response.code != 1 || response.data == null) {
                    errorMessage.postValue(response == null || TextUtils.isEmpty(response.msg)
                            ? ResourceUtil2.getString(getApplication(), "server_busy") : response.msg);
                    return;
                }
                List<AppComment> current = comments.getValue();
                if (current != null) {
                    for (AppComment comment : current) {
                        if (comment.id == commentId) {
                            comment.likeStatus = actionType;
                            comment.likeNum = response.data.likeNum;
                        }
                    }
                    comments.postValue(current);
                }
                AppComment mine = mineComment.getValue();
                if (mine != null && mine.id == commentId) {
                    mine.likeStatus = actionType;
                    mine.likeNum = response.data.likeNum;
                    mineComment.postValue(mine);
                }
            }
        });
    }

    /**
     * A comment was changed on another screen: observers reload what shows it.
     */
    public void notifyCommentChanged(int commentId) {
        changedCommentId.setValue(commentId);
    }

    /**
     * A comment screen returned: the comment list is loaded again.
     */
    public void onCommentResult(int count) {
        refreshEvent.setValue(count);
    }

    private AppCommentRepository getRepository(int appId) {
        if (repository == null) {
            repository = new AppCommentRepository(getApplication(), appId);
        }
        return repository;
    }
}
