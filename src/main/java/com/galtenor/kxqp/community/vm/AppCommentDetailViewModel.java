/*
 * Holds the state of one app comment's detail screen as LiveData: the comment itself, its paged
 * replies, a load state, and the result of posting a reply. The network calls run off the main
 * thread. Loading and deleting use the io pool, while likes and replies use the serial pool, and
 * every result is published with postValue. Reply pages come from an AppCommentReplyRepository
 * that the first loadReplies call creates. Every change to the reply list copies the current list
 * and posts the copy, leaving the list held in LiveData untouched.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.ReasonResult;
import com.galtenor.kxqp.community.repository.AppCommentReplyRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.gs.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class AppCommentDetailViewModel extends AndroidViewModel {

    private final MutableLiveData<List<AppComment.AppCommentReply>> repliesLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> loadStateLiveData = new MutableLiveData<>();
    private final MutableLiveData<AppComment> detailLiveData = new MutableLiveData<>();
    private final ZmLiveData<ReasonResult> replyResultLiveData = new ZmLiveData<>();
    /**
     * Once created, the repository is kept for the view model's lifetime, so it stays bound to the
     * comment id of the first loadReplies call; later ids are ignored.
     */
    private AppCommentReplyRepository repository;

    public AppCommentDetailViewModel(Application application) {
        super(application);
    }

    public LiveData<List<AppComment.AppCommentReply>> getReplies() {
        return repliesLiveData;
    }

    public LiveData<Integer> getLoadState() {
        return loadStateLiveData;
    }

    public LiveData<AppComment> getDetail() {
        return detailLiveData;
    }


    public LiveData<ReasonResult> getReplyResult() {
        return replyResultLiveData;
    }

    public void loadDetail(final int commentId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    // Code 1 with no data is treated as a deleted comment and posts the
                    // AppComment.DELETED marker. Any other response, a null response or an
                    // exception posts null, so observers must tell a failed load (null) apart from
                    // DELETED.
                    ResponseData<AppComment> responseData = CommunitySource.fetchAppCommentById(getApplication(), commentId);
                    if (responseData != null && responseData.code == 1) {
                        if (responseData.data == null) {
                            detailLiveData.postValue(AppComment.DELETED);
                        } else {
                            detailLiveData.postValue(responseData.data);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailLiveData.postValue(null);
            }
        });
    }

    public void deleteComment(final int commentId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // A failed delete only shows a toast. A successful one shows a toast and posts the
                // same DELETED marker that loadDetail uses for a missing comment.
                ResponseData<?> responseData = CommunitySource.delMineComments(getApplication(), commentId);
                if (responseData == null || responseData.code != 1) {
                    ToastUtil.show(getApplication(), ResourceUtil2.getString(getApplication(), "comment_delete_failed"));
                } else {
                    ToastUtil.show(getApplication(), ResourceUtil2.getString(getApplication(), "comment_delete_success"));
                    detailLiveData.postValue(AppComment.DELETED);
                }
            }
        });
    }


    public void deleteReply(final int replyId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<?> responseData = CommunitySource.delMineCommentReply(getApplication(), replyId);
                if (responseData == null || responseData.code != 1) {
                    ToastUtil.show(getApplication(), ResourceUtil2.getString(getApplication(), "comment_delete_failed"));
                } else {
                    // The success toast is scheduled on the main thread, while the reply is
                    // removed from the list on this worker thread.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(getApplication(), ResourceUtil2.getString(getApplication(), "comment_delete_success"));
                        }
                    });
                    removeReplyFromList(replyId);
                }
            }
        });
    }

    /**
     * Finds the first reply with the given id in a copy of the current list, removes it and posts
     * the copy. A missing or empty list, or no match, posts nothing. getValue returns the last
     * value delivered to LiveData, so a list posted but not yet delivered is not seen.
     */
    private void removeReplyFromList(int replyId) {
        List<AppComment.AppCommentReply> data = repliesLiveData.getValue();
        if (data == null || data.isEmpty()) {
            return;
        }
        List<AppComment.AppCommentReply> replies = AppRepository.copyParcelables(data);
        int size = replies.size();
        AppComment.AppCommentReply reply;
        for (int i = 0; i < size; i++) {
            reply = replies.get(i);
            if (reply.id == replyId) {
                // Returning straight after removing by index stops the loop before it can read
                // past the shrunken list.
                replies.remove(i);
                repliesLiveData.postValue(replies);
                return;
            }
        }
    }

    /**
     * Changes the like status of the comment held in detailLiveData. On code 1 it writes the
     * requested status, takes likeNum from the response when present, and reposts the same object.
     * A null response shows the busy toast, and other codes show the server message or a fixed
     * fallback text. If no comment is held, the result is dropped.
     */
    public void likeReply(final int commentId, final int status) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                ResponseData<LikeStatus> responseData = CommunitySource.setCommentLikeStatus(getApplication(), commentId, status);
                if (responseData == null) {
                    ToastUtil.show(getApplication(), ResourceUtil2.getString(getApplication(), "server_busy"));
                    return;
                }
                if (responseData.code == 1) {
                    AppComment appComment = detailLiveData.getValue();
                    if (appComment == null) {
                        return;
                    }
                    // The held object is changed in place before being posted again, so anything
                    // already referencing it sees the new values before the observers run.
                    appComment.likeStatus = status;
                    if (responseData.data != null) {
                        appComment.likeNum = responseData.data.likeNum;
                    }
                    detailLiveData.postValue(appComment);
                } else {
                    ToastUtil.show(getApplication(), TextUtils.isEmpty(responseData.msg) ? "操作失败" : responseData.msg);
                }
            }
        });
    }

    /**
     * Likes or unlikes one reply. A null response or null data both show the busy toast. On code
     * 1, the status and count returned by the server, rather than the requested status, are
     * written into the list.
     */
    public void toggleLike(final int replyId, final int likeStatus) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                ResponseData<AppComment.AppCommentReply> responseData = CommunitySource.setReplyLikeStatus(getApplication(), replyId, likeStatus);
                if (responseData == null || responseData.data == null) {
                    ToastUtil.show(getApplication(), ResourceUtil2.getString(getApplication(), "server_busy"));
                    return;
                }
                if (responseData.code == 1) {
                    updateReplyLike(replyId, responseData.data.likeStatus, responseData.data.likeNum);
                } else {
                    ToastUtil.show(getApplication(), TextUtils.isEmpty(responseData.msg) ? "操作失败" : responseData.msg);
                }
            }
        });
    }

    private void updateReplyLike(int replyId, int likeStatus, int likeNum) {
        List<AppComment.AppCommentReply> data = repliesLiveData.getValue();
        if (data == null || data.isEmpty()) {
            return;
        }
        List<AppComment.AppCommentReply> replies = AppRepository.copyParcelables(data);
        AppComment.AppCommentReply reply;
        // Updates the last reply with this id in a copy of the list and posts the copy; if nothing
        // matches, nothing is posted.
        for (int i = replies.size() - 1; i >= 0; i--) {
            reply = replies.get(i);
            if (reply.id == replyId) {
                reply.likeStatus = likeStatus;
                reply.likeNum = likeNum;
                repliesLiveData.postValue(replies);
                return;
            }
        }
    }

    /**
     * Returns the repository total only if a repository exists and the current list holds at least
     * one reply, and 0 otherwise. getRepliesTotal, by contrast, ignores the list.
     */
    public int getReplyCount() {
        if (repository != null) {
            List<AppComment.AppCommentReply> data = repliesLiveData.getValue();
            if (data != null && data.size() > 0) {
                return repository.getTotal();
            }
        }
        return 0;
    }

    public void loadReplies(final int commentId, final boolean refresh) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (repository == null) {
                    repository = new AppCommentReplyRepository(getApplication(), commentId);
                }
                List<AppComment.AppCommentReply> result;
                try {
                    result = repository.getReplies(refresh);
                    if (result == null) {
                        // A null page counts as a failure: the state is built with success false
                        // and -1 as the count, as on the exception path below.
                        loadStateLiveData.postValue(repository.buildLoadState(refresh, false, -1));
                        return;
                    }
                    List<AppComment.AppCommentReply> data = repliesLiveData.getValue();
                    // Paging posts a copy of the list already held with the page appended; a
                    // refresh, or no list yet, replaces it with the fetched page.
                    if (!refresh && data != null) {
                        // Paging posts a copy of the held list with the new page appended, for
                        // example 20 held replies plus a page of 10 gives 30; a refresh, or no
                        // list yet, posts the page alone.
                        List<AppComment.AppCommentReply> merged = new ArrayList<>(data);
                        merged.addAll(result);
                        repliesLiveData.postValue(merged);
                    } else {
                        repliesLiveData.postValue(result);

                    }
                    // A successful load passes the fetched page size, so a page of 10 replies
                    // gives (refresh, true, 10).
                    loadStateLiveData.postValue(repository.buildLoadState(refresh, true, result.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                    loadStateLiveData.postValue(repository.buildLoadState(refresh, false, -1));
                }
            }
        });
    }


    public void postReply(final int commentId, final AppComment.AppCommentReply target, final String content) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                int dialogId = target == null ? 0 : target.id;
                // With no target, the reply goes to the comment itself and uid is 0; with a
                // target, its userId is parsed to an int and sent as uid.
                int uid = target == null ? 0 : NumberUtil.parseInt(target.userId);
                try {
                    Application context = getApplication();
                    ResponseData<AppComment.AppCommentReply> responseData
                            = CommunitySource.replyAppComment(getApplication(), commentId, uid, content);
                    // A failure is a null response, a code other than 1, or no reply data. The
                    // toast shows the server message if there is one, else a local string, and
                    // FAILURE carries the server message, or null, as its reason.
                    if (responseData == null || responseData.code != 1 || responseData.data == null) {
                        if (responseData == null || TextUtils.isEmpty(responseData.msg)) {
                            ToastUtil.show(context, ResourceUtil2.getString(context, "comment_detail_reply_failed"));
                        } else {
                            ToastUtil.show(getApplication(), responseData.msg);
                        }
                        replyResultLiveData.postValue(ReasonResult.FAILURE
                                .setReason(responseData == null ? null : responseData.msg)
                                .setId(0, 0));
                        return;
                    }
                    ToastUtil.show(context, ResourceUtil2.getString(context, "comment_detail_reply_success"));
                    List<AppComment.AppCommentReply> data = repliesLiveData.getValue();
                    List<AppComment.AppCommentReply> list;
                    if (data == null) {
                        list = new ArrayList<>();
                    } else {
                        list = new ArrayList<>(data);
                    }

                    // The returned reply is filled in locally with the current user's avatar,
                    // avatar frame and display name, plus the target's nickname when replying to
                    // someone. It is then placed at the top of a copy of the list.
                    AppComment.AppCommentReply commentReply = responseData.data;
                    if (target != null) {
                        commentReply.replyNickname = target.nickname;
                    }
                    commentReply.header = UserInfoHelper.getInstance().getStoredUserValue(context);
                    commentReply.avatarFrame = AvatarStore.readAvatarPref(context);
                    commentReply.nickname = UserInfoHelper.getInstance().getDisplayName(context);
                    list.add(0, commentReply);
                    repliesLiveData.postValue(list);
                    // LoadingStateHelper adjusts the load state after the list gains an entry.
                    LoadingStateHelper.normalizeLiveState(loadStateLiveData);
                    // SUCCESS carries the new reply's id and the text that was sent.
                    replyResultLiveData.postValue(ReasonResult.SUCCESS.setReplyId(commentReply.id).setContent(content));
                } catch (Exception e) {
                    // Any exception during the request or the list update is reported as FAILURE
                    // with the exception message, and no toast is shown.
                    replyResultLiveData.postValue(ReasonResult.FAILURE.setReason(e.getMessage()).setId(0, 0));
                }
            }
        });
    }


    /**
     * Returns the repository total whether or not any replies are loaded, and 0 before the first
     * loadReplies call.
     */
    public int getRepliesTotal() {
        if (repository != null) {
            return repository.getTotal();
        }
        return 0;
    }
}
