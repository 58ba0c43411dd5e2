/*
 * Shows article comments, each with a header, a formatted body, like controls and a preview of
 * replies in a nested list, plus a "view all" link when more replies exist. The author and
 * community ids set on the adapter feed body formatting, the nested reply adapter and the comment
 * that is handed to the activity-scoped ArticleCommentViewModel when a reply is started. Tapping a
 * row opens the comment detail page, and taps on the nested reply list are forwarded to that row
 * click. Each row supplies tracking parameters to ViewTracker through trackParams.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.track.BiContent;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommentTextBuilder;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.ui.ArticleCommentDetailActivity;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;
import com.galtenor.kxqp.community.widgets.ArticleCommentHeaderView;
import com.galtenor.kxqp.community.widgets.ZmLikeStateView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import java.util.List;

public class ArticleCommentAdapter extends LoadingStateAdapter<AdapterItem> {

    /**
     * Stays 0 until setAuthorId is called. Only positive values are copied onto comments on reply
     * clicks, so 0 leaves each comment's own author id untouched.
     */
    private int authorId;
    private int communityId;

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public ArticleCommentAdapter() {
        // Identity and content checks are delegated to each AdapterItem, so every item type
        // defines its own matching.
        super(new PayloadItemCallback<AdapterItem>() {
            @Override
            public boolean areItemsTheSame(AdapterItem oldItem, AdapterItem newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(AdapterItem oldItem, AdapterItem newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        });
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int dataType) {
        View contentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multi_article_comment, parent, false);
        return new ArticleCommentHolder(contentView);
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.view_empty_data_article_comment;
    }

    class ArticleCommentHolder extends LoadingStateViewHolder implements View.OnClickListener, Trackable {

        private final ArticleCommentHeaderView headerView;
        private final TextView contentView;
        private final ZmLikeStateView likeStateView;
        private final TextView replyView;
        private final View replyContainer;
        private final RecyclerView replyList;
        private final TextView viewAllView;

        private ArticleCommentSimpleReplyAdapter simpleReplyAdapter;
        private ArticleCommentViewModel viewModel;

        public ArticleCommentHolder(View itemView) {
            super(itemView);
            // The view model is scoped to the hosting activity, so all rows share one instance
            // with the rest of that screen. If the context does not resolve to a FragmentActivity,
            // the view model stays null and reply clicks skip setComment.
            FragmentActivity activity = ActivityUtils.toFragmentActivity(itemView.getContext());
            if (activity != null) {
                viewModel = ViewModelProviders.of(activity).get(ArticleCommentViewModel.class);
            }

            headerView = itemView.findViewById(R.id.v_header);
            contentView = itemView.findViewById(R.id.tv_content);
            likeStateView = itemView.findViewById(R.id.v_like_state);
            replyView = itemView.findViewById(R.id.tv_reply);
            replyContainer = itemView.findViewById(R.id.v_comment_reply);
            replyList = itemView.findViewById(R.id.rv_comment_reply);
            viewAllView = itemView.findViewById(R.id.tv_view_all_reply);

            likeStateView.setOnClickCallback(new LikeStateViewHelper.OnLikeStateChangeListener() {
                @Override
                public void setLikeState(ILikeState item, int which) {
                    // The position is read at click time rather than bind time, so it matches the
                    // row's current place in the list.
                    LikeStateManager.getInstance(likeStateView.getContext())
                            .like(item, which, getAdapterPosition());
                }
            });
            itemView.setOnClickListener(this);
            replyList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When the finger lifts, the row's own click is performed, so tapping the
                    // reply preview opens the detail page. Returning false lets the nested list
                    // still handle the event itself.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ArticleCommentHolder.this.itemView.performClick();
                    }
                    return false;
                }
            });
            contentView.setOnClickListener(this);
            replyView.setOnClickListener(this);
            // Registers this holder as the parameter source, so ViewTracker can ask trackParams
            // for this row's parameters.
            ViewTracker.setParamsProvider(itemView, this);
            ViewTracker.observeDefault(itemView);
        }

        @Override
        protected void bindData(int position) {
            ArticleComment item = (ArticleComment) getItem(position);
            if (item == null) {
                return;
            }
            headerView.setData(item);
            contentView.setText(CommentTextBuilder.buildCommentBody(authorId, item, contentView.getLineSpacingExtra()));
            likeStateView.setData(item);

            List<ArticleCommentReply> replies = item.reply;
            if (replies == null || replies.isEmpty()) {
                replyContainer.setVisibility(View.GONE);
            } else {
                Context context = itemView.getContext();
                // The nested adapter and its layout manager are created once per holder and reused
                // when the holder is bound to another comment.
                if (simpleReplyAdapter == null) {
                    simpleReplyAdapter = new ArticleCommentSimpleReplyAdapter();
                    replyList.setLayoutManager(new LinearLayoutManager(context));
                    replyList.setAdapter(simpleReplyAdapter);
                }
                simpleReplyAdapter.setViewerRid(authorId);
                simpleReplyAdapter.setReplies(replies);
                // The link shows the total count when it exceeds the number of replies included.
                // For example, replyNum 5 with 2 replies shows the link formatted with 5, while 2
                // of 2 hides it.
                if (item.replyNum > replies.size()) {
                    String viewAllFormat = context.getString(R.string.comment_item_view_all);
                    viewAllView.setText(String.format(viewAllFormat, item.replyNum));
                    viewAllView.setVisibility(View.VISIBLE);
                } else {
                    viewAllView.setVisibility(View.GONE);
                }
                replyContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Rapid repeat taps are dropped before any item lookup.
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            ArticleComment item = (ArticleComment) getItem(getAdapterPosition());
            if (item == null) {
                return;
            }
            if (v == itemView) {
                ArticleCommentDetailActivity.start(v.getContext(), item.id);
                ViewTracker.trackAppClickDefault(itemView);
            } else if (v == contentView || v == replyView) {
                if (viewModel != null) {
                    if (authorId > 0) {
                        item.authorId = authorId;
                    }
                    if (communityId > 0) {
                        item.communityId = communityId;
                    }
                    viewModel.setComment(item);
                }
                // The click is logged with a fixed description and a label built from the item's
                // data type.
                ViewTracker.trackClickWithDesc(itemView, "回复按钮", "回复" + item.getDataType());
            }
        }

        @Override
        public void trackParams(TrackParams trackParams) {
            int position = getAdapterPosition();
            AdapterItem item = getItem(position);
            // Only items that are BiContent have their report fields filled in; for any other row,
            // the parameters are cleared.
            if (item instanceof BiContent) {
                TrackReporter.fillContentParams(trackParams, (BiContent) item, position);
            } else {
                trackParams.clear();
            }
        }
    }
}
