/*
 * Shows a short preview list of an article's comments, one row per ArticleComment, on
 * LoadingStateAdapter with load-more turned off. Each row shows a title from CommentTextBuilder, a
 * like control driven by LikeStateViewHelper, the first attached image if there is one, the short
 * content, and a badge when the comment is marked amazing. Like taps go to the LikeStateManager
 * singleton together with the articleId set through setArticleId, so that id has to be set before
 * users can like a row.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.CommentTextBuilder;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.helper.TextViewUtils;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView.ClickableSpanMovement;

import java.util.List;

/**
 * 简略评论
 */
public class ArticleSimpleCommentAdapter extends LoadingStateAdapter<ArticleComment> {
    /**
     * Passed as the third argument to LikeStateManager.like for every row; it stays 0 until
     * setArticleId is called.
     */
    private int articleId;
    public ArticleSimpleCommentAdapter() {
        super(new PayloadItemCallback<ArticleComment>() {
            @Override
            public boolean areItemsTheSame(ArticleComment oldItem, ArticleComment newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(ArticleComment oldItem, ArticleComment newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        });
        // Turned off in the constructor, so this list never asks for more pages.
        noLoadMore();
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_simple_comment, parent, false);
        return new CommentViewHolder(view);
    }

    class CommentViewHolder extends LoadingStateViewHolder {
        private final TextView nicknameView, contentView;
        private final LikeStateViewHelper likeHelper;
        private final View amazingView;
        private ImageView imageView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nicknameView = itemView.findViewById(R.id.tv_comment_nickname);
            contentView = itemView.findViewById(R.id.tv_comment);
            // Spans in the comment text take their touch handling from ClickableSpanMovement.
            contentView.setMovementMethod(ClickableSpanMovement.getInstance());
            TextViewUtils.disableClicks(contentView);
            likeHelper = new LikeStateViewHelper(itemView.findViewById(R.id.tv_comment_like), null);
            likeHelper.setLikeStateListener(new LikeStateViewHelper.OnLikeStateChangeListener() {
                @Override
                public void setLikeState(ILikeState likeState, int position) {
                    // articleId is read when the like is tapped, not when the holder is built, so
                    // a later setArticleId applies to rows that already exist.
                    LikeStateManager.getInstance(ActivityUtils.toActivityOrContext(itemView.getContext())).like(likeState, position, articleId);
                }
            });
            amazingView = itemView.findViewById(R.id.v_amazing_comment);
            imageView = itemView.findViewById(R.id.iv_comment);
        }

        @Override
        public void bindData(int position) {
            ArticleComment comment = getItem(position);
            if (comment == null) {
                return;
            }
            nicknameView.setText(CommentTextBuilder.buildCommentTitle(itemView.getContext(), comment, nicknameView.getLineSpacingExtra()));
            if (likeHelper != null) {
                likeHelper.bindLikeState(comment);
            }
            List<String> imgList = comment.getImgList();
            // A null or empty image list hides the thumbnail; otherwise only the first image is
            // shown, even when there are more.
            if (imgList == null || imgList.isEmpty()) {
                // Visibility is set in both branches because holders are recycled, and a row
                // reused from one that had an image must hide it again.
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.with(itemView.getContext()).load(imgList.get(0)).into(imageView);
            }
            // The short form of the content is shown here, not the full text.
            contentView.setText(comment.getSmallContent());
            // Set on every bind for the same recycling reason as the image view.
            amazingView.setVisibility(comment.isAmazing() ? View.VISIBLE : View.GONE);
        }
    }
}
