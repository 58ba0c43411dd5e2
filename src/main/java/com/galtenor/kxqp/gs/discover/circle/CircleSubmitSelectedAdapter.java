/*
 * A RecyclerView adapter for the images already picked, which the user can reorder by dragging,
 * open or delete. It keeps the caller's list by reference, so onItemMove swaps entries in that
 * same list and the caller sees the new order. Each bound row loads localPath if present,
 * otherwise onlinePath, through Glide. Row taps and delete taps are forwarded to an optional
 * OnSelectionListener.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.CircleImageItem;
import com.galtenor.kxqp.gs.discover.circle.adapter.ItemTouchHelperCallback;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.Collections;
import java.util.List;

/**
 * 已经选择的图片列表
 */

public class CircleSubmitSelectedAdapter extends RecyclerView.Adapter implements ItemTouchHelperCallback.OnItemMoveListener {

    private Context context;
    private OnSelectionListener listener;
    /**
     * May be null, in which case getItemCount reports 0 rows.
     */
    private List<CircleImageItem> items;

    public CircleSubmitSelectedAdapter(Context context, List<CircleImageItem> items) {
        this.context = context;
        this.items = items;
    }


    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder is the only place holders are created, and it
        // always returns CircleSelectedImageHolder.
        bindHolder((CircleSelectedImageHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the shared list, then reports the move so the row animates. For
        // example, a move from 1 to 2 in A,B,C gives A,C,B. Returning true tells the drag callback
        // the move was handled.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public CircleSelectedImageHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_selected_image
                , parent, false);
        return new CircleSelectedImageHolder(itemView);
    }

    public void bindHolder(final CircleSelectedImageHolder holder, final int position) {
        final CircleImageItem item = items.get(position);
        // A null entry starts no image load and sets no new listeners, so the holder keeps
        // whatever image and listeners it had before.
        if (item != null) {
            // A local file takes priority over the online path; if both are empty, no load is
            // started. Both branches center-crop, round the corners with radius 8, cross-fade over
            // 1000 ms, and use the default icon as placeholder and error image.
            if (!TextUtils.isEmpty(item.localPath)) {
                Glide.with(context.getApplicationContext()).load(item.localPath)
                        .transform(new CenterCrop(),
                                new RoundedCornerTransform(context, 8))
                        .transition(DrawableTransitionOptions.withCrossFade(1000))
                        .placeholder(R.drawable.default_icon_v1)
                        .error(R.drawable.default_icon_v1)
                        .into(holder.image);
            } else if (!TextUtils.isEmpty(item.onlinePath)) {
                Glide.with(context.getApplicationContext()).load(item.onlinePath)
                        .transform(new CenterCrop(),
                                new RoundedCornerTransform(context, 8))
                        .transition(DrawableTransitionOptions.withCrossFade(1000))
                        .placeholder(R.drawable.default_icon_v1)
                        .error(R.drawable.default_icon_v1)
                        .into(holder.image);
            }
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (listener != null) {
                        // Passes the item captured at bind time, so the listener gets the object
                        // itself rather than a position that dragging may have changed.
                        listener.onDeleteClick(item);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // The position is read at click time rather than taken from bind time, so it
                    // stays correct after drags. NO_POSITION, which means the holder is not
                    // currently tied to an adapter position, is ignored.
                    int current = holder.getAdapterPosition();
                    if (listener != null && current != RecyclerView.NO_POSITION) {
                        listener.onItemClick(current);
                    }
                }
            });
        }
    }

    public static class CircleSelectedImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteButton;

        public CircleSelectedImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.main_image_iv);
            deleteButton = itemView.findViewById(R.id.delete_iv);
        }
    }

    public interface OnSelectionListener {
        void onItemClick(int position);
        void onDeleteClick(CircleImageItem imageItem);
    }
}
