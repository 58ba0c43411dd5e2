/*
 * Shows a weekly creation ranking: a header built from the number of talents and a vertical list
 * of them in a CommunityTalentsAdapter. Each bind sets the adapter's mode from the item's
 * community id before submitting the list.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.CommunityTalentsAdapter;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.model.entity.CommunityCreationTalents;

public class CommunityCreationTalentsViewHolder extends BaseMultiViewHolder {

    private final TextView creationCountView;
    private final RecyclerView talentsView;

    private final CommunityTalentsAdapter adapter;
    private CommunityCreationTalents talentsData;

    public CommunityCreationTalentsViewHolder(View itemView) {
        super(itemView);
        creationCountView = itemView.findViewById(R.id.tv_creation_count);
        talentsView = itemView.findViewById(R.id.rv_creation_talent);

        adapter = new CommunityTalentsAdapter();
        // Load-more is switched off on the adapter before it is attached to the list.
        adapter.noLoadMore();
        talentsView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        talentsView.setAdapter(adapter);
    }

    @Override
    public void bind(int position, AdapterItem data) {
        if (data instanceof CommunityCreationTalents) {
            CommunityCreationTalents item = (CommunityCreationTalents) data;
            talentsData = item;
            // The header appends the list size to a fixed prefix, e.g. 10 talents gives
            // "本周创作TOP10"; setMode runs before submitList.
            creationCountView.setText("本周创作TOP" + item.talents.size());
            adapter.setMode(item.communityId);
            adapter.submitList(item.talents);
        }
    }
}
