/*
 * Publishes an article through PublishArticleViewModel as the sending step of a ReplyChain.
 * intercept attaches a one-shot observer to getSendResult, which carries the published Article,
 * and another to getSendContentResult, which carries the SendContentResult. It then calls
 * publishArticle and logs a content view. A non-null article is passed to the ResultCallback,
 * tracked as a success, and triggers initialization of CommunityConfigHelper if it is not yet
 * initialized; null goes to onEmpty. The chain argument is never told to proceed.
 */
package com.galtenor.kxqp.community.helper.reply;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.CommunityConfigHelper;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.SendContentResult;
import com.galtenor.kxqp.community.vm.PublishArticleViewModel;
import com.zero.support.core.AppContext;

public class ArticleSubmitter implements ReplyInterceptor {
    private final ResultCallback<Article> callback;
    private final LifecycleOwner lifecycleOwner;
    private final PublishArticleViewModel viewModel;
    private final int contentType;
    private final int targetId;
    private final String title;
    private final String content;
    private final String topic;
    private final String source;
    private final View view;
    /**
     * Receives the Article emitted by getSendResult, not a title.
     */
    private Observer<Article> titleObserver;
    private Observer<SendContentResult> sendObserver;

    public ArticleSubmitter(LifecycleOwner lifecycleOwner, PublishArticleViewModel viewModel, int contentType, int targetId, String title, String content, String topic, String source, ResultCallback<Article> callback) {
        this.lifecycleOwner = lifecycleOwner;
        this.viewModel = viewModel;
        this.contentType = contentType;
        this.targetId = targetId;
        this.title = title;
        this.content = content;
        this.topic = topic;
        this.source = source;
        this.callback = callback;
        view = TrackReporter.findRootView(lifecycleOwner);
    }

    @Override
    public void intercept(ReplyChain callback) {
        titleObserver = new Observer<Article>() {
            @Override
            public void onChanged(Article article) {
                // Self-removal on the first value limits this observer to one result per intercept
                // call.
                viewModel.getSendResult().removeObserver(titleObserver);
                if(article==null){
                    if (ArticleSubmitter.this.callback != null)
                        ArticleSubmitter.this.callback.onEmpty();
                }else{
                    if (ArticleSubmitter.this.callback != null)
                        ArticleSubmitter.this.callback.onResult(article);
                    TrackReporter.trackContentResult(view,article, SendContentResult.SUCCESS);
                    // The config helper needs an Application; when AppContext returns null the
                    // initialization step is skipped, and the callback has already run.
                    Application application = AppContext.getApplication();
                    if (application != null) {
                        CommunityConfigHelper helper = CommunityConfigHelper.getInstance(application);
                        if (!helper.isInitialized())
                            helper.initialize();
                    }
                }
            }
        };
        sendObserver = new Observer<SendContentResult>() {
            @Override
            public void onChanged(SendContentResult sendContentResult) {
                viewModel.getSendContentResult().removeObserver(sendObserver);
                TrackReporter.trackContentResult(view, TrackReporter.getArticle(), sendContentResult);
            }
        };
        // Observers go on before publishArticle so its results are delivered to them.
        viewModel.getSendResult().observe(lifecycleOwner, titleObserver);
        viewModel.getSendContentResult().observe(lifecycleOwner, sendObserver);
        viewModel.publishArticle(contentType, targetId, title, content, topic, source);
        TrackReporter.trackContentView(view,TrackReporter.getArticle());
    }
}
