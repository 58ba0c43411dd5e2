/*
 * Shows one ranking preview: its title, an icon loaded by Glide with a placeholder, and a nested
 * list of preview items. The nested adapter is built once per holder and reused, with new data set
 * on each bind.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.bitmap.bean.PreviewItem;
import com.galtenor.kxqp.bitmap.bean.ResponsePreview;
import com.galtenor.kxqp.gs.discover.common.LinearListView;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.android.app.util.resource.ViewUtils;

import java.util.List;

public class AllRankingHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView titleView;
    private ImageView iconView;
    private LinearListView listView;
    private PreviewItemAdapter previewAdapter;

    public AllRankingHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        titleView = (TextView) ViewUtils.findView("title", itemView);
        iconView = (ImageView) ViewUtils.findView("cate_type", itemView);
        listView = (LinearListView) ViewUtils.findView("linear_list", itemView);
    }

    public void bind(ResponsePreview preview) {
        titleView.setText(preview.getCateDesc());
        Log.d("AllRankingHolder", "setData preview: " + preview);
        Drawable error = ResourceUtil2.getDrawable(context, "all_ranking_big_place_holder");
        // The placeholder drawable is shown while the icon loads.
        Glide.with(context).load(preview.getCateIcon()).placeholder(error).into(iconView);
        if (previewAdapter == null) {
            // Created on the first bind only, so a recycled holder keeps its adapter and just gets
            // new data.
            previewAdapter = new PreviewItemAdapter(context);
        }
        List<PreviewItem> data = preview.getList();
        // The adapter is attached before setData, so the nested list is filled through the
        // attached adapter.
        listView.setAdapter(previewAdapter);
        previewAdapter.setData(data);
    }
}
