/*
 * Row factory for one view type. It inflates LayoutIds.ItemLayouts.communityMemberMyselfLayout
 * into the parent without attaching it and wraps the view in a CommunityMemberMyselfViewHolder.
 * MultiAdapter builds holders through factories like this one, looked up by type.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.CommunityMemberMyselfViewHolder;

/**
 * 对应“我自己的信息”
 */
public class CommunityMemberMyselfAdapter extends ItemViewFactory {

  @Override
  protected int getLayoutRes()  {
    return LayoutIds.ItemLayouts.communityMemberMyselfLayout;
  }

  @Override
  protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
    return new CommunityMemberMyselfViewHolder(view);
  }
}
