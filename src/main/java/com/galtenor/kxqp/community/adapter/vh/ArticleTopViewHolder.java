/*
 * Binds an Article into a top row with a header and an optional title, and supplies the article as
 * tracking data for that row. The title view is hidden when the article's title field is empty.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.widgets.ArticleHeaderView;

public class ArticleTopViewHolder extends BaseMultiViewHolder implements Trackable {
    private final ArticleHeaderView headerView;
    private final TextView titleView;

    private Article article;

    public ArticleTopViewHolder(@NonNull View itemView) {
        super(itemView);
        headerView = itemView.findViewById(R.id.v_header);
        titleView = itemView.findViewById(R.id.tv_title);
        ViewTracker.setParamsProvider(itemView, this);
        ViewTracker.observeDefault(itemView);
    }

    @Override
    public void bind(int position, @Nullable AdapterItem item) {
        if (item instanceof Article) {
            article = (Article) item;
            headerView.setData(article);
            // Visibility is decided from the raw title field, while the text shown comes from
            // getTitle().
            if (TextUtils.isEmpty(article.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(article.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Params are cleared until an article is bound, and otherwise are filled from the article and
     * its adapter position.
     */
    @Override
    public void trackParams(TrackParams params) {
        if (article == null) {
            params.clear();
        } else {
            TrackReporter.fillContentParams(params, article, getAdapterPosition());
        }
    }
}
