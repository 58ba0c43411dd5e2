/*
 * Gives ItemViewFactory the recommendCommunityLayout id from LayoutIds.ItemLayouts and wraps each
 * view it is handed in a RecommendCommunityViewHolder, which does all the binding.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.RecommendCommunityViewHolder;

public class RecommendCommunityAdapter extends ItemViewFactory {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.ItemLayouts.recommendCommunityLayout;
    }

    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
        return new RecommendCommunityViewHolder(view);
    }
}
