/*
 * Row factory for one view type. It inflates LayoutIds.ItemLayouts.communityManagementTeamLayout
 * into the parent without attaching it and wraps the view in a CommunityManagementTeamViewHolder.
 * MultiAdapter builds holders through factories like this one, looked up by type.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.CommunityManagementTeamViewHolder;

public class CommunityManagementTeamAdapter extends ItemViewFactory {

  @Override
  protected int getLayoutRes() {
    return LayoutIds.ItemLayouts.communityManagementTeamLayout;
  }

  @Override
  protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
    return new CommunityManagementTeamViewHolder(view);
  }
}
