/*
 * Shows a five-column grid of communities from a Communities item, plus a "more" entry that opens
 * MoreCommunitiesActivity. The heading is formatted once in the constructor from the planets_hot
 * string and CommunityHelper2's community name, so it stays the same across binds.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.CommunityAdapter;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.model.entity.Communities;
import com.galtenor.kxqp.community.ui.MoreCommunitiesActivity;

public class CommunitiesViewHolder extends BaseMultiViewHolder implements View.OnClickListener {

    private final View moreView;
    private final RecyclerView contentView;

    private final CommunityAdapter adapter;
    private Communities communitiesData;

    public CommunitiesViewHolder(View itemView) {
        super(itemView);

        moreView = itemView.findViewById(R.id.v_more);
        contentView = itemView.findViewById(R.id.rv_content);

        adapter = new CommunityAdapter();
        // Five columns per row; e.g. 12 communities fill three rows, the last holding 2.
        contentView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));
        contentView.setAdapter(adapter);

        moreView.setOnClickListener(this);
        ((TextView) itemView.findViewById(R.id.v_planets)).setText(
                String.format(itemView.getContext().getString(R.string.planets_hot), CommunityHelper2.getCommunityName()));
    }

    @Override
    public void bind(int position, AdapterItem data) {
        // Other item types leave the grid as it was.
        if (data instanceof Communities) {
            Communities item = (Communities) data;
            communitiesData = item;
            adapter.submitList(item.communities);
        }
    }

    /**
     * Fast repeats are dropped before the view is checked; only moreView starts the activity, and
     * that click is tracked against the whole row with a fixed button name and description.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) return;
        if (v == moreView) {
            MoreCommunitiesActivity.start(v.getContext());
            ViewTracker.trackClickWithDesc(itemView, "更多社区按钮", "进入更多社区页");
        }
    }
}
