/*
 * Displays article screenshots as thumbnails in a ListAdapter and opens a full preview when one is
 * tapped. submitList hands the list to ListAdapter's differ and also keeps a copy of its own, and
 * that copy is what the preview receives together with the tapped position. The diff callback type
 * is borrowed from LoadingStateAdapter, but this class extends ListAdapter directly.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.community.widgets.photo.ImagePreviewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ArticleImgAdapter extends ListAdapter<AppScreenshot, ArticleImgAdapter.ArticleImgViewHolder> {
    /**
     * Copy of the latest submitted list, kept because the preview needs the whole list. It is
     * replaced at once, while ListAdapter's current list may change only after diffing, so for a
     * short time the two can differ.
     */
    private final List<AppScreenshot> screenshots = new ArrayList<>();

    public ArticleImgAdapter() {
        super(new LoadingStateAdapter.PayloadItemCallback<AppScreenshot>() {
            @Override
            public boolean areItemsTheSame(AppScreenshot oldItem, AppScreenshot newItem) {
                // Identity is judged by hashCode alone, so two screenshots with equal hash codes
                // count as the same item and are only content-compared.
                return oldItem.hashCode() == newItem.hashCode();
            }

            @Override
            public boolean areContentsTheSame(AppScreenshot oldItem, AppScreenshot newItem) {
                // Content sameness uses AppScreenshot's equals through Objects.equals.
                return Objects.equals(oldItem, newItem);
            }
        });
    }

    @Override
    public void submitList(List<AppScreenshot> list) {
        super.submitList(list);
        // Cleared after super.submitList; a null list empties this copy as well.
        screenshots.clear();
        if (list != null && !list.isEmpty()) {
            screenshots.addAll(list);
        }
    }

    @NonNull
    @Override
    public ArticleImgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_img, parent, false);
        return new ArticleImgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleImgViewHolder holder, int position) {
        holder.bindImage(position);
    }

    protected class ArticleImgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;

        public ArticleImgViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            itemView.setOnClickListener(this);
        }

        public void bindImage(int position) {
            // getItem reads ListAdapter's current list, not the screenshots copy.
            AppScreenshot screenshot = getItem(position);
            if (screenshot == null) {
                return;
            }
            // Only the thumbnail URL is loaded into the row.
            ImageLoader.with(itemView.getContext()).load(screenshot.getThumbnail()).into(imageView);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            final int position = getAdapterPosition();
            // NO_POSITION means the row no longer maps to an adapter item, so there is nothing to
            // preview.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The position indexes the screenshots copy, and the tapped imageView is handed to the
            // preview helper along with it.
            ImagePreviewHelper.showScreenshots(v.getContext(), imageView, screenshots, position);
        }
    }
}
