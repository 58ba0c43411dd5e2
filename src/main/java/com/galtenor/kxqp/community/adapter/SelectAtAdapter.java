/*
 * Lists followed users for picking someone to @-mention, using LoadingStateAdapter for loading
 * states and item access. Rows show the avatar and nickname, and a click passes the position and
 * user to the listener inherited from the base adapter.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.bean.FollowUserItem;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;

/**
 * @Description: 选择@“对象”
 */
public class SelectAtAdapter extends LoadingStateAdapter<FollowUserItem> {

    public SelectAtAdapter() {
        // Rows are the same user when targetRid matches; their contents count as unchanged only
        // when FollowUserItem.equals says so.
        super(new PayloadItemCallback<FollowUserItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull FollowUserItem oldItem, @NonNull FollowUserItem newItem) {
                return oldItem.targetRid == newItem.targetRid;
            }

            @Override
            public boolean areContentsTheSame(@NonNull FollowUserItem oldItem, @NonNull FollowUserItem newItem) {
                return oldItem.equals(newItem);
            }
        });
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_at, parent, false);
        return new FollowViewHolder(view);
    }

    /**
     * Binds one followed user; the click listener is set once per holder and stays across rebinds.
     */
    private class FollowViewHolder extends LoadingStateAdapter.LoadingStateViewHolder implements View.OnClickListener {
        private final ImageView avatarView;
        private final TextView nameView;

        public FollowViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void bindData(int position) {
            FollowUserItem item = getItem(position);
            if (item == null) {
                return;
            }

            AvatarManager.loadAvatar(avatarView, item.targetHeadIcon);
            nameView.setText(item.targetNickname);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // A missing listener or a rapid repeat tap ends the click after it has been reported
            // to the tracker.
            if (itemClickListener == null || ClickGuard.isFastClick(v)) {
                return;
            }

            // The position is read at click time; if getItem gives null, the click ends without
            // calling the listener.
            int position = getAdapterPosition();
            FollowUserItem item = getItem(position);
            if (item == null) {
                return;
            }

            itemClickListener.onClick(position, item);
        }
    }
}
