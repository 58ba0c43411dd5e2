/*
 * Binds a list of CircleImageItem entries to preview cells. A header entry shows a fixed
 * pick-photo icon with no cover. Every other entry loads its local path with Glide, center-cropped
 * with rounded corners, and shows a cover when selected. A tap on any cell, header included,
 * passes that cell's item to the registered listener.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.CircleImageItem;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.List;

/**
 * 图片预览的适配器
 */
public class CircleImagePreviewAdapter extends RecyclerView.Adapter {

    /**
     * The application context from this is used for Glide.
     */
    private Context context;
    /**
     * May be null, in which case the adapter shows no cells.
     */
    private List<CircleImageItem> items;
    private OnItemClickListener itemClickListener;

    public CircleImagePreviewAdapter(Context context, List<CircleImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Returns the result of copyParcelables rather than the list field.
     */
    public List<CircleImageItem> getItems() {
        return AppRepository.copyParcelables(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageHolder((CirclePreViewImageHolder) holder, position);
    }

    public CirclePreViewImageHolder createImageHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle_preview_image, parent, false);
        return new CirclePreViewImageHolder(itemView);
    }

    public void bindImageHolder(CirclePreViewImageHolder holder, int pos) {
        // The item is read at bind time and captured by the click listener below, so a tap reports
        // the item the cell last showed.
        CircleImageItem item = items.get(pos);
        if (item.isHeader) {
            // Clearing the pending request first keeps a recycled cell from later receiving an
            // image still loading for its previous item.
            Glide.with(context.getApplicationContext()).clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setImageResource(R.drawable.circle_pick_photo_icon);
            holder.cover.setVisibility(View.GONE);
        } else {
            Glide.with(context.getApplicationContext()).load(item.localPath)
                    .transform(new CenterCrop(), new RoundedCornerTransform(context, 8))
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .placeholder(R.drawable.default_icon_v1)
                    .error(R.drawable.default_icon_v1)
                    .into(holder.image);
            // Set on every bind, because a recycled cell may still show its previous item's cover.
            holder.cover.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v );
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Replaces the list reference and rebinds every cell, without computing differences.
     */
    public void setItems(List<CircleImageItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class CirclePreViewImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View cover;

        public CirclePreViewImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_item);
            cover = itemView.findViewById(R.id.image_cover);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CircleImageItem item);
    }
}
