/*
 * Publishes a new comment on an article as the sending step of a ReplyChain. intercept registers
 * one-shot observers on the view model's posted-comment and send-result LiveData, then calls
 * sendComment with type, target, content, keywords, topic and source, and logs a content view. A
 * non-null comment goes to the ResultCallback, is cached in TimedCacheHelper under the target id
 * and is tracked as a success; null goes to onEmpty. The send-result observer only logs the
 * SendContentResult, and intercept never calls proceed on the chain.
 */
package com.galtenor.kxqp.community.helper.reply;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.TimedCacheHelper;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.SendContentResult;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;

import java.util.List;

public class ArticleCommentSubmitter implements ReplyInterceptor {
    private final ArticleCommentViewModel viewModel;
    private final int commentType;
    private final int targetId;
    private final String content;
    private final List<String> keywords;
    private final String topic;
    private final String source;
    private final View view;
    private final LifecycleOwner lifecycleOwner;
    private final ResultCallback<ArticleComment> callback;

    private Observer<ArticleComment> commentObserver;
    private Observer<SendContentResult> sendObserver;

    public ArticleCommentSubmitter(LifecycleOwner owner, ArticleCommentViewModel viewModel, int type, int targetId, String content, List<String> keywords, String topic, String source, ResultCallback<ArticleComment> callback) {
        lifecycleOwner = owner;
        this.viewModel = viewModel;
        this.commentType = type;
        this.targetId = targetId;
        this.content = content;
        this.keywords = keywords;
        this.topic = topic;
        this.source = source;
        this.callback = callback;
        // Looked up once and shared by every tracking call this submitter makes.
        view = TrackReporter.findRootView(lifecycleOwner);
    }

    @Override
    public void intercept(ReplyChain callback) {
        commentObserver = new Observer<ArticleComment>() {
            @Override
            public void onChanged(ArticleComment comment) {
                // Detaching on the first value keeps later emissions of this LiveData from
                // reaching a finished submission.
                viewModel.getPostedComment().removeObserver(commentObserver);
                if (comment == null) {
                    if (ArticleCommentSubmitter.this.callback != null)
                        ArticleCommentSubmitter.this.callback.onEmpty();
                } else {
                    if (ArticleCommentSubmitter.this.callback != null)
                        ArticleCommentSubmitter.this.callback.onResult(comment);

                    // The cached value is what appendListToKey builds from the posted content
                    // together with the keywords given at construction, stored under targetId.
                    TimedCacheHelper.cacheByIndexA(targetId, TimedCacheHelper.appendListToKey(comment.content, keywords));
                    TrackReporter.trackContentResult(view, comment, SendContentResult.SUCCESS);
                }
            }
        };
        sendObserver = new Observer<SendContentResult>() {
            @Override
            public void onChanged(SendContentResult sendContentResult) {
                viewModel.getSendResult().removeObserver(sendObserver);
                TrackReporter.trackContentResult(view, TrackReporter.getArticleComment(), sendContentResult);
            }
        };
        // Observers go on before sendComment so a value posted for this request is delivered to
        // them.
        viewModel.getPostedComment().observe(lifecycleOwner, commentObserver);
        viewModel.getSendResult().observe(lifecycleOwner, sendObserver);
        viewModel.sendComment(commentType, targetId, content, keywords, topic, source);
        TrackReporter.trackContentView(view, TrackReporter.getArticleComment());
    }
}
