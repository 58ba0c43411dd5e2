/*
 * Shows the images attached to an article comment. A tap opens a preview of all the images
 * starting at the tapped one, and a long press is passed to an optional listener. The URL list is
 * kept by reference, and each bind records the image load it starts so that clearRequests can
 * cancel them all together.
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
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.widgets.photo.ImagePreviewHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentImgAdapter extends RecyclerView.Adapter {

    private List<String> imageUrls;
    private View.OnLongClickListener longClickListener;
    /**
     * Created on the first bind and grows by one entry per bind, including rebinds of the same
     * row, until clearRequests empties it.
     */
    private List<Cancellable> requests;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindImgViewHolder((ImgViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateImgViewHolder(parent, viewType);
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    protected class ImgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;

        public ImgViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_comment_img);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener, the long press returns false and is not consumed.
                    return longClickListener != null
                            && longClickListener.onLongClick(v);
                }
            });
        }

        public void bindImage(int position) {
            String url = imageUrls.get(position);
            if (requests == null) {
                requests = new ArrayList<>();
            }
            requests.add(ImageLoader.with(itemView.getContext())
                    .load(url)
                    .into(imageView));
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Taps are ignored when they come too fast or before any URLs have been set.
            if (ClickGuard.isFastClick(v) || imageUrls == null) {
                return;
            }
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The whole list and the tapped position go to the preview, so it can start at this
            // image.
            ImagePreviewHelper.showImages(v.getContext(), imageView, imageUrls, position);
        }
    }

    public void setImageUrls(List<String> imageUrls) {
        // The list is kept by reference, so getItemCount and bind read the caller's list directly.
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    public ImgViewHolder inflateImgViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_article_comment_img, parent, false);
        return new ImgViewHolder(itemView);
    }

    public void bindImgViewHolder(@NonNull ImgViewHolder holder, int position) {
        holder.bindImage(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setImageUrls is called.
        return imageUrls == null ? 0: imageUrls.size();
    }

    public void clearRequests() {
        if (requests == null || requests.isEmpty()) {
            return;
        }
        // Null entries are skipped. After each load is cleared the list is emptied, so a second
        // call does nothing until new binds add requests.
        for (Cancellable request : requests) {
            if (request != null) {
                request.clear();
            }
        }
        requests.clear();
    }
}
