/*
 * Shows the replies to an app comment through the loading-state base adapter, inflating one reply
 * view per row and binding each reply to it. The action listener given to the constructor is
 * shared by every row's reply view, and the diff callback decides how list updates are matched.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.widgets.AppCommentReplyView;

public class AppCommentReplyAdapter extends LoadingStateAdapter<AppComment.AppCommentReply> {

    private final AppCommentReplyView.OnReplyActionListener listener;

    public AppCommentReplyAdapter(AppCommentReplyView.OnReplyActionListener listener) {
        // Two rows are the same reply when their ids match, and a matched row is rebound only when
        // equals reports a change, so an edited reply with the same id is updated in place.
        super(new PayloadItemCallback<AppComment.AppCommentReply>() {
            @Override
            public boolean areItemsTheSame(AppComment.AppCommentReply oldItem, AppComment.AppCommentReply newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(AppComment.AppCommentReply oldItem, AppComment.AppCommentReply newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.listener = listener;
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment_detail_comment_reply, parent, false);
        return new ReplyViewHolder(itemView);
    }

    class ReplyViewHolder extends LoadingStateViewHolder {

        private final AppCommentReplyView replyView;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            replyView = itemView.findViewById(R.id.v_comment_reply);
            // The listener is attached once per holder rather than in bindData, so rebinding a
            // recycled row never registers it again.
            replyView.setOnClickCallback(listener);
        }

        @Override
        protected void bindData(int position) {
            replyView.setData(getItem(position));
        }
    }
}
