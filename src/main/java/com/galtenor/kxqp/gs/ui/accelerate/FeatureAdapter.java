package com.galtenor.kxqp.gs.ui.accelerate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.bean.TextFeature;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.mibelor.ggspace.main.R;

import java.util.List;

/**
 * The game's feature tips on the accelerate screen: "Tips n", the title and the text of each
 * TextFeature ("/n" in the text is a line break). When expandable, a row shows its text only
 * after a tap on the row; otherwise every text is shown.
 */
public class FeatureAdapter extends BaseRecyclerAdapter<TextFeature> {
    private boolean expandable = true;
    private int expandedPosition = -1;

    public FeatureAdapter(Context context, List<TextFeature> features) {
        super(context, features);
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        notifyDataSetChanged();
    }

    public void setFeatures(List<TextFeature> features) {
        expandedPosition = -1;
        setData(features);
    }

    @Override
    protected void bindItem(ViewHolder holder, final int position) {
        TextFeature feature = getItem(position);
        String content = TextUtils.isEmpty(feature.content) ? "" : feature.content.replaceAll("/n", "\n");
        holder.setText(R.id.tv_tips, "Tips " + (position + 1));
        holder.setText(R.id.tv_title, feature.title);
        holder.setText(R.id.tv_content, content);
        boolean showContent = !expandable || position == expandedPosition;
        holder.setVisibility(R.id.tv_content, showContent ? View.VISIBLE : View.GONE);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandable) {
                    expandedPosition = expandedPosition == position ? -1 : position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected int getLayoutType(int itemType, ViewGroup parent) {
        return R.layout.item_start_help_tips;
    }
}
