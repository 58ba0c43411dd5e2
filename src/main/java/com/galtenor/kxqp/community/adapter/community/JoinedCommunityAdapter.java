/*
 * Row factory for one view type. It inflates LayoutIds.ItemLayouts.joinedCommunitiesLayout into
 * the parent without attaching it and wraps the view in a JoinedCommunityViewHolder. MultiAdapter
 * builds holders through factories like this one, looked up by type.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.JoinedCommunityViewHolder;

public class JoinedCommunityAdapter extends ItemViewFactory {

  @Override
  protected int getLayoutRes() {
    return LayoutIds.ItemLayouts.joinedCommunitiesLayout;

  }

  @Override
  protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
    return new JoinedCommunityViewHolder(view);
  }
}
