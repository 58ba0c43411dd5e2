/*
 * Gives ItemViewFactory the singleCommunityRankingLayout id from LayoutIds.ItemLayouts and wraps
 * each view it is handed in a SingleCommunityRankingViewHolder, which does all the binding.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.SingleCommunityRankingViewHolder;

public class SingleCommunityRankingAdapter extends ItemViewFactory {

    @Override
    protected int getLayoutRes() {
        return LayoutIds.ItemLayouts.singleCommunityRankingLayout;
    }

    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
        return new SingleCommunityRankingViewHolder(view);
    }
}
