/*
 * Binds an ArticleReply into a row with a header, content limited to four lines, an optional
 * article thumbnail, a quote block with title and quoted text, and a like control. Taps on links
 * inside the content are forwarded to the row, so both click paths end in openReply. openReply
 * picks the article or comment detail screen from reply.type. Like changes go to the shared
 * LikeStateManager together with the row's adapter position. currentReply is set by bind and read
 * by the click and tracking callbacks.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.helper.TextViewUtils;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.ArticleReply;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.ui.ArticleCommentDetailActivity;
import com.galtenor.kxqp.community.ui.ArticleDetailActivity;
import com.galtenor.kxqp.community.widgets.ArticleHeaderView;
import com.galtenor.kxqp.community.widgets.ContentTextView;
import com.galtenor.kxqp.community.widgets.ZmLikeStateView;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;

public class ArticleReplyViewHolder extends BaseMultiViewHolder implements View.OnClickListener, Trackable {
    private final ArticleHeaderView headerView;
    private final ContentTextView contentView;
    private final TextView titleView;
    private final ImageView articleImage;
    private final TextView quoteView;
    private final ZmLikeStateView likeStateView;

    private ArticleReply currentReply;
    private final View quoteContainer;

    public ArticleReplyViewHolder(@NonNull View itemView) {
        super(itemView);
        headerView = itemView.findViewById(R.id.v_header);
        contentView = itemView.findViewById(R.id.tv_reply_content);
        contentView.setMaxLines(4);
        quoteContainer = itemView.findViewById(R.id.v_quote);
        titleView = itemView.findViewById(R.id.tv_title);
        quoteView = itemView.findViewById(R.id.tv_quote);
        likeStateView = itemView.findViewById(R.id.v_like_state);
        articleImage = itemView.findViewById(R.id.iv_article);

        // Both text views use the clickable-span movement method, and TextViewUtils.disableClicks
        // is applied to each after it.
        contentView.setMovementMethod(SpanTextView.ClickableSpanMovement.getInstance());
        TextViewUtils.disableClicks(contentView);
        quoteView.setMovementMethod(SpanTextView.ClickableSpanMovement.getInstance());
        TextViewUtils.disableClicks(quoteView);

        likeStateView.setOnClickCallback(new LikeStateViewHelper.OnLikeStateChangeListener() {
            @Override
            public void setLikeState(ILikeState data, int newState) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is not
                // attached to a list position, and that value is passed on unchanged.
                LikeStateManager.getInstance(likeStateView.getContext()).like(data, newState, getAdapterPosition());
            }
        });
        contentView.setTextLinkClickListener(new SpanTextView.OnTextLinkClickListener() {
            @Override
            public void onTextLinkClick(View v, String text, int i, String key) {
                // A link tap in the content behaves like a tap on the whole row.
                itemView.performClick();
            }
        });
        contentView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        ViewTracker.setParamsProvider(itemView, this);
        ViewTracker.observeDefault(itemView);
    }

    @Override
    public void bind(int position, @Nullable AdapterItem item) {
        if (item instanceof ArticleReply) {
            ArticleReply reply = (ArticleReply) item;
            currentReply = reply;
            headerView.setData(reply);
            contentView.setText(reply.getContent(itemView.getContext()));

            String articleImg = reply.getArticleImg();
            // The thumbnail is shown and loaded only when the reply carries a non-empty image URL.
            if (TextUtils.isEmpty(articleImg)) {
                articleImage.setVisibility(View.GONE);
            } else {
                articleImage.setVisibility(View.VISIBLE);
                ImageLoader.with(itemView.getContext()).load(articleImg).into(articleImage);
            }

            String title = reply.title;
            CharSequence quote = reply.getQuote();

            // The quote block is hidden only when both title and quote are empty. Otherwise each
            // part inside it is shown or hidden on its own.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(quote)) {
                quoteContainer.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

                quoteView.setText(quote);
                quoteView.setVisibility(TextUtils.isEmpty(quote) ? View.GONE : View.VISIBLE);

                quoteContainer.setVisibility(View.VISIBLE);
            }

            likeStateView.setData(reply);
        }

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks are ignored before bind and when ClickGuard flags them as too fast.
        if (currentReply == null || ClickGuard.isFastClick(v)) {
            return;
        }
        openReply(v.getContext(), currentReply);
        ViewTracker.trackAppClickDefault(itemView);
    }

    /**
     * Static so other code can open a reply the same way. A null context or reply does nothing.
     * Type 0 opens the article, type 1 opens the comment detail, both using pid as the id, and any
     * other type opens nothing.
     */
    public static void openReply(Context context, ArticleReply reply) {
        if (context == null || reply == null) {
            return;
        }
        switch (reply.type) {
            case 0:
                ArticleDetailActivity.start(context, reply.pid);
                break;
            case 1:
                ArticleCommentDetailActivity.start(context, reply.pid);
                break;
        }
    }

    /**
     * Params are cleared while nothing is bound, and otherwise are filled from the reply and its
     * adapter position.
     */
    @Override
    public void trackParams(TrackParams params) {
        if (currentReply == null) {
            params.clear();
        } else {
            TrackReporter.fillContentParams(params, currentReply, getAdapterPosition());
        }
    }
}
