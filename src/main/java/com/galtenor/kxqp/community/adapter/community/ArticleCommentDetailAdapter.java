/*
 * Gives ItemViewFactory the articleCommentDetailLayout id from LayoutIds.ItemLayouts and wraps
 * each view it is handed in an ArticleCommentDetailViewHolder, which does all the binding.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.ArticleCommentDetailViewHolder;

public class ArticleCommentDetailAdapter extends ItemViewFactory {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.ItemLayouts.articleCommentDetailLayout;
    }

    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
        return new ArticleCommentDetailViewHolder(view);
    }
}
