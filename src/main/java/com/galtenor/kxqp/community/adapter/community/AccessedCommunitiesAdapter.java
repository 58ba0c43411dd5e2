/*
 * Gives ItemViewFactory the singleRowScrollLayout id from LayoutIds.ItemLayouts and wraps each
 * view it is handed in an AccessedCommunitiesViewHolder, which does all the binding.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.AccessedCommunitiesViewHolder;

public class AccessedCommunitiesAdapter extends ItemViewFactory {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.ItemLayouts.singleRowScrollLayout;
    }

    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
        return new AccessedCommunitiesViewHolder(view);
    }
}
