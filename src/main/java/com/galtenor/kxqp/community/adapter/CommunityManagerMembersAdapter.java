/*
 * Shows a short row of community managers, built on a plain ListAdapter rather than the
 * loading-state base. A member whose id is -1 is a sentinel "more" entry: it is drawn with a fixed
 * icon and no name. Tapping it opens the full identity-group member list, passing its communityId
 * and the adapter's canManage flag. Tapping any other member opens that member's personal home
 * page.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.ui.IdentityGroupMembersActivity;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;

public class CommunityManagerMembersAdapter
        extends ListAdapter<CommunityMember, CommunityManagerMembersAdapter.ManagerMemberViewHolder> {

    /**
     * Never used in binding. It is only forwarded to the "more" page when the sentinel entry is
     * tapped.
     */
    private boolean canManage;

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public CommunityManagerMembersAdapter() {
        // Reuses the loading-state adapter's callback type as the DiffUtil callback for this plain
        // ListAdapter. Identity and content checks are delegated to the entity.
        super(new LoadingStateAdapter.PayloadItemCallback<CommunityMember>() {
            @Override
            public boolean areItemsTheSame(@NonNull CommunityMember oldItem, @NonNull CommunityMember newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull CommunityMember oldItem, @NonNull CommunityMember newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        });
    }

    @NonNull
    @Override
    public ManagerMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_community_manager_member, parent, false);
        return new ManagerMemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ManagerMemberViewHolder holder, int position) {
        holder.bind(position);
    }

    class ManagerMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AvatarView avatarView;
        private final TextView nicknameView;

        public ManagerMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.v_avatar);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            CommunityMember member = getItem(position);
            // An id of -1 marks the sentinel "more" entry rather than a real member.
            if (member.id == -1) {
                avatarView.setAvatar(R.drawable.ic_community_more);
                // The name is cleared explicitly because a recycled holder may still show an
                // earlier member's nickname.
                nicknameView.setText("");
            } else {
                avatarView.setAvatarWithFrame(member.avatar, member.avatarFrame);
                nicknameView.setText(member.nickname);
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (ClickGuard.isFastDoubleClick(v)) return;
            int position = getAdapterPosition();
            // The holder may be unbound or mid-removal when the click arrives. Without this check,
            // getItem would be called with an invalid index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CommunityMember member = getItem(position);
            // The same -1 sentinel decides the click target, so the bound icon and the click
            // action stay consistent.
            if (member.id == -1) {
                // 跳转更多页
                IdentityGroupMembersActivity.start(v.getContext(), member.communityId, canManage);
            } else {
                PersonalHomeActivity.start(v.getContext(), member.id);
            }
        }
    }
}
