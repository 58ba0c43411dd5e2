/*
 * Gives ItemViewFactory the articleVideoVerticalLayout id and wraps each view it is handed in an
 * ArticleVideoViewHolder, the holder class ArticleVideoAdapter2 also uses with its own layout.
 */
package com.galtenor.kxqp.community.adapter.community;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.ArticleVideoViewHolder;

public class ArticleVideoPreviewAdapter extends ItemViewFactory {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.ItemLayouts.articleVideoVerticalLayout;
    }

    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder createViewHolder(View view) {
        return new ArticleVideoViewHolder(view);
    }
}
