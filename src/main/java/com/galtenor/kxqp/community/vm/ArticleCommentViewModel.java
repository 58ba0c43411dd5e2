/*
 * Sends new comments, replies to comments and replies to replies for an article on the shared I/O
 * pool, and publishes each outcome through LiveData. For a comment with images, checkImages first
 * maps every local path to an uploaded URL, then joinImageUrls builds the comma-separated field
 * the server call takes; that map is kept between calls. On success each send posts the created
 * entity to its posted LiveData. When the call fails, returns a non-success code or throws, it
 * shows a toast, posts null there and posts a failure SendContentResult. The article, comment and
 * reply holders are set by the caller as context for the screen.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.community.helper.InvitationReplyArticleHelper;
import com.galtenor.kxqp.community.helper.PlanetSignInHelper2;
import com.galtenor.kxqp.community.helper.VideoImageUploader;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.SendContentResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class ArticleCommentViewModel extends AndroidViewModel {

    /**
     * Context objects for the screen, written with setValue by the setters below, so those setters
     * must run on the main thread.
     */
    private final ZmLiveData<Article> article = new ZmLiveData<>();
    private final ZmLiveData<ArticleComment> comment = new ZmLiveData<>();
    private final ZmLiveData<ArticleCommentReply> reply = new ZmLiveData<>();

    /**
     * Success channels: each receives the entity the server created, or null when the matching
     * send fails.
     */
    private final ZmLiveData<ArticleComment> postedComment = new ZmLiveData<>();
    private final ZmLiveData<ArticleCommentReply> postedReply = new ZmLiveData<>();
    private final ZmLiveData<ArticleCommentReply> replyToReply = new ZmLiveData<>();

    /**
     * Failure channels, posted only on failure with SendContentResult.FAILURE carrying the reason
     * text.
     */
    private final ZmLiveData<SendContentResult> sendResult = new ZmLiveData<>();
    private final ZmLiveData<SendContentResult> replyResult = new ZmLiveData<>();
    private final ZmLiveData<SendContentResult> replyToResult = new ZmLiveData<>();

    /**
     * Maps each local image path to its uploaded URL; checkImages rebuilds it for every comment
     * with images and joinImageUrls reads it. It survives between sends, so a retry with the same
     * paths starts from the URLs recorded before.
     */
    private HashMap<String, String> uploadedImageUrls;

    public ArticleCommentViewModel(Application application) {
        super(application);
    }

    public LiveData<Article> getArticle() {
        return article;
    }

    public LiveData<ArticleComment> getComment() {
        return comment;
    }

    public LiveData<ArticleCommentReply> getReply() {
        return reply;
    }

    public LiveData<ArticleComment> getPostedComment() {
        return postedComment;
    }

    public LiveData<ArticleCommentReply> getPostedReply() {
        return postedReply;
    }

    public LiveData<ArticleCommentReply> getReplyToReply() {
        return replyToReply;
    }

    public LiveData<SendContentResult> getSendResult() {
        return sendResult;
    }

    public LiveData<SendContentResult> getReplyResult() {
        return replyResult;
    }

    public LiveData<SendContentResult> getReplyToResult() {
        return replyToResult;
    }

    public void setArticle(Article article) {
        this.article.setValue(article);
    }

    public void setComment(ArticleComment comment) {
        this.comment.setValue(comment);
    }

    public void setReply(ArticleCommentReply reply) {
        this.reply.setValue(reply);
    }

    /**
     * 发送评论
     */
    public void sendComment(final int articleId,
                            final int anonymous,
                            final String content,
                            final List<String> imageList,
                            final String subjectType,
                            final String source) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Starts as the default failure text and is replaced only by a non-empty server
                // message or the image upload text, so the failure block below always has a reason
                // to show.
                String reson = "帖子评价失败";
                try {
                    // The comment is sent only after checkImages reports success, and joinImageUrls
                    // must run after it so the map matches this image list.
                    if (checkImages(imageList)) {
                        // Runs on the I/O thread, so results go out with postValue; a code of 1
                        // with non-null data is the only success case.
                        ResponseData<ArticleComment> comment = CommunitySource.commentArticle(getApplication(), articleId, anonymous, content, joinImageUrls(imageList), subjectType, source);
                        if (comment != null) {
                            if (comment.code == 1 && comment.data != null) {
                                postedComment.postValue(comment.data);
                                // The experience toast and the replied mark are applied only on
                                // success, and the return then skips the failure block.
                                PlanetSignInHelper2.showExpToast(comment.data.toast);
                                InvitationReplyArticleHelper.markReplied();
                                return;
                            }
                            if (!TextUtils.isEmpty(comment.msg)) {
                                reson = comment.msg;
                            }
                        }
                    } else {
                        reson = "图片上传失败";
                    }
                } catch (Exception ignore) {
                }
                if (null != reson) {
                    ToastUtil.showToast(getApplication(), reson + "~");
                    postedComment.postValue(null);
                    sendResult.postValue(SendContentResult.FAILURE.setReason(reson));
                }
            }
        });
    }

    /**
     * Rebuilds uploadedImageUrls so it holds exactly the paths in imageList, then hands it to the
     * uploader. On the first call every path maps to an empty string; later calls copy the URL
     * already stored for each path still present and drop paths no longer listed. Example: after a
     * send of [a, b] where a got URL u, a retry with [a, c] yields {a: u, c: null}, since get
     * returns null for the new path c. A null or empty list skips the upload, leaves the map
     * unchanged and counts as success.
     */
    private boolean checkImages(final List<String> imageList) {
        if (null != imageList && !imageList.isEmpty()) {
            if (null == uploadedImageUrls) {
                uploadedImageUrls = new HashMap<>();
                for (String path : imageList) {
                    uploadedImageUrls.put(path, "");
                }
            } else {
                HashMap<String, String> hash = new HashMap<>();
                for (String path : imageList) {
                    hash.put(path, uploadedImageUrls.get(path));
                }
                uploadedImageUrls = hash;
            }
            return VideoImageUploader.uploadImages(
                    getApplication(),
                    uploadedImageUrls,
                    "community"
            );
        }
        return true;
    }

    /**
     * Builds the comma-separated image field in list order, using the uploaded URL when it is
     * non-empty and the local path otherwise. Example: [a, b] with a mapped to u and b mapped to
     * an empty string gives "u,b". Returns an empty string when the list or the map is null or
     * empty.
     */
    private String joinImageUrls(final List<String> imageList) {
        if (null != imageList && !imageList.isEmpty() && null != uploadedImageUrls && !uploadedImageUrls.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int index = 0, size = imageList.size(); index < size; index++) {
                String path = imageList.get(index);
                String url = uploadedImageUrls.get(path);
                if (!TextUtils.isEmpty(url)) {
                    path = url;
                }
                builder.append(path);
                // The separator is skipped after the last element, so the result has no trailing
                // comma.
                if (index != size - 1) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * 回复评论
     */
    public void sendReply(final int articleId,
                          final int commentId,
                          final String content,
                          final String source) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Stays null unless the server answers with a non-success result; that result's
                // msg, which may be null, then becomes the failure reason, while the toast always
                // shows the fixed text.
                String reson = null;
                try {
                    // Passes 0 for the replied user id, where sendReplyTo passes the id of the
                    // user being answered.
                    ResponseData<ArticleCommentReply> data = CommunitySource.replyArticleComment(getApplication(),
                            articleId, commentId, content, 0, source);
                    if (data != null) {
                        if (data.code == 1 && data.data != null) {
                            postedReply.postValue(data.data);
                            PlanetSignInHelper2.showExpToast(data.data.toast);
                            InvitationReplyArticleHelper.markReplied();
                            return;
                        }
                        reson = data.msg;
                    }
                } catch (Exception ignore) {
                }
                ToastUtil.showToast(getApplication(), "回复失败~");
                postedReply.postValue(null);
                replyResult.postValue(SendContentResult.FAILURE.setReason(reson));
            }
        });
    }

    /**
     * 回复回复
     */
    public void sendReplyTo(final int articleId,
                            final int commentId,
                            final String content,
                            final String repliedNickname,
                            final int repliedUserId,
                            final String source) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String reson = null;
                try {
                    // Same endpoint as sendReply, here with the replied user's id.
                    ResponseData<ArticleCommentReply> data = CommunitySource.replyArticleComment(getApplication(),
                            articleId, commentId, content, repliedUserId, source);
                    if (data != null) {
                        if (data.code == 1 && data.data != null) {
                            // The returned reply gets the replied user's id and nickname from the
                            // caller's arguments before it is posted.
                            data.data.repliedUserId = repliedUserId;
                            data.data.repliedNickname = repliedNickname;
                            replyToReply.postValue(data.data);
                            PlanetSignInHelper2.showExpToast(data.data.toast);
                            InvitationReplyArticleHelper.markReplied();
                            return;
                        }
                        reson = data.msg;
                    }
                } catch (Exception ignore) {
                }
                ToastUtil.showToast(getApplication(), "回复失败~");
                replyToReply.postValue(null);
                replyToResult.postValue(SendContentResult.FAILURE.setReason(reson));
            }
        });
    }
}
