/*
 * Shows a community's management team in a five-column grid and, for users who are not moderators,
 * a button that opens the moderator application page. The isModerator flag of the bound
 * CommunityManagerTeam drives both the button's visibility and whether the members adapter allows
 * management. A tap on the button is reported with a key built from the community id of the last
 * bound team.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.CommunityManagerMembersAdapter;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.model.entity.CommunityManagerTeam;

public class CommunityManagementTeamViewHolder extends BaseMultiViewHolder implements View.OnClickListener {

    private final RecyclerView membersView;
    private final TextView becomeModeratorView;

    private final CommunityManagerMembersAdapter membersAdapter;
    private CommunityManagerTeam teamData;

    public CommunityManagementTeamViewHolder(View itemView) {
        super(itemView);
        membersView = itemView.findViewById(R.id.rv_members);
        becomeModeratorView = itemView.findViewById(R.id.tv_become_moderator);

        membersAdapter = new CommunityManagerMembersAdapter();
        // Five members per grid row; e.g. 7 members take two rows, the second holding 2.
        membersView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));
        membersView.setAdapter(membersAdapter);

        becomeModeratorView.setOnClickListener(this);
    }

    @Override
    public void bind(int position, AdapterItem data) {
        if (data instanceof CommunityManagerTeam) {
            CommunityManagerTeam item = (CommunityManagerTeam) data;
            teamData = item;
            // Moderators get no apply button and setCanManage(true); everyone else sees the button
            // and setCanManage(false).
            becomeModeratorView.setVisibility(item.isModerator ? View.GONE : View.VISIBLE);
            membersAdapter.setCanManage(item.isModerator);
            membersAdapter.submitList(item.members);
        }
    }

    /**
     * teamData is set only by bind, so a click must follow a bind with a CommunityManagerTeam
     * item; fast repeats are dropped before the view is checked.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) return;
        if (v == becomeModeratorView) {
            CommunityWebHelper.openModeratorApply(v.getContext());
            TrackReporter.trackButtonClick(v.getContext(), "版主申请按钮", "进入版主申请页", TrackReporter.buildCommunityKey(teamData.communityId));
        }
    }
}
