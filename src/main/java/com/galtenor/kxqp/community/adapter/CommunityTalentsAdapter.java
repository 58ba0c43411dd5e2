/*
 * Shows community members as rows of avatar and nickname in a paged list with loading states, and
 * opens a member's personal home page when the avatar is tapped. Diffing goes to the member
 * entity's own comparisons. Whether the extra operate control is visible depends on the
 * adapter-level showOperate flag, read on each bind.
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
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;

/**
 * 游戏圈达人
 */
public class CommunityTalentsAdapter extends LoadingStateAdapter<CommunityMember> {

    /**
     * Read in bindData to decide whether each row shows the operate control.
     */
    private boolean showOperate;
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public CommunityTalentsAdapter() {
        // Item identity and content equality come from CommunityMember itself.
        super(new PayloadItemCallback() {
            @Override
            public boolean areContentsTheSame(Object o, Object n) {
                return isSameContent((CommunityMember) o, (CommunityMember) n);
            }

            @Override
            public boolean areItemsTheSame(Object o, Object n) {
                return isSameItem((CommunityMember) o, (CommunityMember) n);
            }

            public boolean isSameItem(CommunityMember o, CommunityMember n) {
                return o.areItemsTheSame(n);
            }

            public boolean isSameContent(CommunityMember o, CommunityMember n) {
                return o.areContentsTheSame(n);
            }
        });
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_community_talents, parent, false);
        return new TalentViewHolder(root);
    }

    class TalentViewHolder extends LoadingStateViewHolder implements View.OnClickListener {
        private final AvatarView avatarView;
        private final TextView nicknameText;
        private final TextView creationCountText;
        private final TextView influenceText;
        private final TextView followStateText;
        private final TextView operateView;

        public TalentViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.v_avatar);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
            creationCountText = itemView.findViewById(R.id.tv_creation_count);
            influenceText = itemView.findViewById(R.id.tv_influence);
            followStateText = itemView.findViewById(R.id.tv_follow_state);
            operateView = itemView.findViewById(R.id.v_operate);

            // Only the operate control and the avatar take taps; the holder is the listener for
            // both.
            operateView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            // The member is read straight from getItem with no null check before its fields are
            // used.
            CommunityMember member = getItem(position);
            // 头像
            avatarView.setAvatarWithFrame(member.avatar, member.avatarFrame);
            // 昵称
            nicknameText.setText(member.nickname);
            // The operate control uses GONE, so it takes no layout space when hidden.
            operateView.setVisibility(showOperate ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Repeat taps that are too quick are dropped before any lookup.
            if (ClickGuard.isFastClick(v)) {
                return;
            }

            // The member is looked up by the holder's current adapter position at tap time rather
            // than kept from bind; a null result ends the handler.
            CommunityMember member = getItem(getAdapterPosition());
            if (member == null) {
                return;
            }
            if (v == operateView) {

            } else if (v == avatarView) {
                // The member's id selects whose personal home page is opened.
                PersonalHomeActivity.start(v.getContext(), member.id);
            }
        }
    }
}
