/*
 * Shows a card's images as a grid and, in edit mode, adds an extra cell at the end that acts as an
 * add button. Submitted lists are diffed by string equality and also copied into a local list,
 * which the full-screen preview uses. Whether an image cell opens a preview or a delete tap
 * depends on the edit flag when its holder was created. Taps on the add and delete cells go to the
 * ImageListener.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.widgets.photo.ImagePreviewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Describe: 用户游戏卡片图片的适配器
 */
public class UserGameCardImgAdapter extends ListAdapter<String, UserGameCardImgAdapter.AbsGameCardImgViewHolder> {

    /**
     * Copy of the last submitted list. It is filled at once in submitList, while the ListAdapter's
     * own list may only change after its diff finishes, so the preview always gets the newest
     * URLs.
     */
    private final List<String> images = new ArrayList<>();
    private boolean editMode = false;
    private ImageListener listener;

    /**
     * Only stores the flag. The item count and view types change at once, but nothing is redrawn
     * here.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public UserGameCardImgAdapter() {
        super(new LoadingStateAdapter.PayloadItemCallback<String>() {
            @Override
            public boolean areItemsTheSame(String oldItem, String newItem) {
                return isSameItem(oldItem, newItem);
            }

            public boolean isSameItem(String oldItem, String newItem) {
                return Objects.equals(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(String oldItem, String newItem) {
                return isSameContent(oldItem, newItem);
            }

            public boolean isSameContent(String oldItem, String newItem) {
                return Objects.equals(oldItem, newItem);
            }
        });
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void submitList(@Nullable List<String> list) {
        // The local copy is replaced on every call, and a null or empty list empties it.
        super.submitList(list);
        images.clear();
        if (list != null && !list.isEmpty()) {
            images.addAll(list);
        }
    }

    @NonNull
    @Override
    public AbsGameCardImgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_game_card_img, parent, false);
            return new GameCardImgViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_game_card_img, parent, false);
        return new AddImgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AbsGameCardImgViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Edit mode adds one cell past the images; three images give four cells.
        return editMode ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last cell in edit mode is the add button (type 1). In the example above, that
        // is position 3.
        if (editMode && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    protected static class AbsGameCardImgViewHolder extends RecyclerView.ViewHolder {
        public AbsGameCardImgViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(int position) {

        }
    }

    protected class GameCardImgViewHolder extends AbsGameCardImgViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final ImageView deleteIcon;
        private final View deleteView;

        public GameCardImgViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            deleteIcon = itemView.findViewById(R.id.iv_del);
            deleteView = itemView.findViewById(R.id.v_del);
            // The click target is fixed here by the edit flag at creation: the delete area in edit
            // mode, the whole cell otherwise.
            if (editMode) {
                deleteView.setOnClickListener(this);
            } else {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void bind(int position) {
            ImageLoader.with(itemView.getContext())
                    .load(getItem(position))
                    .into(imageView);
            // The delete icon and its tap area are shown only in edit mode.
            int visibility = editMode ? View.VISIBLE : View.GONE;
            deleteIcon.setVisibility(visibility);
            deleteView.setVisibility(visibility);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The view that was tapped tells delete from preview: a delete tap reports the
            // position, and an item tap opens the preview.
            if (v == deleteView) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            } else if (v == itemView) {
                if (!editMode) {
                    // The preview gets the local copy and the tapped position, so it opens on the
                    // same image.
                    ImagePreviewHelper.showImages(v.getContext(), imageView, images, position);
                }
            }
        }
    }

    protected class AddImgViewHolder extends AbsGameCardImgViewHolder implements View.OnClickListener {

        public AddImgViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            if (listener != null) {
                // The add cell has no data of its own and only signals the listener.
                listener.onAddClick();
            }
        }
    }

    public interface ImageListener {
        void onAddClick();

        void onDeleteClick(int position);
    }
}
