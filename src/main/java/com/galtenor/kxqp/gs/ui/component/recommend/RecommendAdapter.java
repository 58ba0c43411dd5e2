/*
 * Feeds a horizontal list of recommended apps, each row showing an icon and a name, and routes
 * every row click to one listener supplied by the owner. The adapter keeps its own copy of the
 * list. Each row's view carries its GaltenorAppInfo as a tag, which is how the shared listener
 * tells which app was clicked.
 */
package com.galtenor.kxqp.gs.ui.component.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.common.ImageLoadHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GaltenorAppInfo> items = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public RecommendAdapter(Context context, View.OnClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<GaltenorAppInfo> items) {
        // A null or empty list is ignored and the current rows stay. Otherwise the list is
        // replaced as a whole and every row is redrawn.
        if (ListUtil.isEmpty(items)) return;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders in this adapter.
        ViewHolder vh = (ViewHolder) holder;
        bindHolder(vh, position);
    }

    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.op_recommend_app_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindHolder(ViewHolder holder, int position) {
        View itemView = holder.itemView;
        GaltenorAppInfo app = items.get(position);
        // RecommendCard.onClick reads this tag to recover the app for the clicked row.
        itemView.setTag(app);
        itemView.setOnClickListener(itemClickListener);
        ImageView imageView = itemView.findViewById(R.id.op_recomment_item_image);
        TextView tvName = itemView.findViewById(R.id.op_recomment_item_title);
        tvName.setText(app.appName);
        ImageLoadHelper.loadImageWithPlaceholder(context, app.getIconPath(),imageView, 12);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns -1 for a null app or one not in the list. Matching follows
     * GaltenorAppInfo.equals.
     */
    public int indexOf(GaltenorAppInfo app) {
        return (app == null) ? -1 : items.indexOf(app);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
