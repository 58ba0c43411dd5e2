/*
 * Shows the images picked for a new article comment as thumbnails, each with a delete control. The
 * adapter keeps its own copy of the paths, which is replaced only through setImages. A delete tap
 * reports the path to an ImgDeleteListener rather than removing it here, so the row stays until
 * the list is set again.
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

public class ArticleCommentAddImgAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter: setImages copies the entries in, so later changes to the caller's list
     * do not show here.
     */
    private final List<String> images = new ArrayList<>();
    private ImgDeleteListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindImgViewHolder((ImgSelectedViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateImgViewHolder(parent, viewType);
    }

    public void setListener(ImgDeleteListener listener) {
        this.listener = listener;
    }

    protected class ImgSelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final View deleteView;

        public ImgSelectedViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            deleteView = itemView.findViewById(R.id.iv_del);
            deleteView.setOnClickListener(this);
        }

        public void bindImage(int position) {
            // Each row shows the default icon until the image at its position has loaded.
            ImageLoader.with(itemView.getContext())
                    .load(images.get(position))
                    .placeholder(R.drawable.default_icon_v1)
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Taps are ignored while no listener is set and whenever ClickGuard reports a fast
            // repeat.
            if (listener == null || ClickGuard.isFastClick(v)) {
                return;
            }
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The path is passed on rather than the position, so the listener identifies the image
            // by its value.
            listener.onImgDelete(images.get(position));
        }
    }

    public void setImages(List<String> imgUrls) {
        images.clear();
        // A null or empty argument just clears the list, and the full refresh rebinds every row.
        if (imgUrls != null && !imgUrls.isEmpty()) {
            images.addAll(imgUrls);
        }
        notifyDataSetChanged();
    }

    public ImgSelectedViewHolder inflateImgViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_article_comment_add_img, parent, false);
        return new ImgSelectedViewHolder(itemView);
    }

    public void bindImgViewHolder(@NonNull ImgSelectedViewHolder holder, int position) {
        holder.bindImage(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface ImgDeleteListener {

        void onImgDelete(String imgPath);
    }
}
