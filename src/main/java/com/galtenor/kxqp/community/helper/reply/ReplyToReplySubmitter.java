/*
 * Posts a reply to an existing reply as the sending step of a ReplyChain. intercept attaches
 * one-shot observers to getReplyToReply and getReplyToResult on ArticleCommentViewModel. It then
 * calls sendReplyTo with comment id, reply id, content, source, type and topic, and logs a content
 * view. A non-null reply is handed to the ResultCallback, its text is cached under the target id
 * in TimedCacheHelper, and it is tracked as a success; null reaches onEmpty. The chain argument is
 * never called.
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

public class ReplyToReplySubmitter implements ReplyInterceptor{
    private final LifecycleOwner lifecycleOwner;
    private final ArticleCommentViewModel viewModel;
    private final int targetId;
    private final int commentId;
    private final int replyId;
    private final String content;
    private final int commentType;
    private final String source;
    private final String topic;
    private final View view;
    private final ResultCallback<ArticleCommentReply> callback;

    private Observer<ArticleCommentReply> replyObserver;
    private Observer<SendContentResult> sendObserver;

    public ReplyToReplySubmitter(LifecycleOwner lifecycleOwner, ArticleCommentViewModel viewModel, int targetId, int commentId, int replyId, String content, int commentType, String source, String topic, ResultCallback<ArticleCommentReply> callback) {
        this.lifecycleOwner = lifecycleOwner;
        this.viewModel = viewModel;
        this.targetId = targetId;
        this.commentId = commentId;
        this.replyId = replyId;
        this.content = content;
        this.commentType = commentType;
        this.source = source;
        this.topic = topic;
        this.callback = callback;
        // Found once and reused by every tracking call in this submitter.
        this.view = TrackReporter.findRootView(lifecycleOwner);
    }

    @Override
    public void intercept(ReplyChain callback) {
        replyObserver = new Observer<ArticleCommentReply>() {
            @Override
            public void onChanged(ArticleCommentReply reply) {
                // Removing itself before handling keeps this observer to one value per intercept
                // call.
                viewModel.getReplyToReply().removeObserver(replyObserver);
                if (reply == null) {
                    if (ReplyToReplySubmitter.this.callback != null)
                        ReplyToReplySubmitter.this.callback.onEmpty();
                } else {
                    if (ReplyToReplySubmitter.this.callback != null)
                        ReplyToReplySubmitter.this.callback.onResult(reply);
                    // Caching uses targetId, which appears only here; the request itself is sent
                    // with commentId and replyId.
                    TimedCacheHelper.cacheByIndexA(targetId, reply.content);
                    TrackReporter.trackContentResult(view, reply,SendContentResult.SUCCESS);
                }
            }
        };

        sendObserver = new Observer<SendContentResult>() {
            @Override
            public void onChanged(SendContentResult sendContentResult) {
                viewModel.getReplyToResult().removeObserver(sendObserver);
                TrackReporter.trackContentResult(view, TrackReporter.getArticleReply(), sendContentResult);
            }
        };

        // Observers attach before sendReplyTo so its outcome is delivered to them.
        viewModel.getReplyToReply().observe(lifecycleOwner, replyObserver);
        viewModel.getReplyToResult().observe(lifecycleOwner, sendObserver);
        viewModel.sendReplyTo(commentId, replyId, content, source, commentType, topic);
        TrackReporter.trackContentView(view,TrackReporter.getArticleReply());
    }
}
