/*
 * Lists the members of a community group, with a full-size or compact row layout chosen once at
 * construction. A caller sets the group, the identity type and whether the per-row operate button
 * shows; these values sit in adapter fields that the inner view holder reads while binding and
 * when clicked. Tapping a row opens that member's personal home page. Tapping the operate button
 * passes the stored group values and the member's id to ArticleMoreActionHelper.operateWithReason.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ArticleMoreActionHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;

public class CommunityGroupMembersAdapter
        extends LoadingStateAdapter<CommunityMember> {

    /**
     * Fixed for the adapter's lifetime, so every row it creates uses the same layout.
     */
    private final boolean smallLayout;
    /**
     * Read only at click time. A change takes effect on the next tap, without rebinding any rows.
     */
    private int communityIds;
    private int identityType;
    /**
     * Read in bindData, so a change reaches rows already on screen only when they are rebound.
     */
    private boolean showOperate;


    /**
     * 设置群ID
     */
    public void setGroupIds(int communityIds, int identityType) {
        // Both values are stored together. They are read when an operate button is clicked, not
        // when a row is bound.
        this.communityIds = communityIds;
        this.identityType = identityType;
    }

    public void setShowOperate(boolean showOperate) {
        this.showOperate = showOperate;
    }

    public CommunityGroupMembersAdapter() {
        this(false);
    }

    public CommunityGroupMembersAdapter(boolean smallLayout) {
        // Diffing is delegated to the entity's own identity and content checks.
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
        this.smallLayout = smallLayout;
    }

    @NonNull
    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutRes = smallLayout ? R.layout.item_community_group_member_small : R.layout.item_community_group_member;
        View itemView = inflater.inflate(layoutRes, parent, false);
        return new GroupMemberViewHolder(itemView);
    }

    class GroupMemberViewHolder extends LoadingStateViewHolder implements View.OnClickListener {
        private final AvatarView avatarView;
        private final TextView nicknameView;
        private final TextView introView;
        private final TextView followStateView;
        private final TextView operateView;

        public GroupMemberViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.v_avatar);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            introView = itemView.findViewById(R.id.tv_intro);
            followStateView = itemView.findViewById(R.id.tv_follow_state);
            operateView = itemView.findViewById(R.id.v_operate);
            // The row and its operate button share one listener. onClick tells them apart by
            // comparing the clicked view.
            operateView.setOnClickListener(this);


            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            CommunityMember member = getItem(position);
            avatarView.setAvatarWithFrame(member.avatar, member.avatarFrame);
            nicknameView.setText(member.nickname);
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            operateView.setVisibility(showOperate ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Tracker.onClick runs before the double-click guard, so every tap is logged, even
            // ones that are then ignored.
            if (ClickGuard.isFastDoubleClick(v)) return;
            CommunityMember member = getItem(getAdapterPosition());
            if (member == null) {
                return;
            }
            // Compared by reference against this holder's own views, so a click from any other
            // view does nothing.
            if (v == operateView) {
                ArticleMoreActionHelper.operateWithReason(v.getContext(), communityIds, identityType, member.id);
            } else if (v == itemView) {
                PersonalHomeActivity.start(v.getContext(), member.id);
            }
        }
    }
}
