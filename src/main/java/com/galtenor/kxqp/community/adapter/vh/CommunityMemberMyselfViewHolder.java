/*
 * Binds the current user's own member row from a CommunityMember: avatar with frame, nickname, a
 * level block with progress and exp text, and a role badge. bindData fills the views from the item
 * and keeps it in currentMember. Only the exp text view listens for clicks, and onClick opens the
 * grade rule page through CommunityWebHelper once the fast-click guard lets the tap through.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.ProgressBarHelper;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.widgets.AvatarView;

public class CommunityMemberMyselfViewHolder extends BaseMultiViewHolder implements View.OnClickListener {
    private final AvatarView avatarView;
    private final TextView nicknameView;
    private final TextView levelView;
    private final ProgressBar levelProgress;
    private final TextView hotView;
    private final TextView roleView;
    private final TextView expView;
    private final Group expGroup;

    private CommunityMember currentMember;

    public CommunityMemberMyselfViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.v_avatar);
        nicknameView = itemView.findViewById(R.id.tv_nickname);
        levelView = itemView.findViewById(R.id.tv_level);
        levelProgress = itemView.findViewById(R.id.pb_level);
        hotView = itemView.findViewById(R.id.tv_hot);
        roleView = itemView.findViewById(R.id.tv_role);
        expView = itemView.findViewById(R.id.tv_exp);
        expGroup = itemView.findViewById(R.id.g_exp);

        // Only the exp text is clickable; the rest of the row has no listener, so taps elsewhere
        // do nothing here.
        expView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, AdapterItem item) {
        // Items of any other type are ignored, leaving whatever the previous bind put in the
        // views.
        if (item instanceof CommunityMember) {
            CommunityMember communityMember = (CommunityMember) item;
            currentMember = communityMember;
            avatarView.setAvatarWithFrame(communityMember.avatar, communityMember.avatarFrame);
            nicknameView.setText(communityMember.nickname);
            String communityLevel = communityMember.getCommunityLevel();
            // An empty or null level hides the exp group and skips updating the level, progress
            // and hot views, so they keep earlier text until a member with a level is bound.
            if (TextUtils.isEmpty(communityLevel)) {
                expGroup.setVisibility(View.GONE);
            } else {
                levelView.setText(communityLevel);
                ProgressBarHelper.setProgressCompat(levelProgress, communityMember.expProgress);
                hotView.setText(String.format(itemView.getContext().getString(R.string.exp_value), communityMember.exp));
                expGroup.setVisibility(View.VISIBLE);
            }

            // Both branches set the background, so a recycled row never keeps the badge from an
            // earlier member; an empty role shows a plain "--" with no background.
            if (TextUtils.isEmpty(communityMember.roleName)) {
                roleView.setBackground(null);
                roleView.setText("--");
            } else {
                roleView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_grey_solid_radius32));
                roleView.setText(communityMember.roleName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Repeated taps caught by ClickGuard are dropped before any page opens.
        if (ClickGuard.isFastClick(v)) return;

        if (v == expView) {
            CommunityWebHelper.openGradeRule(v.getContext());
        }
    }
}
