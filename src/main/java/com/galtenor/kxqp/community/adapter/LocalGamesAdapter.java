/*
 * Lists local games with a rounded icon and name, built on LoadingStateAdapter. Its diff callback
 * matches games by id through Objects.equals, so two null ids also match. Each holder keeps the
 * game it last bound and, on a click that passes ClickGuard, passes that game to the base class's
 * itemClickListener.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.GameInfo;

import java.util.Objects;

public class LocalGamesAdapter extends LoadingStateAdapter<GameInfo> {

    public LocalGamesAdapter() {
        super(new PayloadItemCallback<GameInfo>() {
            @Override
            public boolean areItemsTheSame(@NonNull GameInfo oldItem, @NonNull GameInfo newItem) {
                return Objects.equals(oldItem.id, newItem.id);
            }

            @Override
            public boolean areContentsTheSame(@NonNull GameInfo oldItem, @NonNull GameInfo newItem) {
                // Returning false makes every matched game count as changed, so each row is
                // rebound whenever a new list is submitted.
                return false;
            }
        });
    }

    @NonNull
    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_local_games, parent, false);
        return new GameViewHolder(itemView);
    }

    class GameViewHolder extends LoadingStateViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView nameView;

        /**
         * Set in bindData and read in onClick, so a click reports the game shown at the holder's
         * last bind.
         */
        private GameInfo gameInfo;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_game);
            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void bindData(int position) {
            GameInfo item = getItem(position);
            if (item == null) {
                return;
            }
            this.gameInfo = item;
            ImageLoader.with(itemView.getContext())
                    .load(item.icon)
                    .error(R.drawable.default_icon)
                    .roundedCorners(12)
                    .into(iconView);
            nameView.setText(item.name);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (gameInfo == null || ClickGuard.isFastClick(v)) {
                return;
            }
            if (gameInfo != null && itemClickListener != null) {
                // The first argument is always 0, not the row position, so the listener cannot
                // learn the row from it.
                itemClickListener.onClick(0, gameInfo);
            }
        }
    }
}
