/*
 * Shows one entry in a single-community ranking: avatar with frame, nickname and a good count. A
 * tap opens SingleCommunityRankingActivity for the entry's community. The bound ranking is kept
 * for the click handler, so taps before any bind do nothing.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking;
import com.galtenor.kxqp.community.ui.SingleCommunityRankingActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;

public class SingleCommunityRankingItemViewHolder extends BaseMultiViewHolder implements View.OnClickListener {
    private final AvatarView avatarView;
    private final TextView nameView;
    private final TextView rankingView;

    private SingleCommunityRanking ranking;

    public SingleCommunityRankingItemViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.v_avatar);
        nameView = itemView.findViewById(R.id.tv_name);
        rankingView = itemView.findViewById(R.id.tv_ranking);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, AdapterItem item) {
        if (item instanceof SingleCommunityRanking) {
            SingleCommunityRanking ranking = (SingleCommunityRanking) item;
            this.ranking = ranking;
            avatarView.setAvatarWithFrame(ranking.getAvatar(), ranking.getAvatarFrame());
            nameView.setText(ranking.getNickname());
            String goodNum = ranking.getGoodNum();
            rankingView.setText(goodNum);
            // An empty, null or "0" count hides the text with INVISIBLE, which keeps its space in
            // the layout; for example "0" is hidden while "12" is shown. Only the exact string "0"
            // matches, so "00" stays visible.
            rankingView.setVisibility(TextUtils.isEmpty(goodNum) || "0".equals(goodNum) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Rapid repeat taps are filtered before the ranking page opens.
        if (ClickGuard.isFastClick(v)) return;

        if (ranking != null) {
            SingleCommunityRankingActivity.start(v.getContext(), ranking.communityId);
        }
    }
}
