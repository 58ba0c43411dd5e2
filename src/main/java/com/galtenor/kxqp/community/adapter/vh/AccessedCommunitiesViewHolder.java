/*
 * Specializes HorizontalScrollViewHolder for a horizontally scrolling row of accessed communities.
 * It supplies a MultiAdapter that uses a small horizontal load-more layout. It builds its paging
 * AccessedCommunityViewModel from the application context. It also passes each bound
 * HorizontalScroll to that view model so the model pages from the row's data.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.model.entity.HorizontalScroll;
import com.galtenor.kxqp.community.vm.AccessedCommunityViewModel;
import com.galtenor.kxqp.community.vm.base.Pageable;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

/**
 * @name AccessedCommunitiesViewHolder
 * description 访问过的社区横向滚动列表ViewHolder
 */
public class AccessedCommunitiesViewHolder extends HorizontalScrollViewHolder {
    public AccessedCommunitiesViewHolder(View view) {
        super(view);
    }

    @Override
    protected MultiAdapter createAdapter() {
        return new MultiAdapter() {
            @Override
            protected int getLoadMoreLayoutRes() {
                // Swaps the load-more footer for the compact horizontal variant so it fits the
                // scrolling row.
                return R.layout.item_load_more_small_horizontal;
            }
        };
    }

    @Override
    protected void fillHeader(HorizontalScroll<AdapterItem> horizontalScroll) {
        // viewModel stays null when createViewModel could not obtain an Application, and the
        // header data is then not passed on.
        if (viewModel != null) {
            ((AccessedCommunityViewModel) viewModel).setHorizontalScroll(horizontalScroll);
        }
    }

    @Override
    protected Pageable<AdapterItem> createViewModel(LifecycleOwner owner) {
        Context applcation = ActivityUtils.getAppContext(itemView.getContext());
        // If the context that ActivityUtils returns is not an Application, no view model is
        // created and null is returned.
        if (applcation instanceof Application) {
            return new AccessedCommunityViewModel((Application) applcation);
        }
        return null;
    }
}
