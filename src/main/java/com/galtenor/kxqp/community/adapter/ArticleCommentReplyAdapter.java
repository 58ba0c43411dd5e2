/*
 * Shows the replies under an article comment as a paged list built on LoadingStateAdapter, which
 * supplies getItem, the empty-state hook and the diffing callback type. Each row holder looks up
 * an ArticleCommentViewModel scoped to its host activity. Tapping the content or reply text hands
 * the tapped reply to that view model, so whatever observes it can start a reply. Like taps go to
 * the LikeStateManager singleton and are reported through TrackReporter, and exposure tracking
 * pulls its params from the holder through trackParams. displayMode and commenterRid are
 * adapter-wide values read at bind time, so changing them affects only rows bound afterwards.
 */
package com.galtenor.kxqp.community.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.CommentTextBuilder;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;
import com.galtenor.kxqp.community.widgets.ArticleHeaderView;
import com.galtenor.kxqp.community.widgets.ZmLikeStateView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

public class ArticleCommentReplyAdapter extends LoadingStateAdapter<ArticleCommentReply> {
    /**
     * Passed unchanged to CommentTextBuilder.buildReplyContent for every row; it is 0 until
     * setDisplayMode is called.
     */
    private int displayMode;

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Written into each reply item during bindData, so the item itself carries this id to
     * headerView and to the text builder.
     */
    private int commenterRid;

    public void setCommenterRid(int commenterRid) {
        this.commenterRid = commenterRid;
    }

    public ArticleCommentReplyAdapter() {
        // Diffing delegates both identity and content comparison to ArticleCommentReply's own
        // methods.
        super(new PayloadItemCallback<ArticleCommentReply>() {
            @Override
            public boolean areItemsTheSame(ArticleCommentReply oldItem, ArticleCommentReply newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(ArticleCommentReply oldItem, ArticleCommentReply newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        });
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_comment_reply, parent, false);
        return new ReplyViewHolder(view);
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.view_empty_data_article_comment;
    }

    class ReplyViewHolder extends LoadingStateViewHolder implements View.OnClickListener, Trackable {
        private final ArticleHeaderView headerView;
        private final TextView contentView;
        private final ZmLikeStateView likeStateView;
        private final TextView replyView;
        private ArticleCommentViewModel viewModel;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            // The view model is scoped to the host activity, so all rows share one instance; if
            // the context does not resolve to a FragmentActivity, viewModel stays null and reply
            // taps only record tracking.
            Activity activity = ActivityUtils.toActivity(itemView.getContext());
            if (activity instanceof FragmentActivity) {
                viewModel = ViewModelProviders.of((FragmentActivity) activity)
                        .get(ArticleCommentViewModel.class);
            }
            headerView = itemView.findViewById(R.id.v_header);
            contentView = itemView.findViewById(R.id.tv_content);
            likeStateView = itemView.findViewById(R.id.v_like_state);
            replyView = itemView.findViewById(R.id.tv_reply);

            likeStateView.setOnClickCallback(new LikeStateViewHelper.OnLikeStateChangeListener() {
                @Override
                public void setLikeState(ILikeState likeState, int position) {
                    // Two indexes reach the manager: position comes back from the like view, while
                    // getAdapterPosition() is this row's current index in the adapter.
                    LikeStateManager.getInstance(likeStateView.getContext()).like(likeState, position, getAdapterPosition());
                    TrackReporter.trackActionButton(itemView, position);
                }
            });
            contentView.setOnClickListener(this);
            replyView.setOnClickListener(this);

            // Registering the holder as params provider is what lets ViewTracker call trackParams
            // when it observes this row.
            ViewTracker.setParamsProvider(itemView, this);
            ViewTracker.observeDefault(itemView);
        }

        @Override
        protected void bindData(int position) {
            ArticleCommentReply item = getItem(position);
            if (item == null) {
                return;
            }
            // This changes the list item itself, so the id stays on the object after the row is
            // bound.
            item.setCommenterRid(commenterRid);
            headerView.setData(item);
            contentView.setText(CommentTextBuilder.buildReplyContent(itemView.getContext(), displayMode, item, contentView.getLineSpacingExtra()));
            likeStateView.setData(item);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Tracker.onClick runs before the fast-click check, so taps that ClickGuard drops
            // still reach it.
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            // The position is read at click time rather than captured in bindData, so the item
            // matches the row's current place after inserts or removals.
            ArticleCommentReply item = getItem(getAdapterPosition());
            if (item == null) {
                return;
            }

            // Both the content text and the reply button lead to the same reply action for this
            // item.
            if (v == contentView || v == replyView) {
                if (viewModel != null) {
                    viewModel.setReply(item);
                }
                // The second label is built by appending the item's data type to the fixed prefix.
                ViewTracker.trackClickWithDesc(itemView, "回复按钮", "回复" + item.getDataType());
            }
        }

        @Override
        public void trackParams(TrackParams params) {
            int position = getAdapterPosition();
            ArticleCommentReply item = getItem(position);
            // When no item backs this position, the exposure event is skipped instead of being
            // reported with empty params.
            if (item == null) {
                params.skip();
            } else {
                TrackReporter.fillContentParams(params, item, position);
            }
        }
    }
}
