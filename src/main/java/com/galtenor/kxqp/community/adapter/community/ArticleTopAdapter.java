/*
 * Gives ItemViewFactory the articleTopLayout id from LayoutIds.ItemLayouts and wraps each view it
 * is handed in an ArticleTopViewHolder, which does all the binding.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.ArticleTopViewHolder;

public class ArticleTopAdapter extends ItemViewFactory {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.ItemLayouts.articleTopLayout;
    }

    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
        return new ArticleTopViewHolder(view);
    }
}
