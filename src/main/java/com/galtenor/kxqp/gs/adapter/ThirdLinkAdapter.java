/*
 * Shows third-party download links as rows of one layout. Each row shows the link's URL, a marker
 * when isOurSelf is 1, and a divider under every row except the last. The expanded flag changes no
 * row content but causes a full re-bind when it changes.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class ThirdLinkAdapter extends BaseRecyclerAdapter<ThirdLink>{
    private boolean expanded;

    public ThirdLinkAdapter(Context context, List<ThirdLink> items) {
        super(context, items);
    }

    /** Whether the list shows expanded; the rows are the same either way, so a change re-binds them. */
    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, int position) {
        ThirdLink thirdLink = getItem(position);
        viewHolder.setText(ResourceUtil2.getId(context, "link_title"), thirdLink.url);
        View bottomLine = viewHolder.findView(ResourceUtil2.getId(context, "bottom_line"));

        TextView recommendText = (TextView) viewHolder.findView(R.id.link_recommend_tv);
        // Any isOurSelf value other than 1 hides the marker, so a reused row never keeps one from
        // an earlier bind.
        if (thirdLink.isOurSelf == 1) {
            recommendText.setVisibility(View.VISIBLE);
        } else {
            recommendText.setVisibility(View.GONE);
        }
        // Only the last row hides its divider: with 3 links, position 2 matches the size 3 because
        // 2 + 1 = 3.
        if (getData().size() == (position + 1)) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return ResourceUtil2.getLayoutId(context, "rank_detail_third_link_item");
    }

    @Override
    public void setData(List<? extends ThirdLink> items) {
        super.setData(items);
    }
}
