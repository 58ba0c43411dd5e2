/*
 * Binds the footer row of an Article: view count, reply count, last-modified time, featured icon
 * and like state. A tap on the like view goes to LikeStateManager and is reported for tracking. A
 * tap on the reply count passes the article to an ArticleCommentViewModel shared across the
 * activity. The article field is replaced on each bind, and clicks and trackParams both read from
 * it, so neither acts before the first bind.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;
import com.galtenor.kxqp.community.widgets.ZmLikeStateView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

/**
 * @name ArticleBottomViewHolder
 * description 帖子底部：点赞、回复数、浏览数、时间
 */
public class ArticleBottomViewHolder extends BaseMultiViewHolder implements View.OnClickListener, Trackable {

    private final TextView replyCountView; // 回复数
    private final TextView viewsView; // 浏览数
    private final TextView timeView; // 时间
    private final ZmLikeStateView likeStateView; // 点赞
    private final ImageView wonderfulIcon; // 精选
    /**
     * Scoped to the activity through ViewModelProviders.of, so other holders and screens in the
     * same activity see the same instance. It stays null when the context is not a
     * FragmentActivity.
     */
    private ArticleCommentViewModel commentViewModel;
    private Article article; // 当前帖子对象

    public ArticleBottomViewHolder(View itemView) {
        super(itemView);

        FragmentActivity activity = ActivityUtils.toFragmentActivity(itemView.getContext());
        if (activity != null) {
            commentViewModel = ViewModelProviders.of(activity).get(ArticleCommentViewModel.class);
        }

        likeStateView = itemView.findViewById(R.id.v_like_state);
        replyCountView = itemView.findViewById(R.id.tv_reply_count); // 回复数
        viewsView = itemView.findViewById(R.id.tv_article_views); // 浏览数
        timeView = itemView.findViewById(R.id.tv_time);
        wonderfulIcon = itemView.findViewById(R.id.iv_wonderful);

        // The view reports a like state and its own position value; the holder's adapter position
        // at the moment of the tap is passed to LikeStateManager alongside them.
        likeStateView.setOnClickCallback(new LikeStateViewHelper.OnLikeStateChangeListener() {
            @Override
            public void setLikeState(ILikeState iLikeState, int position) {
                LikeStateManager.getInstance(likeStateView.getContext()).like(iLikeState, position, getAdapterPosition());
                TrackReporter.trackActionButton(likeStateView, position);
            }
        });
        // Only the reply count is given this listener; onClick still checks which view was tapped.
        replyCountView.setOnClickListener(this);
    }

    @Override
    public void bind(int position, AdapterItem adapterItem) {
        if (adapterItem instanceof Article) {
            article = ((Article) adapterItem);
            // viewsNum is text: "12" becomes "12浏览", and an empty value hides the view on the next
            // line.
            viewsView.setText(article.viewsNum + "浏览");
            viewsView.setVisibility(TextUtils.isEmpty(article.viewsNum) ? View.GONE : View.VISIBLE);
            likeStateView.setData(article);
            // A commentNum of 0 or below shows "抢首评" in place of a number; 5 shows "5".
            replyCountView.setText(article.commentNum <= 0 ? "抢首评" : String.valueOf(article.commentNum));
            timeView.setText(article.getLastModifyTime());
            wonderfulIcon.setVisibility(article.wonderful ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Reported to the applog tracker before the fast-click check, so repeated taps are still
        // recorded even when they trigger no action.
        Tracker.onClick(v);
        if (article != null && !ClickGuard.isFastClick(v)) {
            if (v == replyCountView) {
                if (commentViewModel != null) {
                    commentViewModel.setArticle(article);
                }
                // The click description joins the fixed "回复" text with the article's data type,
                // and ViewTracker records it on the whole item view.
                ViewTracker.trackClickWithDesc(itemView, "回复按钮", "回复" + article.getDataType());
            }
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        // Before any article is bound, tracking for this view is skipped.
        if (article == null) {
            params.skip();
            return;
        }
        TrackReporter.fillContentParams(params, article, getAdapterPosition());
    }
}
