/*
 * Backs a comment editor for an app. It fetches the app's comment template and either creates a
 * new comment or updates an existing one, each on an IO thread. hintLiveData shows a submitting
 * text during a request and is reset to null afterwards. resultLiveData carries
 * ReasonResult.SUCCESS or FAILURE with a comment id and, on failure, a reason.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.CreateCommentResult;
import com.galtenor.kxqp.community.model.entity.ReasonResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

public class PublishCommentViewModel extends AndroidViewModel {
    private final MutableLiveData<String> templateLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> hintLiveData = new MutableLiveData<>();
    private final ZmLiveData<ReasonResult> resultLiveData = new ZmLiveData<>();

    public PublishCommentViewModel(Application application) {
        super(application);
    }

    public LiveData<String> getTemplate() {
        return templateLiveData;
    }

    public LiveData<String> getHint() {
        return hintLiveData;
    }

    public LiveData<ReasonResult> getResult() {
        return resultLiveData;
    }

    /**
     * Success needs code 1 and a body, and the new id comes from response.data.id. On failure the
     * id is 0 because no comment was created, and the reason is null if there was no response. A
     * non-empty server message is also toasted. An exception reports its message as the reason and
     * shows no toast.
     */
    public void submitComment(int appId, float score, String comments, String commentTemplate) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                hintLiveData.postValue(ResourceUtil2.getString(getApplication(), "comment_submitting"));
                try {
                    ResponseData<CreateCommentResult> response = CommunitySource.createAppComment(getApplication(), appId, score, comments, commentTemplate);
                    if (response != null && response.code == 1 && response.data != null) {
                        resultLiveData.postValue(ReasonResult.SUCCESS
                                .setCommentId(response.data.id)
                                .setCreateCommentResult(response.data));
                    } else {
                        resultLiveData.postValue(ReasonResult.FAILURE
                                .setReason(response == null ? null : response.msg)
                                .setCommentId(0));
                        if (response != null && !TextUtils.isEmpty(response.msg)) {
                            ToastUtil.showToast(getApplication(), response.msg);
                        }
                    }
                } catch (Exception e) {
                    resultLiveData.postValue(ReasonResult.FAILURE.setReason(e.getMessage()).setCommentId(0));
                } finally {
                    hintLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * Updates the existing comment identified by commentId. Success needs only code 1. The result
     * carries the same commentId in every outcome, with the reason and toast rules matching
     * submitComment.
     */
    public void submitReply(int commentId, float score, String comments, String commentTemplate) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                hintLiveData.postValue(ResourceUtil2.getString(getApplication(), "comment_submitting"));
                try {
                    ResponseData<Object> response = CommunitySource.updateAppComment(getApplication(), commentId, score, comments, commentTemplate);
                    if (response != null && response.code == 1) {
                        resultLiveData.postValue(ReasonResult.SUCCESS.setCommentId(commentId));
                    } else {
                        resultLiveData.postValue(ReasonResult.FAILURE
                                .setReason(response == null ? null : response.msg)
                                .setCommentId(commentId));
                        if (response != null && !TextUtils.isEmpty(response.msg)) {
                            ToastUtil.showToast(getApplication(), response.msg);
                        }
                    }
                } catch (Exception e) {
                    resultLiveData.postValue(ReasonResult.FAILURE
                            .setReason(e.getMessage())
                            .setCommentId(commentId));
                } finally {
                    hintLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * An empty id returns without a request. The template is posted only when non-empty, so
     * observers keep any earlier value. Any exception, such as one from a response without a body,
     * is only printed.
     */
    public void loadTemplate(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<RankingDetailInfo> response = CommunitySource.fetchAppDetail(getApplication(), id);
                    if (response != null && response.code == 1) {
                        String template = response.data.commentTemplate;
                        if (!TextUtils.isEmpty(template)) {
                            templateLiveData.postValue(template);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
