/*
 * Shows the number of comments in the comment section's header; a count of zero or less hides the
 * number.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.model.entity.ArticleCommentCount;

/**
 * @name ArticleCommentHeaderViewHolder
 * description 评论数标题
 */
public class ArticleCommentHeaderViewHolder extends BaseMultiViewHolder {
    private final TextView countView; // 个数

    public ArticleCommentHeaderViewHolder(View view) {
        super(view);
        countView = view.findViewById(R.id.tv_comment_count);
    }

    @Override
    public void bind(int position, AdapterItem adapterItem) {
        if (adapterItem instanceof ArticleCommentCount) {
            ArticleCommentCount count = ((ArticleCommentCount) adapterItem);
            // A count of 0 or below hides the view; 12 shows "12". The view is shown again on
            // rebind because a recycled holder may have hidden it.
            if (count.count <= 0) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setText(String.valueOf(count.count));
                countView.setVisibility(View.VISIBLE);
            }
        }
    }
}
