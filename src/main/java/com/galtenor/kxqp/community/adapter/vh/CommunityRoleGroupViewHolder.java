/*
 * Shows one role group of a community: a coloured dot, the group name, and a vertical list of its
 * members drawn by a nested CommunityGroupMembersAdapter. bindData hands the group's community id,
 * group id, moderator flag and member list to that adapter and tints the dot by row position.
 * Tapping the expand text opens IdentityGroupMembersActivity for the group kept from the last
 * bind.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.CommunityGroupMembersAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.ui.IdentityGroupMembersActivity;

public class CommunityRoleGroupViewHolder extends BaseMultiViewHolder implements View.OnClickListener {
    private final View pointView;
    private final TextView groupNameView;
    private final RecyclerView membersList;
    private final TextView expandView;

    private final CommunityGroupMembersAdapter membersAdapter;

    private CommunityRoleGroup currentGroup;
    private final ColorStateList tintPrimary;
    private final ColorStateList tintSecondary;
    private final ColorStateList tintTertiary;

    public CommunityRoleGroupViewHolder(View itemView) {
        super(itemView);
        pointView = itemView.findViewById(R.id.v_point);
        groupNameView = itemView.findViewById(R.id.tv_group_name);
        membersList = itemView.findViewById(R.id.rv_members);
        expandView = itemView.findViewById(R.id.tv_expand_state);

        // The nested adapter and its layout manager are built once per holder and reused for every
        // group bound, with load-more turned off through noLoadMore.
        membersAdapter = new CommunityGroupMembersAdapter(true);
        membersAdapter.noLoadMore();
        membersList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        membersList.setAdapter(membersAdapter);

        expandView.setOnClickListener(this);

        // Three fixed opaque colours, created once per holder and chosen per row by pickTint.
        tintPrimary = ColorStateList.valueOf(0xFF10B8A1);
        tintSecondary = ColorStateList.valueOf(0xFFFF8F4D);
        tintTertiary = ColorStateList.valueOf(0xFF2AABFF);
    }

    @Override
    public void bindData(int position, AdapterItem item) {
        if (item instanceof CommunityRoleGroup) {
            CommunityRoleGroup communityRoleGroup = (CommunityRoleGroup) item;
            currentGroup = communityRoleGroup;
            groupNameView.setText(communityRoleGroup.name);

            // Ids and the moderator flag are reset on every bind before the new list is submitted,
            // because the same adapter serves whichever group this holder currently shows.
            membersAdapter.setGroupIds(communityRoleGroup.communityId, communityRoleGroup.id);
            membersAdapter.setShowOperate(communityRoleGroup.isModerator);
            membersAdapter.submitList(communityRoleGroup.members);
            pointView.setBackgroundTintList(pickTint(position));
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // A tap before any bind has no group to open, so it is ignored.
        if (currentGroup == null) return;
        if (ClickGuard.isFastClick(v)) return;

        if (v == expandView) {
            IdentityGroupMembersActivity.startWithIdentity(v.getContext(), currentGroup.communityId, currentGroup.id, currentGroup.name, currentGroup.isModerator);
        }
    }

    // Cycles the point tint by position; any other remainder falls back to the third tint
    private ColorStateList pickTint(int position) {
        // For example position 4 gives 4 % 3 = 1 and the second tint, while a negative position
        // such as -1 gives -1, which lands in default.
        switch (position % 3) {
            case 0:
                return tintPrimary;
            case 1:
                return tintSecondary;
            default:
                return tintTertiary;
        }
    }
}
