/*
 * Posts a reply to an article comment as the sending step of a ReplyChain. intercept attaches two
 * one-shot observers to the ArticleCommentViewModel, then calls sendReply and logs a content view
 * through TrackReporter. The posted-reply observer reports the outcome to the ResultCallback,
 * caches the reply text under the target id in TimedCacheHelper and logs success. The send-result
 * observer logs whatever SendContentResult the view model emits. The chain passed to intercept is
 * never told to proceed.
 */
package com.galtenor.kxqp.community.helper.reply;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.TimedCacheHelper;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.SendContentResult;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;

public class ArticleCommentReplySubmitter implements ReplyInterceptor {
    private final LifecycleOwner lifecycleOwner;
    private final ArticleCommentViewModel viewModel;
    private final int targetId;
    private final int commentId;
    private final int commentType;
    private final String content;
    private final String source;
    private final View view;
    private final ResultCallback<ArticleCommentReply> callback;

    private Observer<ArticleCommentReply> replyObserver;
    private Observer<SendContentResult> sendObserver;

    public ArticleCommentReplySubmitter(LifecycleOwner lifecycleOwner, ArticleCommentViewModel viewModel, int targetId, int commentId, int commentType, String content, String source, ResultCallback<ArticleCommentReply> callback) {
        this.lifecycleOwner = lifecycleOwner;
        this.viewModel = viewModel;
        this.targetId = targetId;
        this.commentId = commentId;
        this.commentType = commentType;
        this.content = content;
        this.source = source;
        this.callback = callback;
        // Resolved once here so the tracking calls in intercept and in both observers share the
        // same view.
        view = TrackReporter.findRootView(lifecycleOwner);
    }

    @Override
    public void intercept(ReplyChain callback) {
        replyObserver = new Observer<ArticleCommentReply>() {
            @Override
            public void onChanged(ArticleCommentReply reply) {
                // Removing itself first makes the observer react to one emitted value per
                // intercept call.
                viewModel.getPostedReply().removeObserver(replyObserver);
                // A null reply is passed to onEmpty and skips caching and tracking.
                if (reply == null) {
                    if (ArticleCommentReplySubmitter.this.callback != null)
                        ArticleCommentReplySubmitter.this.callback.onEmpty();
                } else {
                    if (ArticleCommentReplySubmitter.this.callback != null)
                        ArticleCommentReplySubmitter.this.callback.onResult(reply);
                    TimedCacheHelper.cacheByIndexA(targetId, reply.content);
                    TrackReporter.trackContentResult(view, reply,SendContentResult.SUCCESS);
                }
            }
        };

        sendObserver = new Observer<SendContentResult>() {
            @Override
            public void onChanged(SendContentResult sendContentResult) {
                viewModel.getReplyResult().removeObserver(sendObserver);
                TrackReporter.trackContentResult(view, TrackReporter.getArticleReply(), sendContentResult);
            }
        };

        // Both observers are attached before sendReply so a value the view model posts for this
        // request reaches them.
        viewModel.getPostedReply().observe(lifecycleOwner, replyObserver);
        viewModel.getReplyResult().observe(lifecycleOwner, sendObserver);
        viewModel.sendReply(commentId, commentType, content, source);
        TrackReporter.trackContentView(view,TrackReporter.getArticleReply());
    }
}
