/*
 * Shows a short, fixed list of replies under a comment using a plain RecyclerView.Adapter over a
 * list that the adapter owns. setReplies copies the given list and redraws everything, and each
 * holder reads from that copy by position. The viewer id set through setViewerRid goes to
 * CommentTextBuilder for both the header text and the preview text. Like taps go to the
 * LikeStateManager singleton, and avatar taps open the replier's personal home page.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommentTextBuilder;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.helper.TextViewUtils;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.community.widgets.ZmLikeStateView;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView.ClickableSpanMovement;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentSimpleReplyAdapter extends RecyclerView.Adapter<ArticleCommentSimpleReplyAdapter.ReplyViewHolder>{
    /**
     * Owned copy of the replies; setReplies replaces its contents, so later changes to the
     * caller's list do not show here.
     */
    private final List<ArticleCommentReply> replies = new ArrayList<>();

    /**
     * Read at bind time, so rows already bound keep their old text until they are bound again.
     */
    private int viewerRid;

    public void setViewerRid(int viewerRid) {
        this.viewerRid = viewerRid;
    }

    @NonNull
    @Override
    public ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_comment_simple_reply, parent, false);
        return new ReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReplyViewHolder holder, int position) {
        holder.bindReply(position);
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    public void setReplies(List<ArticleCommentReply> replies) {
        this.replies.clear();
        // Null or empty input leaves the list empty, so getItemCount then returns 0.
        if (replies != null && !replies.isEmpty()) {
            this.replies.addAll(replies);
        }
        // A full refresh with no diffing, because the whole list is replaced at once.
        notifyDataSetChanged();
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AvatarView avatarView;
        private final TextView usernameView;
        private final ZmLikeStateView likeStateView;
        private final TextView replyView;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.v_reply_avatar);
            usernameView = itemView.findViewById(R.id.tv_reply_username);
            likeStateView = itemView.findViewById(R.id.v_reply_like_state);
            replyView = itemView.findViewById(R.id.tv_reply);

            // The movement method lets spans built by CommentTextBuilder respond to touches inside
            // the preview text.
            replyView.setMovementMethod(ClickableSpanMovement.getInstance());
            TextViewUtils.disableClicks(replyView);
            likeStateView.setOnClickCallback(new LikeStateViewHelper.OnLikeStateChangeListener() {
                @Override
                public void setLikeState(ILikeState likeState, int position) {
                    // Passes the like view's position and this row's adapter position to the
                    // shared manager; unlike the full reply adapter, no tracking call is made
                    // here.
                    LikeStateManager.getInstance(likeStateView.getContext()).like(likeState, position, getAdapterPosition());
                }
            });
            // The avatar is the only view in this row with a click listener.
            avatarView.setOnClickListener(this);
        }

        public void bindReply(int position) {
            // The position comes from onBindViewHolder and is in range; the null check covers null
            // elements, which addAll copies in from the caller's list.
            ArticleCommentReply reply = replies.get(position);
            if (reply == null) {
                return;
            }

            avatarView.setAvatarWithFrame(reply.getAvatar(), reply.getAvatarFrame());
            usernameView.setText(CommentTextBuilder.buildReplyHeader(itemView.getContext(), viewerRid, reply, usernameView.getLineSpacingExtra()));
            likeStateView.setData(reply);
            replyView.setText(CommentTextBuilder.buildReplyPreview(itemView.getContext(), viewerRid, reply, replyView.getLineSpacingExtra()));
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            if (v == avatarView) {
                int position = getAdapterPosition();
                // getAdapterPosition() returns -1 while the row is detached or the data is
                // pending, and the list may have shrunk since binding; both cases are rejected
                // here.
                if (position < 0 || position >= getItemCount()) {
                    return;
                }

                ArticleCommentReply item = replies.get(position);
                if (item != null) {
                    // Opens the profile of the reply's author, identified by the reply's rid.
                    PersonalHomeActivity.start(v.getContext(), item.getRid());
                }
            }
        }
    }
}
