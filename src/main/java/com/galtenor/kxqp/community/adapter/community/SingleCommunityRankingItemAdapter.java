/*
 * Gives ItemViewFactory the singleCommunityRankingItemLayout id from LayoutIds.ItemLayouts and
 * wraps each view it is handed in a SingleCommunityRankingItemViewHolder, which does all the
 * binding.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.SingleCommunityRankingItemViewHolder;

public class SingleCommunityRankingItemAdapter extends ItemViewFactory {

    @Override
    protected int getLayoutRes() {
        return LayoutIds.ItemLayouts.singleCommunityRankingItemLayout;
    }

    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
        return new SingleCommunityRankingItemViewHolder(view);
    }
}
