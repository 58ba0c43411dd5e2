/*
 * Gives ItemViewFactory the articleVideoLayout id and wraps each view it is handed in an
 * ArticleVideoViewHolder, the holder class ArticleVideoPreviewAdapter also uses with its vertical
 * layout.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.ArticleVideoViewHolder;

public class ArticleVideoAdapter2 extends ItemViewFactory {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.ItemLayouts.articleVideoLayout;
    }

    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
        return new ArticleVideoViewHolder(view);
    }
}
