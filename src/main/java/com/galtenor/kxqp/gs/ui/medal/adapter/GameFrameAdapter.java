/*
 * Displays game frames as rows, each with a game icon with rounded corners, the avatar frame image
 * in a second image view, and the game's name. Data comes from the list passed to the constructor,
 * which the adapter keeps by reference and never changes. Each bind reads one GameFrame by
 * position and loads both images through ImageLoader.
 */
package com.galtenor.kxqp.gs.ui.medal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.ui.medal.model.GameFrameResult;

import java.util.List;

/**
 * 游戏相框装饰页适配器
 */
public class GameFrameAdapter extends RecyclerView.Adapter<GameFrameAdapter.GameFrameHolder> {

    /**
     * This may be null, and getItemCount then reports 0 so bind is never called.
     */
    private final List<GameFrameResult.GameFrame> frames;

    public GameFrameAdapter(List<GameFrameResult.GameFrame> mFrames) {
        frames = mFrames;
    }

    @NonNull
    @Override
    public GameFrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_game_frame, parent, false);
        return new GameFrameHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GameFrameHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return frames == null ? 0 : frames.size();
    }

    class GameFrameHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView nameText;
        private final ImageView frameImage;

        public GameFrameHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            // The frame image has its own view, separate from the icon, so the two images load
            // independently.
            frameImage = itemView.findViewById(R.id.iv_frame);
            nameText = itemView.findViewById(R.id.tv_progress_name);
        }

        public void bind(int position) {
            GameFrameResult.GameFrame frame = frames.get(position);
            Context context = itemView.getContext();
            ImageLoader.with(context)
                    .load(frame.icon)
                    .roundedCorners(12)
                    .into(icon);
            ImageLoader.with(context)
                    .load(frame.avatar_frame)
                    .into(frameImage);
            nameText.setText(frame.name);
        }
    }
}
