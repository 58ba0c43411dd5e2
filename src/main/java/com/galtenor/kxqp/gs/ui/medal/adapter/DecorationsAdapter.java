/*
 * Shows a read-only list of decorations, each one as its image and name, built from a list of any
 * BaseDecorationsInfo subtype. The adapter keeps the reference passed to its constructor, so a
 * caller that changes that list must notify the adapter itself. A null list shows no rows.
 */
package com.galtenor.kxqp.gs.ui.medal.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;

import java.util.List;

/**
 * 装饰项适配器
 */
public class DecorationsAdapter extends RecyclerView.Adapter<DecorationsAdapter.DecorationHolder> {

    /**
     * The wildcard type lets one adapter serve lists of any decoration subtype, which it only
     * reads.
     */
    private final List<? extends DecorationsResult.BaseDecorationsInfo> items;

    public DecorationsAdapter(List<? extends DecorationsResult.BaseDecorationsInfo> mItems) {
        items = mItems;
    }

    @NonNull
    @Override
    public DecorationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_decotation, parent, false);
        return new DecorationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DecorationHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list is counted as empty, so bind is never reached for it.
        return items == null ? 0 : items.size();
    }

    class DecorationHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView nameText;

        public DecorationHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_progress_name);
        }

        /**
         * Both views are set on every bind, so a reused holder never keeps the previous item's
         * name.
         */
        public void bind(int position) {
            DecorationsResult.BaseDecorationsInfo item = items.get(position);
            ImageLoader.with(itemView.getContext())
                    .load(item.img)
                    .into(icon);
            nameText.setText(item.name);
        }
    }
}
