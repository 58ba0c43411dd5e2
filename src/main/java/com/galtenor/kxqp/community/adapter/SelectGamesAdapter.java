/*
 * Lists games by icon and name for selection, built on a raw LoadingStateAdapter, so items from
 * getItem are cast to SimpleAppInfo. Binding starts an icon request and keeps its handle in the
 * holder; when RecyclerView recycles the holder, onViewRecycled passes it to recycleHolder, which
 * clears that request. Clicks pass the position and game to the listener inherited from the base
 * adapter.
 */
package com.galtenor.kxqp.community.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.SimpleAppInfo;

/**
 * @Description: 游戏列表
 */
public class SelectGamesAdapter extends LoadingStateAdapter {

    public SelectGamesAdapter() {
        // Games are the same row when appId matches, and unchanged while icon and name both match,
        // so changes to other fields don't count as content changes.
        super(new LoadingStateAdapter.PayloadItemCallback<SimpleAppInfo>() {
            @Override
            public boolean areItemsTheSame(@NonNull SimpleAppInfo oldItem, @NonNull SimpleAppInfo newItem) {
                return oldItem.appId == newItem.appId;
            }

            @Override
            public boolean areContentsTheSame(@NonNull SimpleAppInfo oldItem, @NonNull SimpleAppInfo newItem) {
                return TextUtils.equals(oldItem.icon, newItem.icon) && TextUtils.equals(oldItem.name, newItem.name);
            }
        });
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_game, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder((LoadingStateViewHolder) holder);
    }

    public void recycleHolder(LoadingStateViewHolder holder) {
        // Only game holders carry an icon request; any other holder from the base adapter is left
        // as it is.
        if (holder instanceof GameViewHolder) {
            GameViewHolder gameHolder = (GameViewHolder) holder;
            gameHolder.cancelImageLoad();
        }
    }

    private class GameViewHolder extends LoadingStateAdapter.LoadingStateViewHolder implements View.OnClickListener {
        /**
         * Handle of the icon request from the latest bindData; null before the first bind and
         * after cancelImageLoad.
         */
        private Cancellable cancellable;
        private final ImageView iconView;
        private final TextView nameView;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void bindData(int position) {
            SimpleAppInfo item = (SimpleAppInfo) getItem(position);
            if (item == null) {
                return;
            }

            // The default icon is the error drawable, shown if the icon fails to load.
            cancellable = ImageLoader.with(itemView.getContext()).load(item.icon)
                    .error(R.drawable.default_icon)
                    .into(iconView);

            nameView.setText(item.name);
        }

        public void cancelImageLoad() {
            if (cancellable != null) {
                cancellable.clear();
                // Nulling the handle makes a second cancel do nothing.
                cancellable = null;
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Without a listener, or on a rapid repeat tap, the click stops after being reported
            // to the tracker.
            if (itemClickListener == null || ClickGuard.isFastClick(v)) {
                return;
            }

            int position = getAdapterPosition();
            SimpleAppInfo item = (SimpleAppInfo) getItem(position);
            if (item == null) {
                return;
            }

            itemClickListener.onClick(position, item);
        }
    }
}
