/*
 * Shows chosen images as thumbnails with a delete button, where the final row is an add entry
 * instead of an image. setImages copies the given strings into the adapter's own list and redraws;
 * each holder loads its string through ImageLoader. Clicks go to an ImageSelectionListener set by
 * setListener: delete reports the row's position and string, and a tap on the last row reports an
 * add request.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.ClickGuard;

import java.util.ArrayList;
import java.util.List;

public class ImgSelectedAdapter extends RecyclerView.Adapter<ImgSelectedAdapter.ImgSelectedViewHolder> {

    private ImageSelectionListener listener;
    /**
     * Owned by the adapter: setImages copies into it, so later changes to the caller's list do not
     * reach the rows.
     */
    private final List<String> items = new ArrayList<>();

    public void setListener(ImageSelectionListener listener) {
        this.listener = listener;
    }

    public void setImages(List<String> items) {
        this.items.clear();
        // A null or empty argument leaves the list empty, giving zero rows and no add entry.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImgSelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_img_selected, parent, false);
        return new ImgSelectedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImgSelectedViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class ImgSelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final View deleteView;
        private final View addView;

        public ImgSelectedViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            deleteView = itemView.findViewById(R.id.iv_del);
            addView = itemView.findViewById(R.id.v_add_icon);
            deleteView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            String item = items.get(position);
            // The last item acts as the "add image" entry.
            if (position == getItemCount() - 1) {
                // The delete button is hidden and the image cleared because a recycled holder may
                // still show an earlier thumbnail.
                deleteView.setVisibility(View.GONE);
                imageView.setImageDrawable(null);
                addView.setVisibility(View.VISIBLE);
            } else {
                addView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
                ImageLoader.with(itemView.getContext())
                        .load(item)
                        .placeholder(R.drawable.default_banner_ic)
                        .into(imageView);
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // With no listener set, clicks do nothing beyond the logging above.
            if (listener == null || ClickGuard.isFastClick(v)) {
                return;
            }
            int position = getAdapterPosition();
            // NO_POSITION shows up while a row is being removed or the data reset, and items.get
            // would fail on it.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v == deleteView) {
                listener.onDeleteClick(position, items.get(position));
            } else if (v == itemView && position == getItemCount() - 1) {
                listener.onAddClick();
            }
        }
    }

    public interface ImageSelectionListener {
        void onAddClick();

        void onDeleteClick(int pos, String link);
    }
}
