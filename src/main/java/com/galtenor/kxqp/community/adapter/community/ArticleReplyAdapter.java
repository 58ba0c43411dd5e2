/*
 * Gives ItemViewFactory the articleReplyLayout id from LayoutIds.ItemLayouts and wraps each view
 * it is handed in an ArticleReplyViewHolder, which does all the binding.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.ArticleReplyViewHolder;

public class ArticleReplyAdapter extends ItemViewFactory {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.ItemLayouts.articleReplyLayout;
    }

    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
        return new ArticleReplyViewHolder(view);
    }
}
