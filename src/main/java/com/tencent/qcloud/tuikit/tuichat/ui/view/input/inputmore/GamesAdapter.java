/*
 * RecyclerView list adapter that shows each game as an icon with a name and forwards taps to an
 * OnItemClickListener2. Items are diffed by id. The content check always reports a change, so an
 * item with the same id is rebound on every submitted list. Each holder keeps the last bound
 * GameInfo and reports it on click, after ClickGuard's fast-double-click check.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.inputmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.GameInfo;
import com.tencent.qcloud.tuicore.component.PayloadItemCallback;
import com.tencent.qcloud.tuikit.tuichat.R;

import java.util.Objects;

public class GamesAdapter extends ListAdapter<GameInfo, GamesAdapter.GamesViewHolder> {

    private final OnItemClickListener2<GameInfo> itemClickListener;

    protected GamesAdapter(OnItemClickListener2<GameInfo> itemClickListener) {
        super(new PayloadItemCallback<GameInfo>() {
            @Override
            public boolean areItemsTheSame(@NonNull GameInfo oldItem, @NonNull GameInfo newItem) {
                // Items are matched by id; Objects.equals treats two null ids as the same item.
                return Objects.equals(oldItem.id, newItem.id);
            }

            @Override
            public boolean areContentsTheSame(@NonNull GameInfo oldItem, @NonNull GameInfo newItem) {
                // Always false, so matching items are rebound on every submitList even when they
                // are unchanged.
                return false;
            }
        });
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public GamesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_game, parent, false);
        return new GamesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GamesViewHolder holder, int position) {
        holder.bindData(getItem(position));
    }

    class GamesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView ivGame;
        private final TextView tvName;

        private GameInfo data;

        public GamesViewHolder(View itemView) {
            super(itemView);
            ivGame = itemView.findViewById(R.id.iv_game);
            tvName = itemView.findViewById(R.id.tv_name);
            // The holder handles its own clicks, using the GameInfo from its last bindData.
            itemView.setOnClickListener(this);
        }

        private void bindData(GameInfo data) {
            // A null item leaves the previous bind in place, so the view keeps the earlier icon,
            // name and click data.
            if (data == null) {
                return;
            }
            this.data = data;
            // Loads the icon with rounded corners and shows the default icon until it arrives.
            ImageLoader.with(itemView.getContext()).load(data.icon).placeholder(R.drawable.default_icon).roundedCorners(12).into(ivGame);
            tvName.setText(data.name);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Rapid repeat taps are dropped, but only once data is bound.
            if (data != null && ClickGuard.isFastDoubleClick(v)) {
                return;
            }
            if (data == null || itemClickListener == null) {
                return;
            }
            // Position is always reported as 0, so only the GameInfo identifies the tapped game.
            itemClickListener.onClick(0, data);
        }
    }
}
